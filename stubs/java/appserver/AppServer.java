/*
 * Stand-in for the app's own backend, which can't be had: a small working replacement that runs
 * on this machine (loopback only) inside the JVM of the host runs. The asset
 * config/apiDomains.json points the app at it. It decrypts each request with the keys that
 * com.melnetro.android.AppRuntime hands out, checks its sign, and computes each answer from its
 * catalogue (Catalogue) and per-user state (Accounts). Billing answers unpaid; a third-party
 * login is never granted.
 */
package appserver;

import com.bravadex.android.security.PayloadCipher;
import com.melnetro.android.AppRuntime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    /** The port that src/main/assets/config/apiDomains.json names. */
    public static final int PORT = 8765;
    private static final int SIGN_KEY_COUNT = 17;

    private static AppServer running;

    private final HttpServer http;
    final Catalogue catalogue;
    final Accounts accounts = new Accounts();
    /** The statistics uploads, decrypted. */
    final List<JSONObject> statistics = new ArrayList<>();
    /** Signs the file links of priced books, which name their user. */
    private final String fileKey = java.util.UUID.randomUUID().toString();

    private AppServer(HttpServer http, Catalogue catalogue) {
        this.http = http;
        this.catalogue = catalogue;
    }

    /** Starts the server once per JVM, on the loopback address. */
    public static synchronized AppServer start() throws IOException {
        if (running == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            AppServer server = new AppServer(http, Catalogue.load());
            http.createContext("/", server::handle);
            http.start();
            running = server;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The orders the server keeps: billing answers unpaid unless a test grants a purchase here. */
    public static void grantPurchaseForTest(String userId, String bookId) {
        running.accounts.bought(userId).add(bookId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = null;
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            request = Request.read(exchange);
            Object reply = route(request, exchange);
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = request.path.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : request.path.endsWith(".xhtml") ? "application/xhtml+xml"
                        : request.path.endsWith(".wav") ? "audio/wav"
                        : request.path.endsWith(".png") ? "image/png" : "application/epub+zip";
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (SecurityException e) {
            code = 403;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(Request r, HttpExchange exchange) throws Exception {
        String path = r.path;
        if (path.startsWith("/files/epub/")) {
            String bookId = path.substring("/files/epub/".length()).replace(".epub", "");
            return epubFile(bookId, r.query.get("user"), r.query.get("sign"), exchange);
        }
        if (path.startsWith("/files/chapter/")) {
            // A chapter of a priced book, for its buyer only: /files/chapter/BOOK/CHAPTER.xhtml.
            String[] ids = path.substring("/files/chapter/".length()).replace(".xhtml", "").split("/");
            Catalogue.Book book = catalogue.book(ids[0]);
            Catalogue.Chapter chapter = book == null || ids.length < 2 ? null : book.chapter(ids[1]);
            if (chapter == null || !readable(book, r.query.get("user"), r.query.get("sign"))) {
                throw new SecurityException("not bought");
            }
            return Catalogue.xhtml(chapter);
        }
        if (path.startsWith("/files/app/") && path.endsWith(".apk")) {
            return catalogue.apk;
        }
        if (path.startsWith("/files/audio/")) {
            // A chapter's audio, of a book with audio: /files/audio/BOOK/CHAPTER.wav.
            String[] ids = path.substring("/files/audio/".length()).replace(".wav", "").split("/");
            Catalogue.Book book = catalogue.book(ids[0]);
            if (book == null || book.audio == null || ids.length < 2 || book.chapter(ids[1]) == null) {
                return status("404", "no such audio");
            }
            return catalogue.wav;
        }
        if (path.startsWith("/files/image/") && path.endsWith(".png")) {
            return catalogue.png;
        }
        if (path.equals("/tm_sugs")) {
            // Suggestions are a plain GET whose success status is "1".
            JSONArray list = new JSONArray();
            for (String title : catalogue.suggest(r.query.get("q"))) {
                list.put(title);
            }
            return new JSONObject().put("status", "1").put("data", list);
        }
        if (path.equals("/front/chapter/content")) {
            String bookId = r.query.get("bookId");
            String chapterId = r.query.get("chapterId");
            if (!signed(bookId + chapterId, r.query.get("sign"))) {
                return status("999", "sign error");
            }
            Catalogue.Book book = catalogue.book(bookId);
            Catalogue.Chapter chapter = book == null ? null : book.chapter(chapterId);
            if (chapter == null) {
                return status("404", "no such chapter");
            }
            if (!book.free) {
                // The request names no user, so no one has bought a priced book here.
                return status("403", "not bought");
            }
            return ok(r, new JSONObject().put("content", chapter.text).put("phrase", chapter.title));
        }
        if (path.equals("/novel/i.php")) {
            return comment(r);
        }
        if (path.equals("/h5/feedBackUnread")) {
            // The feedback service's unread replies, a plain GET by session (sn). This server takes
            // no feedback, so no user has replies and the count comes out 0.
            Accounts.User user = accounts.bySession(r.query.get("sn"));
            int count = 0;
            String date = "";
            for (JSONObject reply : user == null ? new ArrayList<JSONObject>() : accounts.rows(user.userId, "feedback").values()) {
                count++;
                date = reply.optString("date").compareTo(date) > 0 ? reply.optString("date") : date;
            }
            return ok(r, new JSONObject().put("count", count).put("date", date));
        }
        if (path.equals("/wa/stat")) {
            // A statistics upload: Base64 of the app's "m90" sealed gzip of {"app":[records]}.
            byte[] sealed = Base64.getDecoder().decode(r.form.get("log"));
            if (PayloadCipher.verify(sealed) != 0) {
                return status("400", "bad log");
            }
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(sealed, 8, sealed.length - 10))) {
                statistics.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            return status("200", "");
        }
        if (!r.verified) {
            return status("999", "sign error");
        }
        switch (path) {
            case "/andapi/account/generate":
                return ok(r, accounts.guest().toJson());
            case "/andapi/account/make": {
                // Renews a session: state 1 keeps the account, 2 when the session is unknown.
                Accounts.User user = accounts.bySession(r.param("tsid"));
                if (user == null) {
                    return ok(r, new JSONObject().put("state", "2").put("tsid", ""));
                }
                return ok(r, new JSONObject().put("state", "1").put("tsid", accounts.renew(user)));
            }
            case "/andapi/auth/login":
                // A third-party token can't be checked here, so no login is ever granted.
                return status("103004", "login refused");
            case "/andapi/auth/logout":
                return ok(r, accounts.guest().toJson());
            case "/andapi/profile/detail": {
                Accounts.User user = accounts.bySession(r.param("tsid"));
                if (user == null) {
                    return status("103001", "session invalid");
                }
                return ok(r, user.toJson().put("tDou", "0").put("tYDou", "0"));
            }
            case "/front/book/info": {
                Catalogue.Book book = catalogue.book(r.param("bookId"));
                if (book == null) {
                    return status("404", "no such book");
                }
                return ok(r, book.info(accounts.hasBought(r.user(accounts), book.id),
                        exchange.getRequestHeaders().getFirst("Host")));
            }
            case "/front/book/cataloglist": {
                Catalogue.Book book = catalogue.book(r.param("bookId"));
                if (book == null) {
                    return status("404", "no such book");
                }
                return ok(r, book.catalog(exchange.getRequestHeaders().getFirst("Host")));
            }
            case "/front/down/epuburl": {
                Catalogue.Book book = catalogue.book(r.param("bookId"));
                if (book == null) {
                    return status("404", "no such book");
                }
                // EPUB books come as their EPUB; chapter books (801) as one made from their chapters.
                // A priced book not bought comes only as the reader's online book (type 3): its
                // structure, whose pay chapters the reader can't download.
                String userId = r.user(accounts);
                if (!book.free && !accounts.hasBought(userId, book.id) && !"3".equals(r.param("type"))) {
                    return status("403", "not bought");
                }
                String query = book.free ? "" : "?user=" + userId + "&sign=" + fileSign(userId, book.id);
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/epub/" + book.id + ".epub" + query;
                return ok(r, new JSONObject().put("url", url).put("rcid", "")
                        .put("fileSha1", sha1(epubFile(book.id, userId, fileSign(userId, book.id), exchange))));
            }
            case "/api/order/status": {
                JSONArray orders = new JSONArray();
                String userId = r.param("userId");
                for (String bookId : r.param("bookIds").split(",")) {
                    boolean paid = accounts.hasBought(userId, bookId);
                    orders.put(new JSONObject().put("bookId", bookId).put("bizOrderId", paid ? "o" + bookId : "")
                            .put("auctionId", bookId).put("tradeStatus", paid ? 2 : 0));
                }
                return ok(r, orders);
            }
            case "/andapi/andpay/payway":
                return ok(r, new JSONObject().put("resVersion", "1").put("banner", "")
                        .put("payModes", new JSONArray().put(new JSONObject().put("modeId", "1").put("name", "Alipay")
                                .put("privilege", "").put("prompt", "")))
                        .put("hints", new JSONObject().put("hint", new JSONArray())));
            case "/andapi/andpay/pricelist": {
                JSONArray list = new JSONArray();
                int[] prices = {6, 30, 98};
                for (int price : prices) {
                    list.put(new JSONObject().put("itemId", String.valueOf(price)).put("ppDou", price * 100)
                            .put("price", String.valueOf(price)).put("ppDouName", price * 100 + " coins")
                            .put("privilege", "").put("prompt", ""));
                }
                return ok(r, new JSONObject().put("hintTop", "").put("list", list).put("hints", new JSONArray()));
            }
            case "/andapi/andpay/create":
                // No payment service stands behind this server: an order is never created.
                return status("500", "payment unavailable");
            case "/tmandapi/v1":
                return ok(r, bookmarks(r));
            case "/card/app/list":
                return ok(r, new JSONObject().put("cardList", cards(r)));
            case "/api/tmallreader/activity/list":
                return ok(r, new JSONObject().put("myActList", catalogue.data.getJSONArray("activities")));
            case "/andapi/launch/tmall":
                return ok(r, launch(r, exchange.getRequestHeaders().getFirst("Host")));
            case "/tm/innerbookmark":
                return ok(r, labels(r));
            case "/tm/note/sync":
                return ok(r, syncNotes(r));
            case "/tm/note/personalcenter":
                return ok(r, myNotes(r));
            case "/tm/note/chapterpublic": {
                String me = r.user(accounts);
                JSONArray list = new JSONArray();
                for (JSONObject note : publicNotes(r.param("bookId"), r.param("chapterId"))) {
                    String owner = note.optString("userId");
                    list.put(new JSONObject().put("noteUuid", note.optString("noteUuid"))
                            .put("noteText", note.optString("noteText")).put("updateTime", note.optLong("updateTime"))
                            .put("likeNum", likes(note).length()).put("myLike", likes(note).has(me))
                            .put("userId", owner).put("userNick", Accounts.nickName(owner)).put("userHeadPic", ""));
                }
                return ok(r, new JSONObject().put("publicNotes", list));
            }
            case "/tm/note/chaptercnt": {
                JSONObject counts = new JSONObject();
                JSONArray chapterIds = r.array("chapterIds");
                for (int i = 0; chapterIds != null && i < chapterIds.length(); i++) {
                    String chapterId = chapterIds.get(i).toString();
                    counts.put(chapterId, publicNotes(r.param("bookId"), chapterId).size());
                }
                return ok(r, new JSONObject().put("publicNoteNum", counts));
            }
            case "/tm/note/like":
                return ok(r, like(r));
            default:
                return status("404", "unknown path " + path);
        }
    }

    /**
     * The note sync. Each book's changes are applied in order (action 1 adds a note, 2 changes its type
     * and text, 3 deletes it), each raising the book's usn; the reply gives each book's usn and its
     * notes changed since the usn the client sent, deleted ones flagged.
     */
    private JSONArray syncNotes(Request r) throws JSONException {
        String userId = r.user(accounts);
        Map<String, JSONObject> notes = accounts.rows(userId, "note");
        JSONArray books = r.array("bookList");
        JSONArray out = new JSONArray();
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            String bookId = book.optString("bookId");
            JSONArray updates = book.optJSONArray("updateList");
            for (int j = 0; updates != null && j < updates.length(); j++) {
                int action = updates.getJSONObject(j).optInt("action");
                JSONObject detail = updates.getJSONObject(j).optJSONObject("detail");
                String uuid = detail == null ? "" : detail.optString("noteUuid");
                JSONObject note = notes.get(uuid);
                if (action == 1 && !uuid.isEmpty()) {
                    note = detail.put("bookId", bookId).put("userId", userId);
                    notes.put(uuid, note);
                } else if (note != null && action == 2) {
                    note.put("noteType", detail.optInt("noteType")).put("noteText", detail.optString("noteText"))
                            .put("updateTime", detail.optLong("updateTime"));
                } else if (note != null && action == 3) {
                    note.put("isDelete", true);
                } else {
                    continue;
                }
                note.put("usn", accounts.bump(userId, "note/" + bookId));
            }
            long since = book.optLong("usn");
            JSONArray changed = new JSONArray();
            for (JSONObject note : notes.values()) {
                if (bookId.equals(note.optString("bookId")) && note.optLong("usn") > since) {
                    changed.put(noteOut(note));
                }
            }
            out.put(new JSONObject().put("bookId", bookId).put("usn", accounts.version(userId, "note/" + bookId))
                    .put("noteList", changed));
        }
        return out;
    }

    /** A kept note as the app reads it: its fields, with its likes and review status as publicInfo. */
    private static JSONObject noteOut(JSONObject note) throws JSONException {
        JSONObject out = new JSONObject(note.toString());
        out.remove("likes");
        return out.put("publicInfo", new JSONObject().put("likeCnt", likes(note).length())
                .put("reviewStatus", reviewStatus(note)));
    }

    /** No one reviews notes here: a public note (type 2) passes (1) when it has text, else fails (3). */
    private static int reviewStatus(JSONObject note) {
        return note.optInt("noteType") == 2 && note.optString("noteText").trim().isEmpty() ? 3 : 1;
    }

    /** The users who like a note, as the keys of an object kept in the note. */
    private static JSONObject likes(JSONObject note) throws JSONException {
        if (note.optJSONObject("likes") == null) {
            note.put("likes", new JSONObject());
        }
        return note.getJSONObject("likes");
    }

    /** The public notes of a chapter that passed review, of every user, the asker's own included. */
    private List<JSONObject> publicNotes(String bookId, String chapterId) {
        List<JSONObject> out = new ArrayList<>();
        for (Map<String, JSONObject> notes : accounts.allRows("note")) {
            for (JSONObject note : notes.values()) {
                if (!note.optBoolean("isDelete") && bookId.equals(note.optString("bookId"))
                        && chapterId.equals(note.optString("chapterId")) && note.optInt("noteType") == 2
                        && reviewStatus(note) == 1) {
                    out.add(note);
                }
            }
        }
        return out;
    }

    /** The user's own notes of all books, newest first, a page of 20 (pageIndex from 0) at a time. */
    private JSONObject myNotes(Request r) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject note : accounts.rows(r.user(accounts), "note").values()) {
            if (!note.optBoolean("isDelete")) {
                mine.add(note);
            }
        }
        mine.sort((a, b) -> Long.compare(b.optLong("updateTime"), a.optLong("updateTime")));
        int page = Math.max(0, r.params.optInt("pageIndex"));
        JSONArray list = new JSONArray();
        for (int i = page * 20; i < Math.min(page * 20 + 20, mine.size()); i++) {
            Catalogue.Book book = catalogue.book(mine.get(i).optString("bookId"));
            list.put(noteOut(mine.get(i)).put("bookName", book == null ? "" : book.title));
        }
        return new JSONObject().put("batchId", r.param("batchId")).put("pageIndex", page)
                .put("hasMore", page * 20 + 20 < mine.size()).put("noteList", list);
    }

    /** Likes (action "1") and takes back likes ("2") of a book's notes; answers each changed note's count. */
    private JSONObject like(Request r) throws JSONException {
        String userId = r.user(accounts);
        JSONArray likes = r.array("likes");
        JSONObject counts = new JSONObject();
        for (int i = 0; likes != null && i < likes.length(); i++) {
            String uuid = likes.getJSONObject(i).optString("noteUuid");
            boolean like = "1".equals(likes.getJSONObject(i).optString("action"));
            for (Map<String, JSONObject> notes : accounts.allRows("note")) {
                JSONObject note = notes.get(uuid);
                if (note == null || !r.param("bookId").equals(note.optString("bookId")) || likes(note).has(userId) == like) {
                    continue;
                }
                if (like) {
                    likes(note).put(userId, true);
                } else {
                    likes(note).remove(userId);
                }
                // The owner's next sync picks up the new count.
                note.put("usn", accounts.bump(note.optString("userId"), "note/" + note.optString("bookId")));
                counts.put(uuid, likes(note).length());
            }
        }
        return new JSONObject().put("likeNum", counts);
    }

    /**
     * The reader's bookmark (label) sync. Each book's deletes and adds are applied, raising the book's
     * updateTime. A client that sent the updateTime the server had is in step (state 0); any other
     * gets the book's whole list to replace its own (state 1).
     */
    private JSONArray labels(Request r) throws JSONException {
        String userId = r.user(accounts);
        Map<String, JSONObject> labels = accounts.rows(userId, "label");
        JSONArray books = r.array("bookList");
        JSONArray out = new JSONArray();
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            String bookId = book.optString("bookId");
            boolean inStep = book.optLong("updateTime") == accounts.version(userId, "label/" + bookId);
            JSONObject changes = book.optJSONObject("updateList");
            JSONArray deleted = changes == null ? null : changes.optJSONArray("deleteList");
            JSONArray added = changes == null ? null : changes.optJSONArray("addList");
            for (int j = 0; deleted != null && j < deleted.length(); j++) {
                labels.remove(labelKey(bookId, deleted.getJSONObject(j)));
            }
            for (int j = 0; added != null && j < added.length(); j++) {
                labels.put(labelKey(bookId, added.getJSONObject(j)), added.getJSONObject(j).put("changeType", 0));
            }
            if (deleted != null || added != null) {
                accounts.bump(userId, "label/" + bookId);
            }
            JSONObject item = new JSONObject().put("bookId", bookId)
                    .put("updateTime", accounts.version(userId, "label/" + bookId)).put("state", inStep ? 0 : 1);
            if (!inStep) {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> label : labels.entrySet()) {
                    if (label.getKey().startsWith(bookId + "/")) {
                        list.put(label.getValue());
                    }
                }
                item.put("bookmarkList", list);
            }
            out.put(item);
        }
        return out;
    }

    /** A label is one per position: book, chapter, offset and offset type. */
    private static String labelKey(String bookId, JSONObject label) {
        return bookId + "/" + label.optString("chapterId") + "/" + label.optInt("offset") + "/" + label.optInt("offsetType");
    }

    /** The shelf sync: pushed rows are kept per user (action 3 deletes), and pulled back with getData=1. */
    private JSONObject bookmarks(Request r) throws JSONException {
        Map<String, JSONObject> rows = accounts.rows(r.user(accounts), "shelf");
        JSONArray pushed = r.array("bookmarks");
        for (int i = 0; pushed != null && i < pushed.length(); i++) {
            JSONObject row = pushed.getJSONObject(i);
            if (row.optInt("action") == 3) {
                rows.remove(row.optString("bookId"));
            } else {
                Catalogue.Book book = catalogue.book(row.optString("bookId"));
                if (book != null) {
                    row.put("bookName", book.title).put("author", book.author);
                }
                rows.put(row.optString("bookId"), row);
            }
        }
        JSONArray out = new JSONArray();
        if ("1".equals(r.param("getData"))) {
            for (JSONObject row : rows.values()) {
                out.put(row);
            }
        }
        return new JSONObject().put("bookmarks", out);
    }

    /**
     * The launch request: one section per action the app asked for, from the data file's launch
     * sections (update, notice, api, dynconfig), with {host} the address the app used.
     */
    private JSONObject launch(Request r, String host) throws JSONException {
        JSONObject asked = r.object("params");
        JSONObject out = new JSONObject();
        if (asked != null && asked.has("config")) {
            // This server speaks plain http, so it tells the app to stop asking for https.
            out.put("config", new JSONObject().put("updatetime", "1").put("switchHttps", "2"));
        }
        JSONObject sections = catalogue.data.getJSONObject("launch");
        for (java.util.Iterator<String> it = sections.keys(); it.hasNext(); ) {
            String action = it.next();
            if (asked != null && asked.has(action)) {
                out.put(action, new JSONObject(sections.getJSONObject(action).toString().replace("{host}", host)));
            }
        }
        return out;
    }

    /** The shelf's cards at the positions asked for (posIndex "1,2,3"), each book's names from the catalogue. */
    private JSONArray cards(Request r) throws JSONException {
        List<String> positions = java.util.Arrays.asList(r.param("posIndex").split(","));
        JSONArray cards = new JSONArray(catalogue.data.getJSONArray("cards").toString());
        JSONArray out = new JSONArray();
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (!positions.contains(card.optString("posIndex"))) {
                continue;
            }
            JSONArray books = card.optJSONArray("cardDetail");
            for (int j = 0; books != null && j < books.length(); j++) {
                Catalogue.Book book = catalogue.book(books.getJSONObject(j).optString("bookId"));
                if (book != null) {
                    books.getJSONObject(j).put("bookName", book.title).put("authorName", book.author)
                            .put("topClass", book.topClass).put("imageUrl", "");
                }
            }
            out.put(card);
        }
        return out;
    }

    /**
     * Comment post and reply: plain form; a review needs a known session and a text. Each is kept
     * with all the app sent (a reply names its comment by rootMid and repliedMid), under a mid
     * unique on the server. The count is a GET, of a book's comments (replies stay under theirs).
     */
    private JSONObject comment(Request r) throws JSONException {
        if ("tb_getsp".equals(r.query.get("do"))) {
            int total = 0;
            for (Map<String, JSONObject> rows : accounts.allRows("comment")) {
                for (JSONObject row : rows.values()) {
                    total += r.param("bookId").equals(row.optString("bookId")) && row.optString("rootMid").isEmpty() ? 1 : 0;
                }
            }
            return new JSONObject().put("status", "200").put("message", "")
                    .put("info", new JSONObject().put("total", total));
        }
        Accounts.User user = accounts.bySession(r.param("tsid"));
        if (user == null) {
            return status("103001", "session invalid");
        }
        String text = r.param("text");
        if (text.trim().isEmpty()) {
            return status("20900001", "empty comment");
        }
        if (catalogue.book(r.param("bookId")) == null) {
            return status("20900002", "no such book");
        }
        int count = 0;
        for (Map<String, JSONObject> rows : accounts.allRows("comment")) {
            count += rows.size();
        }
        String mid = String.valueOf(count + 1);
        JSONObject row = new JSONObject(r.form).put("mid", mid).put("userId", user.userId);
        row.remove("tsid");
        accounts.rows(user.userId, "comment").put(mid, row);
        JSONObject data = new JSONObject().put("mid", mid).put("level", 1).put("levelMsg", "")
                .put("pubTime", System.currentTimeMillis() / 1000);
        return new JSONObject().put("status", "200").put("message", "").put("data", data);
    }

    /** A book's EPUB: whole for a free book or its buyer, else its structure with links to its chapters. */
    private byte[] epubFile(String bookId, String userId, String sign, HttpExchange exchange) throws IOException {
        Catalogue.Book book = catalogue.book(bookId);
        if (book == null || readable(book, userId, sign)) {
            return catalogue.epub(bookId);
        }
        if (!fileSign(userId, bookId).equals(sign)) {
            throw new SecurityException("bad link");
        }
        return catalogue.epub(bookId, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/chapter/"
                + bookId + "/{id}.xhtml?user=" + userId + "&sign=" + sign);
    }

    /** Whether a file link may give a book's text: a free book, or a signed link of its buyer. */
    private boolean readable(Catalogue.Book book, String userId, String sign) {
        return book.free || (fileSign(userId, book.id).equals(sign) && accounts.hasBought(userId, book.id));
    }

    private String fileSign(String userId, String bookId) {
        return hex("MD5", (userId + "/" + bookId + "/" + fileKey).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).put("data", "");
    }

    /** A success reply; its data is encrypted when the request was. */
    private static JSONObject ok(Request r, Object data) throws Exception {
        Object out = r.encrypted ? aes(Cipher.ENCRYPT_MODE, data.toString()) : data;
        return new JSONObject().put("status", "200").put("message", "").put("data", out);
    }

    static String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AppRuntime.getAESPassword().getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AppRuntime.getAESIv().getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** A sign is the MD5 of the signed text followed by one of the app's sign keys. */
    static boolean signed(String text, String sign) {
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        for (int i = 0; i < SIGN_KEY_COUNT; i++) {
            String key = AppRuntime.getSignKey(i);
            if (key != null && sign.equalsIgnoreCase(hex("MD5", (text + key).getBytes(StandardCharsets.UTF_8)))) {
                return true;
            }
        }
        return false;
    }

    static String sha1(byte[] data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algorithm, byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its query, its form, and the params JSON after decryption. */
    static final class Request {
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        JSONObject params = new JSONObject();
        boolean encrypted;
        boolean verified;

        static Request read(HttpExchange exchange) throws Exception {
            Request r = new Request();
            r.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), r.query);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            parseForm(bytes.toString("UTF-8"), r.form);
            r.encrypted = "2".equals(r.form.get("encryptType"));
            String data = r.form.get("data");
            if (data != null && !data.isEmpty()) {
                String json = r.encrypted ? aes(Cipher.DECRYPT_MODE, data) : data;
                r.params = new JSONObject(json);
                r.verified = signed(json, r.form.get("sign"));
                if (r.encrypted) {
                    for (String field : new String[]{"tsid", "cdid", "cuid"}) {
                        String value = r.form.get(field);
                        if (value != null && !value.isEmpty()) {
                            r.form.put(field, aes(Cipher.DECRYPT_MODE, value));
                        }
                    }
                }
            }
            return r;
        }

        private static void parseForm(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        /** A value from the params JSON, else the form, else the query; "" when absent. */
        String param(String name) {
            String value = params.optString(name, null);
            if (value == null) {
                value = form.containsKey(name) ? form.get(name) : query.get(name);
            }
            return value == null ? "" : value;
        }

        /** A params value that is a JSON array or object, or its JSON text; null otherwise. */
        private Object json(String name, String open) {
            Object value = params.opt(name);
            try {
                if (value instanceof String && ((String) value).startsWith(open)) {
                    return open.equals("[") ? new JSONArray((String) value) : new JSONObject((String) value);
                }
            } catch (JSONException e) {
                return null;
            }
            return value;
        }

        JSONArray array(String name) {
            Object value = json(name, "[");
            return value instanceof JSONArray ? (JSONArray) value : null;
        }

        JSONObject object(String name) {
            Object value = json(name, "{");
            return value instanceof JSONObject ? (JSONObject) value : null;
        }

        /** The user the session (tsid) names, or the userId the request gives. */
        String user(Accounts accounts) {
            Accounts.User user = accounts.bySession(param("tsid"));
            return user != null ? user.userId : param("userId");
        }
    }
}
