/*
 * Serves images through openFile for URIs that carry an encoded image URL and an encoded query
 * string. openImage decodes both segments, then looks the URL up in the image loader's disk cache.
 * On a cache hit it returns a read-only descriptor at once. When the image is not cached and the
 * network is down, it reports failure. Otherwise it starts an asynchronous load and returns null.
 * Each outcome is also posted as an ImageEventObject through EventDispatcher, tagged with the
 * decoded query so listeners can match it to their request. All other ContentProvider operations
 * throw UnsupportedOperationException.
 */
package com.bravadex.tmreader.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bravadex.android.core.imageloader.ImageRequest;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.core.imageloader.fetcher.ImageFetcher;
import com.bravadex.android.security.Base64Utils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.dispatch.EventDispatcher;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * 提供图片文件的访问，并通过事件对外通知图片的加载结果
 *
 */
public class ImageContentProvider extends ContentProvider {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Path segment 0 of a handled URI is this "images" segment; the encoded URL and query follow
     * as segments 1 and 2.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.bravadex.tmreader.provider/images/");

    /**
     * Built lazily by ensureInitialized and passed as the fetcher to every asynchronous load.
     */
    private ProviderImageCache cacheLoader;

    private ImageLoader imageLoader;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Locking on the provider runs one open at a time, which also keeps the lazy setup in
        // ensureInitialized from running twice at once.
        synchronized (this) {
            return openImage(uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only openFile is supported; each of the other ContentProvider operations throws for any
        // URI.
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider, uri = " + uri);
    }

    /**
     * onCreate does no setup, so both dependencies are created on the first open, when getContext
     * is available.
     */
    private void ensureInitialized() {
        if (cacheLoader == null) {
            cacheLoader = new ProviderImageCache(getContext());
        }

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
    }

    private ParcelFileDescriptor openImage(final Uri uri) {
        if (uri == null) {
            return null;
        }

        ensureInitialized();

        List<String> pathSegments = uri.getPathSegments();
        // A URI with no path gives a count of 0 and is rejected by the check below.
        int segmentSize = pathSegments == null ? 0 : pathSegments.size();
        // At least the "images" segment and the URL segment are required. For example, /images/X
        // gives ["images","X"]: the URL comes from X and the query segment is absent.
        if (segmentSize < 2) {
            if (DEBUG) {
                LogUtils.error("ImageContentProvider",
                        "ImageContentProvider.openFile uri pathSegments parse error: " + uri);
            }

            return null;
        }
        String base64Url = pathSegments.get(1);
        // The query segment is optional; when it is absent an empty string is decoded instead.
        String base64Query = segmentSize > 2 ? pathSegments.get(2) : "";

        String url = "";
        final String query;
        // Any decoding failure returns null without posting an event, so listeners hear nothing
        // for a malformed URI.
        try {
            byte[] data = Base64Utils.decode(base64Url, 8);
            url = Uri.decode(new String(data));
            query = Uri.decode(new String(Base64Utils.decode(base64Query, 8)));
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                LogUtils.error("ImageContentProvider",
                        "ImageContentProvider.openFile uri data parse error: " + uri);
            }

            return null;
        }

        // These final copies let the anonymous callback below use the loader and URL; url itself
        // is assigned twice, so it cannot be captured.
        final ImageLoader loader = imageLoader;
        final String dest = url;
        File localPath = loader.getDiskCacheFile(url);
        // A cache hit needs both a known cache file and that file existing on disk.
        boolean exist = localPath != null && localPath.exists();
        if (DEBUG) {
            LogUtils.debug("ImageContentProvider", "ImageContentProvider.openFile begin ========");
            LogUtils.info("ImageContentProvider", "    base64Url= " + base64Url);
            LogUtils.info("ImageContentProvider", "    base64Query= " + base64Query);
            LogUtils.info("ImageContentProvider", "    uri = " + uri);
            LogUtils.info("ImageContentProvider", "    url = " + dest);
            LogUtils.info("ImageContentProvider", "    query = " + query);
            LogUtils.info("ImageContentProvider", "    localPath = " + localPath);
            LogUtils.info("ImageContentProvider", "    localPath exists = " + exist);
        }

        // Cache hit: the descriptor is returned synchronously and the event is posted before
        // returning.
        if (exist) {
            ParcelFileDescriptor pfd = null;
            try {
                long time = System.currentTimeMillis();
                pfd = ParcelFileDescriptor.open(localPath, ParcelFileDescriptor.MODE_READ_ONLY);
                if (DEBUG) {
                    LogUtils.info("ImageContentProvider", "    ParcelFileDescriptor.open succeed!   time = "
                            + (System.currentTimeMillis() - time) + " ms");
                }
                postImageEvent(ImageEventObject.STATUS_SUCCEED, query, Uri.fromFile(localPath));
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                    LogUtils.error("ImageContentProvider",
                            "    ParcelFileDescriptor.open exception, error = " + e.getMessage());
                }
                postImageEvent(ImageEventObject.STATUS_SUCCEED, query, Uri.parse(dest));
            }

            if (DEBUG) {
                LogUtils.debug("ImageContentProvider", "ImageContentProvider.openFile end ==========");
            }

            return pfd;
        } else {
            // Cache miss while offline: a failed event with a null Uri is posted and no load is
            // attempted.
            if (!NetworkUtils.isNetworkConnected()) {
                if (DEBUG) {
                    LogUtils.error("ImageContentProvider", "    network is NOT connected.");
                    LogUtils.debug("ImageContentProvider", "ImageContentProvider.openFile end ==========");
                }
                postImageEvent(ImageEventObject.STATUS_FAILED, query, null);
                return null;
            }
        }

