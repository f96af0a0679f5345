package com.bravadex.android.core.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.bravadex.android.core.imageloader.util.CacheDirs;
import com.bravadex.android.core.imageloader.util.NetUtils;
import com.bravadex.android.security.DigestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The two image caches: decoded bitmaps in memory (an LRU sized in bytes) and downloaded files on
 * disk, one file per key (named by the key's MD5), the oldest deleted when the folder outgrows its
 * size.
 */
public class Cache {

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final long diskCacheSize;
    private final boolean diskCacheEnabled;

    public Cache(Builder builder) {
        memoryCache = new LruCache<String, Bitmap>(builder.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        diskCacheDir = builder.diskCacheDir;
        diskCacheSize = builder.diskCacheSize;
        diskCacheEnabled = builder.diskCacheEnabled && diskCacheDir != null;
        if (diskCacheEnabled && !diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
    }

    /**
     * The bytes free for this app on the volume of path (of its nearest existing parent).
     */
    public static long getUsableSpace(File path) {
        File dir = path;
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null ? 0 : dir.getUsableSpace();
    }

    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * The file the key's image is (or would be) kept in; null without a disk cache.
     */
    public File getDiskFile(String key) {
        String name = DigestUtils.md5Key(key);
        if (!diskCacheEnabled || name == null) {
            return null;
        }
        return new File(diskCacheDir, name);
    }

    /**
     * Copies the stream into the key's file (through a temporary file, so a broken download leaves
     * no file), then trims the folder. Null when nothing was written.
     */
    public File putStream(String key, InputStream in) {
        File file = getDiskFile(key);
        if (file == null || in == null) {
            return null;
        }
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(tmp);
            ok = NetUtils.copyStream(in, out) > 0;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NetUtils.closeSafely(out);
        }
        if (!ok || !tmp.renameTo(file)) {
            tmp.delete();
            return null;
        }
        trimDisk();
        return file;
    }

    private synchronized void trimDisk() {
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    /**
     * @param memory true clears the memory cache, false the disk cache
     */
    public void clear(boolean memory, boolean recycle) {
        if (memory) {
            if (recycle) {
                for (Bitmap bitmap : memoryCache.snapshot().values()) {
                    bitmap.recycle();
                }
            }
            memoryCache.evictAll();
        } else if (diskCacheEnabled) {
            File[] files = diskCacheDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    public static final class Builder {

        File diskCacheDir;
        int memoryCacheSize = 4 * 1024 * 1024;
        long diskCacheSize = 20 * 1024 * 1024;
        public boolean diskCacheEnabled = true;

        public Builder(File diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }

        /**
         * A folder of this name in the app's cache directory.
         */
        public Builder(Context context, String dirName) {
            this(new File(CacheDirs.getCacheDirectory(context), dirName));
        }

        /**
         * The memory cache gets this share of the app's memory class.
         */
        public Builder configure(Context context, float ratio) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = am != null ? am.getMemoryClass() : 16;
            memoryCacheSize = Math.max(1, (int) (ratio * memoryClass * 1024 * 1024));
            return this;
        }

        public Builder setDiskCacheSize(int size) {
            diskCacheSize = size;
            return this;
        }
    }
}
