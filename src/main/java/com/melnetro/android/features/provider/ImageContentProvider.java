/*
 * Serves images to other components through openFile, where the content URI carries a
 * Base64-encoded image URL and an optional Base64-encoded query string. The URL is looked up in
 * the shared ImageLoader disk cache, and a cached file is returned as a read-only descriptor. Once
 * the URI decodes, the outcome is posted on the EventBus as an ImageEventObject tagged with the
 * decoded query. When the file is missing and the network is up, the image is fetched
 * asynchronously by a loader that skips decoding, openFile returns null, and a later event carries
 * the cached file. Query, getType, insert, delete and update are all rejected with
 * UnsupportedOperationException.
 */
package com.melnetro.android.features.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bravadex.android.core.imageloader.ImageRequest;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnImageLoadListener;
import com.bravadex.android.core.imageloader.data.ImageResult;
import com.bravadex.android.core.imageloader.loader.BaseImageLoader;
import com.bravadex.android.security.Base64Coder;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.melnetro.android.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ImageContentProvider extends ContentProvider {

    /**
     * The Logger calls below run only when AppConfig.DEBUG is set, though the stack trace at the
     * decode failure is printed either way.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Base URI for images. Segment 0 of a full image URI is the path segment of this base, so
     * openImageFile reads the encoded URL from segment 1 and the encoded query from segment 2.
     */
    public static final Uri IMAGE_URI = Uri.parse("content://com.bravadex.tmreader.provider/images/");

    /**
     * Both loaders are created lazily in ensureInitialized on the first openFile call rather than
     * in onCreate.
     */
    private NoDecodeImageLoader imageLoader;
    private ImageLoader diskCache;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Serializes openFile calls, so the lazy creation in ensureInitialized runs once and the
        // loaders are not swapped during a request.
        synchronized (this) {
            return openImageFile(uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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

    private void ensureInitialized() {
        if (imageLoader == null) {
            imageLoader = new NoDecodeImageLoader(getContext());
        }

        if (diskCache == null) {
            diskCache = ImageLoader.getInstance();
        }

    }

    private ParcelFileDescriptor openImageFile(Uri uri) {
        if (uri == null) {
            return null;
        }

        ensureInitialized();

        ParcelFileDescriptor result = null;
        final List<String> pathSegments = uri.getPathSegments();
        final int pathCount = pathSegments == null ? 0 : pathSegments.size();
        // At least the base segment and the encoded URL are required. For example, the base URI
        // plus one more segment gives two segments and goes on, while the bare base URI gives one
        // and returns null without posting an event.
        if (pathCount < 2) {
            if (DEBUG) {
                Logger.e("ImageContentProvider", "ImageContentProvider.openFile uri pathSegments parse error: " + uri);
            }

            return result;
        }

        String base64Url = pathSegments.get(1);
        String base64Query = pathCount > 2 ? pathSegments.get(2) : "";

        String url;
        String query;
        // Each segment is Base64-decoded with the same flag and then percent-decoded; any
        // exception in either part returns null, and no event is posted.
        try {
            // 解码URL
            url = new String(Base64Coder.decode(base64Url, 8));
            // URI解码
            url = Uri.decode(url);

            // 解码Query
            query = new String(Base64Coder.decode(base64Query, 8));
            query = Uri.decode(query);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Logger.e("ImageContentProvider", "ImageContentProvider.openFile uri data parse error: " + uri);
            }

            return null;
        }

        final String finalUrl = url;
        final String finalQuery = query;
        final ImageLoader hdDiskCache = diskCache;
        // A cache hit requires the file to exist on disk, not just a non-null path from
        // getLocalFile.
        File localPath = hdDiskCache.getLocalFile(url);
        boolean existsHd = localPath != null && localPath.exists();

        if (DEBUG) {
            Logger.d("ImageContentProvider", "ImageContentProvider.openFile begin ========");
            Logger.i("ImageContentProvider", "    base64Url= " + base64Url);
            Logger.i("ImageContentProvider", "    base64Query= " + base64Query);
            Logger.i("ImageContentProvider", "    uri = " + uri);
            Logger.i("ImageContentProvider", "    url = " + url);
            Logger.i("ImageContentProvider", "    query = " + query);
            Logger.i("ImageContentProvider", "    localPath = " + localPath);
            Logger.i("ImageContentProvider", "    localPath exists = " + existsHd);
        }

        if (existsHd) {
            // 本地存在
            try {
                long time = System.currentTimeMillis();
                // On success, the descriptor goes back to the caller, and the event also points at
                // the local file.
                result = ParcelFileDescriptor.open(localPath, ParcelFileDescriptor.MODE_READ_ONLY);
                if (DEBUG) {
                    Logger.i("ImageContentProvider", "    ParcelFileDescriptor.open succeed!   time = " + (System.currentTimeMillis() - time) + " ms");
                }
                postImageEvent(1, query, Uri.fromFile(localPath));

            } catch (Exception e) {
                // If opening the cached file fails, result stays null and the event carries the
                // original remote URL instead of a file URI.
                if (DEBUG) {
                    e.printStackTrace();
                    Logger.e("ImageContentProvider", "    ParcelFileDescriptor.open exception, error = " + e.getMessage());
                }

                // 使用原始地址
                postImageEvent(1, query, Uri.parse(url));
            }

            if (DEBUG) {
                Logger.d("ImageContentProvider", "ImageContentProvider.openFile end ==========");
            }

        } else if (!NetworkUtils.isNetworkConnected()) {
            // 本地和网络都不可用
            if (DEBUG) {
                Logger.e("ImageContentProvider", "    network is NOT connected.");
                Logger.d("ImageContentProvider", "ImageContentProvider.openFile end ==========");
            }
            // With neither a cached file nor a connection, status 2 is posted with a null URI, and
            // openFile returns null.
            postImageEvent(2, query, null);

        } else {
            if (DEBUG) {
                Logger.i("ImageContentProvider", "   async load image url = " + url);
            }

            // 网络可用时用原始URL异步加载
            hdDiskCache.loadImage(url,
                    null,
                    new OnImageLoadListener() {
                        @Override
                        public void onImageLoaded(Object localkey, ImageResult result) {
                            // The callback ignores the ImageResult, since decodeImage in
                            // NoDecodeImageLoader returns null. Instead it checks the disk cache
                            // for the downloaded file and posts status 1 with its file URI when
                            // present, or status 2 otherwise.
                            File localPath = hdDiskCache.getLocalFile(localkey);
                            boolean existsHd = localPath != null && localPath.exists();
                            if (existsHd) {
                                // 保存成功
                                postImageEvent(1, finalQuery, Uri.fromFile(localPath));
                            } else {
                                postImageEvent(2, finalQuery, null);
                            }

                            if (DEBUG) {
                                Logger.i("ImageContentProvider", "    async load image finish, succeed = " + existsHd + ", url = " + finalUrl);
                                Logger.d("ImageContentProvider", "ImageContentProvider.openFile end ==========");
                            }
                        }
                    },
                    imageLoader);
        }

        // In the asynchronous branch this is still null, so the caller gets no descriptor and
        // learns the outcome only from the later event.
        return result;
    }

    /**
     * Status 1 is always posted with a usable URI (the local file or the original URL) and status
     * 2 with null. The query is the decoded query from the request URI, the only value tying the
     * event back to that request.
     */
    private void postImageEvent(int status, String query, Uri uri) {
        ImageEventObject event = new ImageEventObject();
        event.query = query;
        event.uri = uri;
        event.status = status;
        EventBus.post(event);
    }

    /**
     * The loader passed to loadImage: decodeImage returns null, so a fetch builds no Bitmap, and
     * the callback reads the result from the disk cache instead.
     */
    private static class NoDecodeImageLoader extends BaseImageLoader {
        public NoDecodeImageLoader(Context context) {
            super(context);
        }

        @Override
        protected ImageResult decodeImage(Object localKey, InputStream is, boolean fromNet) {
            // 不生成Bitmap对象
            return null;
        }

        @Override
        protected InputStream openStream(ImageRequest request, String localKey) {
            return null;
        }
    }
}