        if (DEBUG) {
            LogUtils.info("ImageContentProvider", "   async load image url = " + dest);
        }

        // The load runs asynchronously and this method returns null straight away, so the caller
        // gets no descriptor for this request. The outcome arrives only as an event. A later
        // openFile for the same URI takes the cache-hit path if the image file now exists on disk.
        loader.load(dest, null, new LoadCallback() {
            @Override
            public void onComplete(Object url, LoadResult result) {
                // Success is judged by whether the disk cache file exists after the load, not by
                // the LoadResult.
                File localPath = loader.getDiskCacheFile(url);
                boolean exist = localPath != null && localPath.exists();
                if (exist) {
                    postImageEvent(ImageEventObject.STATUS_SUCCEED, query, Uri.fromFile(localPath));
                } else {
                    postImageEvent(ImageEventObject.STATUS_FAILED, query, null);
                }

                if (DEBUG) {
                    LogUtils.info("ImageContentProvider", "    async load image finish, succeed = " + exist + ", url = " + dest);
                    LogUtils.debug("ImageContentProvider", "ImageContentProvider.openFile end ==========");
                }
            }
        }, cacheLoader);

        return null;
    }

    /**
     * Listeners match events to requests by query; uri is a file Uri on success and null on
     * failure.
     */
    private void postImageEvent(int status, String query, Uri uri) {
        ImageEventObject eventObject = new ImageEventObject();
        eventObject.query = query;
        eventObject.uri = uri;
        eventObject.status = status;

        EventDispatcher.post(eventObject);
    }

    @Override
    public boolean onCreate() {
        // No setup is done here; returning true only reports the provider as loaded.
        return true;
    }

    /**
     * 不读取数据流、也不解码的加载器
     */
    private static class ProviderImageCache extends ImageFetcher {

        public ProviderImageCache(Context context) {
            super(context);
        }

        @Override
        protected LoadResult decodeStream(Object key, InputStream is, boolean is9PatchDrawable) {
            return null;
        }

        @Override
        protected InputStream openStream(ImageRequest request, String source) {
            return null;
        }
    }
}
