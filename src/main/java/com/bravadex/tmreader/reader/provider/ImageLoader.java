/*
 * Supplies the reader SDK's page renderer with image drawables, cache paths and theme colors. An
 * image's source is chosen in this order: online URL, then local image path, then an .ei file
 * exported through the SDK into a directory derived from the book. attachPageView uses that order
 * to pick the path it loads, and getPageCacheKey uses it to build the key. Loading and caching go
 * through the shared image loader singleton, and every drawable handed out gets the night color
 * filter from ReaderDisplayManager.
 */
package com.bravadex.tmreader.reader.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.core.imageloader.util.CacheDirUtils;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdkadapter.cache.DrawableCallback;
import com.bravadex.android.readsdkadapter.cache.PathCallback;
import com.bravadex.android.readsdkadapter.cache2.PageDrawableProvider;
import com.bravadex.tmreader.reader.model.ChapterStateCache;
import com.bravadex.tmreader.reader.model.ReaderDisplayManager;

import java.io.File;
import java.io.IOException;

/**
 * 图片绘制器。
 */
public class ImageLoader implements PageDrawableProvider {
    private final Context context;
    private final ReaderSdk readerView;
    private final ReaderDisplayManager readerStyle;
    private final ChapterStateCache bookModel;

    /**
     * The context is taken from the reader view, so readerView must be non-null.
     */
    ImageLoader(ReaderSdk readerView, ChapterStateCache bookModel, ReaderDisplayManager readerStyle) {
        this.context = readerView.getContext();
        this.readerView = readerView;
        this.bookModel = bookModel;
        this.readerStyle = readerStyle;
    }

    @Override
    public void attachPageView(ImageHolder.ImageInfo imageInfo, final DrawableCallback callback) {

        String imgPath = imageInfo.getOnlineUrl();

        if (TextUtils.isEmpty(imgPath)) {
            imgPath = imageInfo.getImagePath();
        }

        // The export fallback runs only when both the URL and the local path are empty, and it may
        // write a file to disk.
        if (TextUtils.isEmpty(imgPath)) {
            String imageUri = imageInfo.getUri();
            if (!TextUtils.isEmpty(imageUri)) {
                imgPath = getExportImagePath(context, readerView, bookModel, imageUri);
            }
        }

        // With no path the callback is never invoked, so the caller gets neither success nor
        // failure.
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().load(imgPath, new LoadCallback() {
            @Override
            public void onComplete(Object o, LoadResult imageResult) {
                // A missing result or drawable is reported as failure; otherwise the night filter
                // is applied before the drawable is handed over.
                if (imageResult == null || imageResult.drawable == null) {
                    callback.onFailed();
                    return;
                }

                imageResult.drawable.setColorFilter(readerStyle.getNightColorFilter());
                callback.onDrawableLoaded(imageResult.drawable);
            }
        });
    }

    /**
     * 获取图片的文件路径。
     *
     * @param context 上下文
     * @param data    阅读SDK对象，用于导出图片
     * @param cd      书籍数据
     * @param eid     图片标识
     * @return 图片文件路径，失败返回null
     */
    public static String getExportImagePath(Context context, ReaderSdk data, ChapterStateCache cd, String eid) {
        String exportPath = null;
        String baseDir = null;
        // There are two layouts. With a bookId the file goes into an exportimage folder beside the
        // book file; filePath /a/b/book.epub and eid img1 give /a/b/exportimage/img1.ei. Without a
        // bookId it goes under the cache directory's localfile folder, in a subfolder named after
        // the book name or, failing that, the file path.
        if (!TextUtils.isEmpty(cd.getBookId())) {
            String filePath = cd.getFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                String dir = new File(filePath).getParent(); // 文件所在的目录
                if (!TextUtils.isEmpty(dir)) {
                    // 放到书籍文件所在目录下
                    baseDir = dir + File.separator + "exportimage";
                    exportPath = baseDir + File.separator + eid + ".ei";
                }
            }
        } else {
            String bookName = cd.getBookInfo().getBookName();
            baseDir = CacheDirUtils.getCacheDirectory(context) + File.separator + "localfile";
            if (!TextUtils.isEmpty(bookName)) {
                //按书名二级目录来存
                exportPath = CacheDirUtils.getCacheDirectory(context) + File.separator + "localfile" + File.separator +
                        bookName + File.separator + eid + ".ei";
            } else if (!TextUtils.isEmpty(cd.getFilePath())) {
                //按文件名二级目录来存
                exportPath = CacheDirUtils.getCacheDirectory(context) + File.separator + "localfile" + File.separator +
                        cd.getFilePath() + File.separator + eid + ".ei";
            }
        }
        // Null when no layout applied, for example a bookId with an empty or parentless filePath.
        if (TextUtils.isEmpty(exportPath)) {
            return null;
        }

