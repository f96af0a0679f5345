/*
 * Holds the static routing tables that JumpDispatcher consults: page name to activity class, page
 * name to Nav route name, and page names served by the Flutter host. The tables are filled once in
 * the static initializer and exposed directly, so the getters return the shared maps themselves.
 * The is* predicates are plain key lookups. In flutterPages only the keys decide routing, since
 * its values are all the same host class.
 */
package com.bravadex.tmreader.common.jump;

import com.bravadex.tmreader.business.bookdetail.BookDetailActivity;
import com.bravadex.tmreader.business.bookdetail.catalog.BookCatalogActivity;
import com.bravadex.tmreader.business.comment.BookCommentDetailActivity;
import com.bravadex.tmreader.business.comment.BookCommentEditActivity;
import com.bravadex.tmreader.business.comment.BookCommentListActivity;
import com.bravadex.tmreader.business.feedback.FeedBackActivity;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.business.player.PlayerActivity;
import com.bravadex.tmreader.business.search.BookSearchActivity;
import com.bravadex.tmreader.common.account.LoginActivity;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.recharge.activity.RechargeModeActivity;
import com.bravadex.tmreader.flutter.FlutterActionBarHostActivity;
import com.bravadex.tmreader.reader.activity.ReaderActivity;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * 跳转页：在这里注册，实现路由
 */
public class PageRegistry {

    /**
     * Several names share a class: homeShelf, homeStore and homePersonal map to MainActivity, and
     * read and mdRead map to ReaderActivity.
     */
    private final static HashMap<String, Class> activities = new HashMap<>();
    /**
     * Maps a page name to the route string that JumpDispatcher passes to Nav.open.
     */
    private final static HashMap<String, String> targetNames = new HashMap<>();
    private final static HashMap<String, Class> flutterPages = new HashMap<>();

    static {
        activities.put("bookCover", BookDetailActivity.class);
        activities.put("bookCatalog", BookCatalogActivity.class);
        activities.put("browser", BrowserActivity.class);
        activities.put("recharge", RechargeModeActivity.class);
        activities.put("login", LoginActivity.class);
        activities.put("feedBack", FeedBackActivity.class);
        activities.put("homeShelf", MainActivity.class);
        activities.put("homeStore", MainActivity.class);
        activities.put("bookSearch", BookSearchActivity.class);
        activities.put("homePersonal", MainActivity.class);
        activities.put("bookComments", BookCommentListActivity.class);
        activities.put("bookCommentDetail", BookCommentDetailActivity.class);
        activities.put("read", ReaderActivity.class);
        activities.put("mdRead", ReaderActivity.class);
        activities.put("writeBookComment", BookCommentEditActivity.class);
        activities.put("mdVoice", PlayerActivity.class);

        flutterPages.put("limitFreePage", FlutterActionBarHostActivity.class); // 限免专区
        flutterPages.put("myNote", FlutterActionBarHostActivity.class);
        flutterPages.put("mdChannel", FlutterActionBarHostActivity.class);
        flutterPages.put("bookList", FlutterActionBarHostActivity.class); // 书单主页
        flutterPages.put("bookListDetail", FlutterActionBarHostActivity.class); // 书单明细
        flutterPages.put("mdCategory", FlutterActionBarHostActivity.class);// 分类详情页
    }

    /**
     * Returns the live map, so a put by any caller changes routing for all later jumps.
     */
    public static HashMap<String, Class> getActivities() {
        return activities;
    }

    public static HashMap<String, String> getTargetNames() {
        return targetNames;
    }

    /**
     * Lists only activities keys, not Flutter pages or named targets. The order follows HashMap
     * iteration and is unspecified.
     */
    public static JSONArray getPageNames() {
        JSONArray allActivityNames = new JSONArray();
        for (String name : activities.keySet()) {
            allActivityNames.put(name);
        }
        return allActivityNames;
    }

    /**
     * True only for activity pages and named targets. A Flutter-only name such as myNote returns
     * false.
     */
    public static boolean isKnownPage(String page) {
        return activities.containsKey(page) ||
                targetNames.containsKey(page);
    }

    public static boolean isActivityPage(String page) {
        return activities.containsKey(page);
    }

    public static boolean isFlutterPage(String page) {
        return flutterPages.containsKey(page);
    }

    public static boolean isNamedTarget(String page) {
        return targetNames.containsKey(page);
    }
}
