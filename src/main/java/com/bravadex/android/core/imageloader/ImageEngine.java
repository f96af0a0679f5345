package com.bravadex.android.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.fetch.DataFetcher;
import com.bravadex.android.core.imageloader.fetch.HttpUrlFetcher;
import com.bravadex.android.core.imageloader.options.LoadOptions;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.core.imageloader.util.GifUtils;
import com.bravadex.android.core.imageloader.util.ImageUtils;
import com.bravadex.android.core.imageloader.util.NetUtils;
import com.bravadex.android.gif.GifDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Does the loading for ImageLoader. A load is answered from the memory cache at once when it can;
 * otherwise a worker thread gets the image into a file (the disk cache file, fetched over HTTP, or
 * the local file the request names), opens and decodes it through the load's LoadOptions, and the
 * callbacks get the result on the main thread.
 */
public class ImageEngine {

    private static final LoadOptions DEFAULT_OPTIONS = new LoadOptions();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "THREAD_ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Cache cache;
    private boolean memoryCacheEnabled = true;
    private boolean bitmapRecycleEnabled = true;

    public ImageEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCache(Cache cache) {
        this.cache = cache;
    }

    protected Cache getCache() {
        return cache;
    }

    public void setMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void setBitmapRecycleEnabled(boolean enabled) {
        bitmapRecycleEnabled = enabled;
    }

    /**
     * The cache key of request data: the url of an ImageRequestInfo, else the data as text.
     */
    static String keyOf(Object data) {
        if (data instanceof ImageRequestInfo) {
            return ((ImageRequestInfo) data).getUrl();
        }
        return data == null ? null : String.valueOf(data);
    }