        // 保存为图片
        File file = new File(exportPath);
        // eid becomes part of the path, so the resolved file must stay under baseDir. With baseDir
        // /a/b/exportimage, eid ../x resolves to /a/b/x.ei and is refused.
        if (!isInsideDir(new File(baseDir), file)) {
            return null;
        }
        // An existing file is reused as is, so the export runs only once per path.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // findText receives eid and the target path. A false result removes anything written,
            // so a partial file is not picked up by the exists check on a later call.
            if (!data.findText(eid, exportPath)) {
                // 删除错误的图片文件
                file.delete();
                return null;
            }
        }
        return exportPath;
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            // The trailing separator stops a sibling such as exportimage2 from passing the prefix
            // match against exportimage.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void putPageDrawable(String key, PathCallback callback) {
        // CacheFileCallback reports the disk cache file path instead of a drawable.
        com.bravadex.android.core.imageloader.api.ImageLoader.getInstance()
                .load(key, new CacheFileCallback(callback));
    }

    @Override
    public String getCacheFilePath(String path) {
        // Null unless the image loader already holds a disk cache file for path and that file
        // exists.
        File file = com.bravadex.android.core.imageloader.api.ImageLoader
                .getInstance().getDiskCacheFile(path);
        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    @Override
    public Drawable getCachedDrawable(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Only memory-cached bitmaps count; a miss returns null without starting a load. A new
        // BitmapDrawable is made on each call and tinted with the current night filter.
        Bitmap bitmap = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().getBitmap(key);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(
                    context.getResources(), bitmap);
            drawable.setColorFilter(readerStyle.getNightColorFilter());
            return drawable;
        }

        return null;
    }

    @Override
    public String getPageCacheKey(ImageHolder.ImageInfo imageInfo) {
        // Mirrors attachPageView's path selection so the key matches the path that gets loaded; it
        // can trigger the same export.
        String imgPath = imageInfo.getOnlineUrl();
        if (TextUtils.isEmpty(imgPath)) {
            imgPath = imageInfo.getImagePath();
        }

        if (TextUtils.isEmpty(imgPath)) {
            String imageUri = imageInfo.getUri();
            if (!TextUtils.isEmpty(imageUri)) {
                imgPath = getExportImagePath(context, readerView, bookModel, imageUri);
            }
        }
        return imgPath;
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Only tints the given drawable in place; nothing is stored.
        drawable.setColorFilter(readerStyle.getNightColorFilter());
    }

    @Override
    public int getBackgroundColor() {
        return readerStyle.getBackgroundColor();
    }

    @Override
    public Drawable getDefaultDrawable() {
        return readerStyle.getPlaceholderDrawable();
    }

    private static class CacheFileCallback implements LoadCallback {
        private PathCallback callback;

        CacheFileCallback(PathCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onComplete(Object o, LoadResult imageResult) {
            // Success needs a result with both sourceUri and data. The disk cache is then looked
            // up by data, and a missing file is also reported as failure.
            if (imageResult == null || imageResult.sourceUri == null || imageResult.data == null) {
                callback.onFailed();
                return;
            }

            File file = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance()
                    .getDiskCacheFile(imageResult.data);

            if (file == null || !file.exists()) {
                callback.onFailed();
                return;
            }

            callback.onSuccess(file.getAbsolutePath());
        }
    }
}
