/*
 * Wraps BaseSettings storage with a key index ordered from least to most recently saved, so that
 * at most maxSize keys are kept. Each setString, setInt or setBoolean writes the value, moves the
 * key to the tail of keyIndex, evicts keys from the head while the index is over maxSize, then
 * saves the index as a JSON array under the reserved key "_index". removeKey deletes the value and
 * its index entry. The constructor reloads the saved index, so eviction order carries over to a
 * new instance. Reads reorder the index only while updateOnGetting is true.
 */
package com.bravadex.tmreader.business.comment;

import android.text.TextUtils;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.app.BaseSettings;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 支持设置大小限制的缓存Util。
 * 1、缓存数据的最大条数通过初始化指定。
 * 2、当缓存满时，会删除最旧的数据。
 * 3、保存数据操作：<code>getXX()</code>、<code>setXX()</code>和{@link #removeKey(String)}都正常执行。
 * 4、"_index"为保留关键字！！
 */
public class CommentDraftCache extends BaseSettings {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * A value stored under this key is overwritten whenever the index is saved.
     */
    private final String indexKey = "_index";

    /**
     * 该缓存中数据的最大条目。
     */
    private int maxSize;

    /**
     * 若值为true，则在运行 {@link #getString(String, String)} 、{@link #getInt(String, int)}
     * 和 {@link #getBoolean(String, boolean)}时会更新键值索引。
     */
    private boolean updateOnGetting = false;

    /**
     * key索引，最新的元素放在尾部
     */
    private List<String> keyIndex = new ArrayList<String>();

    /**
     * @param name    不能为空
     * @param maxSize 必须大于0
     */
    public CommentDraftCache(String name, int maxSize) {
        super(name);
        // Requiring maxSize above zero also ensures trimToSize never evicts the key that was just
        // added.
        if (TextUtils.isEmpty(name) || maxSize <= 0) {
            throw new IllegalArgumentException("name must not be empty and maxSize must be greater than " +
                    "zero, but name= " + name + ", maxSize= " + maxSize);
        }
        this.maxSize = maxSize;
        // This runs after the field initializers, so keyIndex exists and updateOnGetting is false,
        // and the overridden getString used inside does not reorder anything.
        loadIndex();
    }

    public boolean containsKey(String key) {
        // Checks the stored data directly, not keyIndex.
        return getPreferences().contains(key);
    }

    private void saveIndex() {
        JSONArray jsonArray = new JSONArray();
        for (String s : keyIndex) {
            jsonArray.put(s);
        }
        // Calls super.setString on purpose: the overridden setString would add "_index" to the
        // index and call saveIndex again, recursing without end.
        super.setString(indexKey, jsonArray.toString());
    }

    private void loadIndex() {
        String indexStr = getString(indexKey, "");
        // On first use nothing is stored yet, and the index starts empty.
        if (!TextUtils.isEmpty(indexStr)) {
            try {
                JSONArray jsonArray = new JSONArray(indexStr);
                final int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    keyIndex.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                // On malformed JSON the stack trace is printed and the cache keeps whatever keys
                // were added before the failure.
                e.printStackTrace();
            }
        }
    }

    private void removeKeyIndex(String key) {
        // The index is saved only when the key was actually in it.
        if (keyIndex.remove(key)) {
            saveIndex();
            if (DEBUG) {
                LogUtils.i("BookCommentDraftHelper", "onRemoveData: key= " + key);
            }
        }
    }

    private void updateIndexOnRead(String key) {
        if (updateOnGetting) {
            refreshIndexKey(key);
        }
    }

    private void refreshIndexKey(String key) {
        // Only keys already indexed are moved to the tail, so reading an unknown key never adds
        // it.
        if (keyIndex.remove(key)) {
            keyIndex.add(key);
            saveIndex();
            if (DEBUG) {
                LogUtils.i("BookCommentDraftHelper", "updateIndexOnGettingData: key= " + key);
            }
        }
    }

    private void recordIndexOnSave(String key) {
        // Removing before adding moves a re-saved key to the tail instead of listing it twice.
        // With maxSize 40 and 40 keys, re-saving an existing key keeps the size at 40 and evicts
        // nothing, while a new key makes 41, and trimToSize evicts the head.
        keyIndex.remove(key);
        keyIndex.add(key);
        trimToSize();
        saveIndex();
        if (DEBUG) {
            LogUtils.i("BookCommentDraftHelper", "onSaveData: key= " + key);
        }
    }

    private void trimToSize() {
        final long startTime = System.currentTimeMillis();
        // Example: 41 keys with maxSize 40 gives count 1, and 40 or fewer keys gives count 0 or
        // less, so nothing is evicted.
        int count = keyIndex.size() - maxSize;
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            // The head is the least recently saved key. Since count is below the index size, the
            // newest key at the tail is never reached.
            String key = keyIndex.get(0);
            // Uses super.removeKey to skip the override's saveIndex for each key, and
            // recordIndexOnSave saves the index once after trimming.
            super.removeKey(key);
            keyIndex.remove(key);
            if (DEBUG) {
                LogUtils.e("BookCommentDraftHelper", "trimToSize: deleted key = " + key);
            }
        }
        if (DEBUG) {
            LogUtils.i("BookCommentDraftHelper",
                    "trimToSize: result mKeyIndex size = " + keyIndex.size() + ", use time: " +
                            (System.currentTimeMillis() - startTime));
        }
    }


    @Override
    public String getString(String key, String defaultVal) {
        updateIndexOnRead(key);
        return super.getString(key, defaultVal);
    }

    @Override
    public int getInt(String key, int defaultVal) {
        updateIndexOnRead(key);
        return super.getInt(key, defaultVal);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        updateIndexOnRead(key);
        return super.getBoolean(key, defaultVal);
    }

    @Override
    public void removeKey(String key) {
        // The stored value is deleted even when the key is not in the index.
        super.removeKey(key);
        removeKeyIndex(key);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        super.setBoolean(key, value);
        recordIndexOnSave(key);
    }

    @Override
    public void setString(String key, String value) {
        // The value is written before the index is updated and trimmed.
        super.setString(key, value);
        recordIndexOnSave(key);
    }

    @Override
    public void setInt(String key, int value) {
        super.setInt(key, value);
        recordIndexOnSave(key);
    }

}