    /**
     * @return false when the data names no image; the load callback then gets a failed result
     */
    public boolean load(Object data, ImageCallback imageCallback, LoadCallback loadCallback, LoadOptions options) {
        final ImageRequest request = new ImageRequest(data, imageCallback, loadCallback, options);
        if (imageCallback != null) {
            imageCallback.setRawObject(data);
        }
        if (TextUtils.isEmpty(request.key)) {
            deliver(request, newResult(request));
            return false;
        }
        Bitmap bitmap = memoryCacheEnabled ? getCache().getBitmap(request.key) : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            LoadResult result = newResult(request);
            setBitmap(result, bitmap);
            deliver(request, result);
            return true;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, loadNow(request));
            }
        });
        return true;
    }

    private LoadResult newResult(ImageRequest request) {
        LoadResult result = new LoadResult();
        result.data = request.data;
        return result;
    }

    private void setBitmap(LoadResult result, Bitmap bitmap) {
        result.bitmap = bitmap;
        result.drawable = new BitmapDrawable(context.getResources(), bitmap);
        result.success = true;
        result.loaded = true;
    }

    /**
     * Runs on a worker thread.
     */
    private LoadResult loadNow(ImageRequest request) {
        LoadResult result = newResult(request);
        Cache cache = getCache();
        File file = getLocalFile(request.key);
        boolean temporary = false;
        if (file == null) {
            file = cache.getDiskFile(request.key);
            if (file == null || !file.exists()) {
                temporary = !cache.isDiskCacheEnabled();
                file = fetch(request, cache);
            }
        }
        if (file == null || !file.exists()) {
            return result;
        }
        result.sourceUri = Uri.fromFile(file).toString();
        LoadOptions options = request.options != null ? request.options : DEFAULT_OPTIONS;
        InputStream is = options.open(request, file.getPath());
        try {
            if (is == null) {
                // The load asked only for the file.
                temporary = false;
                result.success = true;
                return result;
            }
            if (!is.markSupported()) {
                is = new BufferedInputStream(is, 16 * 1024);
            }
            if (request.imageCallback != null && request.imageCallback.isSupportGif() && isGif(is)) {
                result.drawable = new GifDrawable(is);
                result.success = true;
                result.loaded = true;
                return result;
            }
            LoadResult decoded = options.decode(request.key, is, file.getName().endsWith(".9.png"));
            if (decoded != null && (decoded.bitmap != null || decoded.drawable != null)) {
                result.isLargeImage = decoded.isLargeImage;
                if (decoded.bitmap != null) {
                    setBitmap(result, decoded.bitmap);
                    if (decoded.drawable != null) {
                        result.drawable = decoded.drawable;
                    }
                    if (memoryCacheEnabled) {
                        cache.putBitmap(request.key, decoded.bitmap);
                    }
                } else {
                    result.drawable = decoded.drawable;
                    result.success = true;
                    result.loaded = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NetUtils.closeSafely(is);
            if (temporary) {
                file.delete();
            }
        }
        return result;
    }

    private static boolean isGif(InputStream is) throws IOException {
        byte[] head = new byte[3];
        is.mark(3);
        int n = is.read(head);
        is.reset();
        return n == 3 && GifUtils.isGif(head);
    }

    /**
     * The file a key names on this device (a path or a file: uri), or null.
     */
    private static File getLocalFile(String key) {
        String path = key.startsWith("file://") ? Uri.parse(key).getPath() : key;
        if (path != null && path.startsWith("/")) {
            File file = new File(path);
            return file.exists() ? file : null;
        }
        return null;
    }

    /**
     * Gets the image of a url, a data: uri or a content uri into the key's cache file (a
     * temporary file when there is no disk cache). Null on failure.
     */
    private File fetch(final ImageRequest request, final Cache cache) {
        final File[] out = new File[1];
        String key = request.key;
        if (NetUtils.isHttpUrl(key)) {
            new HttpUrlFetcher().loadData(key, request.headers, new DataFetcher.DataCallback<InputStream>() {
                @Override
                public boolean onDataReady(InputStream data) {
                    out[0] = store(request.key, data, cache);
                    return out[0] != null;
                }
            });
            return out[0];
        }
        InputStream in = null;
        try {
            String base64 = ImageUtils.extractBase64DataUri(key);
            if (base64 != null) {
                in = ImageUtils.decodeBase64Stream(base64);
            } else if (key.startsWith("content:") || key.startsWith("android.resource:")) {
                in = context.getContentResolver().openInputStream(Uri.parse(key));
            }
            return in == null ? null : store(key, in, cache);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            NetUtils.closeSafely(in);
        }
    }

    private File store(String key, InputStream in, Cache cache) {
        if (cache.isDiskCacheEnabled()) {
            return cache.putStream(key, in);
        }
        FileOutputStream out = null;
        try {
            File tmp = File.createTempFile("image", ".tmp", context.getCacheDir());
            out = new FileOutputStream(tmp);
            NetUtils.copyStream(in, out);
            return tmp;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            NetUtils.closeSafely(out);
        }
    }

    /**
     * Hands the result to the callbacks on the main thread; the image callback gets it only while
     * it still waits for this request's data.
     */
    private void deliver(final ImageRequest request, final LoadResult result) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                ImageCallback imageCallback = request.imageCallback;
                if (imageCallback != null && request.data != null
                        && request.data.equals(imageCallback.getRawObject())) {
                    imageCallback.setDrawable(result.drawable);
                    imageCallback.onComplete(result);
                }
                if (request.loadCallback != null) {
                    request.loadCallback.onComplete(request.data, result);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            delivery.run();
        } else {
            mainHandler.post(delivery);
        }
    }

    /**
     * The image of a key from memory, or decoded from its disk file; the decoded bitmap goes into
     * the memory cache only when decode is true. Null when neither has it.
     */
    public LoadResult getFromCache(Object cacheKey, boolean decode) {
        String key = keyOf(cacheKey);
        if (key == null) {
            return null;
        }
        LoadResult result = new LoadResult();
        result.data = cacheKey;
        Bitmap bitmap = getBitmap(cacheKey);
        if (bitmap == null) {
            File file = getCache().getDiskFile(key);
            if (file == null || !file.exists()) {
                return null;
            }
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) {
                return null;
            }
            result.sourceUri = Uri.fromFile(file).toString();
            if (decode && memoryCacheEnabled) {
                getCache().putBitmap(key, bitmap);
            }
        }
        setBitmap(result, bitmap);
        return result;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        getCache().putBitmap(key, bitmap);
    }

    public Bitmap getBitmap(Object key) {
        Bitmap bitmap = getCache().getBitmap(keyOf(key));
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    /**
     * @param memory true clears the memory cache, false the disk cache
     */
    public void clear(boolean memory) {
        getCache().clear(memory, bitmapRecycleEnabled);
    }

    public File getDiskCacheFile(Object requestData) {
        String key = keyOf(requestData);
        return key == null ? null : getCache().getDiskFile(key);
    }

    /**
     * Empties the memory cache; bitmaps still shown stay valid.
     */
    public void release() {
        Cache cache = getCache();
        if (cache != null) {
            cache.clear(true, false);
        }
    }
}
