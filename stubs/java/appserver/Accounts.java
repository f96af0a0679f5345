/*
 * Part of the replacement server (see AppServer): its per-user state, held in memory.
 * Guest accounts and their sessions, the books each user bought (none, unless a test grants one),
 * the rows each user pushed (shelf, notes, inner bookmarks, comments) and the version counters
 * that the note and inner-bookmark syncs hand out.
 */
package appserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class Accounts {

    private final AtomicLong nextUserId = new AtomicLong(100001);
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> bought = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> rows = new ConcurrentHashMap<>();
    private final Map<String, Long> versions = new ConcurrentHashMap<>();

    static final class User {
        final String userId;
        String tsid;

        User(String userId) {
            this.userId = userId;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("userId", userId).put("tsid", tsid).put("nickName", nickName(userId))
                    .put("photo", "").put("gender", "0").put("loginType", "0").put("userType", "1");
        }
    }

    static String nickName(String userId) {
        return "Guest " + userId;
    }

    User guest() {
        User user = new User(String.valueOf(nextUserId.getAndIncrement()));
        renew(user);
        return user;
    }

    /** Gives the user a fresh session; the old one stops being valid. */
    String renew(User user) {
        if (user.tsid != null) {
            sessions.remove(user.tsid);
        }
        user.tsid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.tsid, user);
        return user.tsid;
    }

    User bySession(String tsid) {
        return tsid == null || tsid.isEmpty() ? null : sessions.get(tsid);
    }

    Set<String> bought(String userId) {
        return bought.computeIfAbsent(userId, k -> new HashSet<>());
    }

    boolean hasBought(String userId, String bookId) {
        return bought(userId).contains(bookId);
    }

    synchronized java.util.List<Map<String, JSONObject>> allRows(String kind) {
        java.util.List<Map<String, JSONObject>> out = new java.util.ArrayList<>();
        for (Map.Entry<String, Map<String, JSONObject>> entry : rows.entrySet()) {
            if (entry.getKey().endsWith("/" + kind)) {
                out.add(entry.getValue());
            }
        }
        return out;
    }

    synchronized Map<String, JSONObject> rows(String userId, String kind) {
        return rows.computeIfAbsent(userId + "/" + kind, k -> new LinkedHashMap<>());
    }

    /** A user's version of one thing (e.g. the notes of a book): 0 at first, raised by each change. */
    long version(String userId, String key) {
        return versions.getOrDefault(userId + "/" + key, 0L);
    }

    long bump(String userId, String key) {
        return versions.merge(userId + "/" + key, 1L, Long::sum);
    }
}
