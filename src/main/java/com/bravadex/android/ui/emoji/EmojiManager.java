/*
 * Loads the emoji set once from app assets and registers each code with EmojiconHandler. getEmojis
 * reads a JSON array from preset/emoji/emoji.json. parseEmojis turns every key–value pair into an
 * item whose image comes from preset/emoji/face/<key>.png, and the list is cached on the single
 * shared instance. EmojiConfig.sContext must be set before the first call, since both the asset
 * reads and the image decoding use it.
 */
package com.bravadex.android.ui.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.CommonUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载表情的管理器
 */
public class EmojiManager {

    private static EmojiManager instance;

    private ArrayList<EmojiItem> emojis = null;

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    public ArrayList<EmojiItem> getEmojis() {

        if (null != emojis) {
            return emojis;
        }
        long start = System.currentTimeMillis();

        // The list is assigned before reading, so a failed or empty read still caches an empty
        // list and later calls return it without retrying.
        emojis = new ArrayList<EmojiItem>();
        Context context = EmojiConfig.sContext;
        InputStream is = null;
        try {
            is = context.getAssets().open("preset/emoji/emoji.json");
            String json = CommonUtils.readString(is);
            if (!TextUtils.isEmpty(json)) {
                parseEmojis(json, emojis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSafely(is);
        }

        long end = System.currentTimeMillis();
        if (EmojiConfig.DEBUG) {
            Log.d(EmojiManager.class.getSimpleName(), "加载表情数据，耗时："
                    + (end - start) + " ms");
        }

        return emojis;
    }

    /**
     * Each object in the array may hold several pairs; the key names the image file and the value
     * is the code text that EmojiconHandler later matches. A JSON error stops parsing, but items
     * added before it stay in the list.
     */
    private void parseEmojis(String json, List<EmojiItem> emojis) {

        JSONObject jsonObj = null;
        try {
            JSONArray jsonArray = new JSONArray(json);
            final int size = jsonArray.length();
            final Context context = EmojiConfig.sContext;
            for (int i = 0; i < size; i++) {
                jsonObj = jsonArray.getJSONObject(i);
                Iterator<String> iter = jsonObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    EmojiItem item = new EmojiItem(key,
                            jsonObj.optString(key));
                    // loadDrawable may return null; the item and its registration are still kept,
                    // and applySpans skips any code whose drawable is null.
                    item.setDrawable(loadDrawable(context, key));
                    emojis.add(item);

                    // register drawable to EmojiconHandler
                    EmojiconHandler.register(item.getCode(), item.getDrawable());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file cannot be opened, the stream cannot be decoded or decoding runs
     * out of memory, so one bad image does not stop the rest from loading.
     */
    private static Drawable loadDrawable(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open("preset/emoji/face/" + name + ".png");
            Bitmap bm = BitmapFactory.decodeStream(is);
            if (bm != null) {
                return new BitmapDrawable(context.getResources(), bm);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // 关闭流
            CommonUtils.closeSafely(is);
        }
        return null;
    }

    /**
     * Close failures are printed and swallowed, so they cannot replace the outcome of the read
     * that opened the stream.
     */
    private static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
