/*
 * Places image views over a reader page and gives local file paths to a chapter's online images,
 * both served by a PageDrawableProvider. renderLayouts takes each page's image regions from the
 * engine, which are cached per chapter and page. It adds one ScalableImageView per region and
 * shows either a cached drawable or a placeholder while a DrawableTask loads the image.
 * loadChapterImages picks the online resources shown on a page and sets their local path, either
 * at once or through a StringTask. When an async result lands, the page annotation is removed
 * right away, or after the next finished page turn if the reader is showing content and not
 * turning. clearChapter, cancelAll and onDestroy reset currentKey, layoutCache and pendingTasks.
 */
package com.bravadex.android.readsdkadapter.cache;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.EmptyReaderListener;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.PageEvents;
import com.bravadex.android.readsdk.api.PageListener;
import com.bravadex.android.readsdk.api.PageOffset;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.widget.PageCanvasView;
import com.bravadex.android.readsdk.widget.ScalableImageView;
import com.bravadex.android.readsdkadapter.cache2.PageDrawableProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自定义页面布局处理类。
 * <p>负责处理页面临时加载或绘制的任务。</p>
 */
public class PageImageLoader {
    /**
     * 当前阅读引擎
     */
    private final ReaderSdk reader;
    /**
     * 当前正在阅读的图书
     */
    private final ReadController readController;

    /**
     * Supplies the cache keys, cached drawables, placeholder, background colour and local file
     * paths used here.
     */
    private PageDrawableProvider imageProvider;

    /**
     * Maps chapter index to page index to the engine's image regions. Entries are filled lazily by
     * getPageLayouts and dropped per chapter by clearChapter. A page with no images stores an
     * empty list, so the engine is not asked again.
     */
    private final Map<Integer, Map<Integer, List<ImageHolder.ImageInfo>>> layoutCache = new ConcurrentHashMap<>();
    /**
     * 异步任务列表
     */
    private List<Cancelable> pendingTasks = new CopyOnWriteArrayList<>();
    /**
     * 延迟刷新标识
     */
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    /**
     * 当前页面布局展示标识
     */
    private String currentKey;

    /**
     * Applies a deferred refresh once a page turn finishes. It is registered in the constructor
     * and removed in onDestroy.
     */
    private PageListener readListener = new EmptyReaderListener() {
        @Override
        public void onTurnFinished(MarkInfo markInfo) {
            if (markInfo == null) {
                return;
            }
            // Removes the annotation of the page just turned to and clears the flag, so each
            // deferred refresh is applied once.
            if (pendingRefresh.get()) {
                reader.removeAnnotation(markInfo);
                pendingRefresh.set(false);
            }
        }
    };

    /**
     * 构造器。
     *
     * @param reader        阅读引擎对象。
     * @param imageProvider 图片提供器
     */
    public PageImageLoader(ReaderSdk reader, PageDrawableProvider imageProvider) {
        this.reader = reader;
        this.readController = reader.getReaderController().getController();
        this.imageProvider = imageProvider;
        // This registration lasts until onDestroy unregisters the listener.
        PageEvents.addListener(readListener);
    }

    /**
     * 读取页面布局信息
     * @param markInfo 位置信息
     * @return 布局数据
     */
    private List<ImageHolder.ImageInfo> getPageLayouts(MarkInfo markInfo) {
        // Only composed marks have layouts. If both chapter and page are cached, the cached list
        // is returned. If only the chapter is cached, the page is loaded and stored. Otherwise a
        // new chapter map is created. Example: the first call for chapter 2, page 0 creates the
        // map for chapter 2, and a later call for page 1 adds to that same map.
        if (!markInfo.isComposed()) {
            return null;
        }
        int chapterIndex = markInfo.getChapterIndex();
        int pageIndex = markInfo.getPageIndex();
        if (layoutCache.containsKey(chapterIndex)) {
            Map<Integer, List<ImageHolder.ImageInfo>> pageInfoMap = layoutCache.get(chapterIndex);
            if (pageInfoMap != null) {
                if (pageInfoMap.containsKey(pageIndex)) {
                    return pageInfoMap.get(pageIndex);
                }
                List<ImageHolder.ImageInfo> imageInfos = loadLayouts(chapterIndex, pageIndex);
                pageInfoMap.put(pageIndex, imageInfos);
                return imageInfos;
            }
        }
        Map<Integer, List<ImageHolder.ImageInfo>> chapterInfo = new ConcurrentHashMap<>();
        layoutCache.put(chapterIndex, chapterInfo);
        List<ImageHolder.ImageInfo> imageInfos = loadLayouts(chapterIndex, pageIndex);
        chapterInfo.put(pageIndex, imageInfos);
        return imageInfos;
    }

    /**
     * 根据页面布局信息指定图片绘制位置和宽高
     *
     * @param context    {@link Context}
     * @param markInfo   指定页面信息
     * @param pageCanvas 绘制画布
     */
    public void renderLayouts(Context context, MarkInfo markInfo, PageCanvasView pageCanvas) {
        // 重复情况下直接返回
        String key = pageKey(markInfo);
        // If the key of the page rendered last comes again, nothing changes: the existing views
        // and running tasks are kept. For example, two calls for chapter 3, page 7 both give
        // "3,7".
        if (TextUtils.equals(key, currentKey)) {
            return;
        }
        currentKey = key;
        // The views are cleared only after the key has changed, and before the new page's layouts
        // are read.
        pageCanvas.removeAllViews();
        List<ImageHolder.ImageInfo> imageInfos = getPageLayouts(markInfo);
        if (imageInfos == null || imageInfos.isEmpty()) {
            return;
        }
        // 把布局信息添加到 pageCanvas 上
        for (ImageHolder.ImageInfo imageInfo : imageInfos) {
            // An entry without a region or a cache key gets no view.
            if (imageInfo == null) {
                continue;
            }
            Rect region = imageInfo.getRegion();
            if (region == null) {
                continue;
            }
            String cacheKey = imageProvider.getPageCacheKey(imageInfo);
            if (TextUtils.isEmpty(cacheKey)) {
                continue;
            }
            ScalableImageView imageView = new ScalableImageView(context);
            // recycleImage reads this tag back as a String to check for a cached file.
            imageView.setTag(cacheKey);
            imageView.layout(region.left, region.top, region.right, region.bottom);
            Drawable cacheDrawable = imageProvider.getCachedDrawable(cacheKey);
            // A cached drawable fills the region at once. Otherwise the placeholder is centred on
            // the background colour, and a DrawableTask is registered before attachPageView so
            // that cancelAll can reach it.
            if (cacheDrawable != null) {
                imageView.setBackground(null);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageDrawable(cacheDrawable);
            } else {
                imageView.setBackgroundColor(imageProvider.getBackgroundColor());
                imageView.setImageDrawable(imageProvider.getDefaultDrawable());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                DrawableTask drawableTask = new DrawableTask(markInfo, imageView);
                pendingTasks.add(drawableTask);
                imageProvider.attachPageView(imageInfo, drawableTask);
            }
            pageCanvas.addChild(imageView);
        }
    }

    /**
     * 把对应章节当前页面显示的图片添加到缓存
     *
     * @param markInfo 标记页面状态
     * @param chapter  页面所属章节
     */
    void loadChapterImages(MarkInfo markInfo, ChapterInfo chapter) {
        if (chapter == null) {
            return;
        }
        List<ChapterResource> resources = chapter.getRefsOnlineInfo();
        if (resources == null || resources.isEmpty()) {
            return;
        }
        // 添加过滤条件，只保留对应图片路径缓存
        for (ChapterResource resource : resources) {
            // Only resources with flag2 set and a non-empty online URL are considered.
            if (resource == null || !resource.hasFlag2()) {
                continue;
            }
            String imageUrl = resource.getOnlineUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                continue;
            }
            // 根据图片位置信息筛选出当前页面显示的图片，异步获取图片路径后走引擎绘制
            // 没有位置信息时视为在当前页面显示
            boolean isDisplayInCurrentPage = true;
            // A resource with no related pages counts as shown on the current page. Otherwise it
            // counts only if one of its offsets matches the mark's page.
            List<PageOffset> offsets = resource.getRelatedPages();
            if (offsets != null && !offsets.isEmpty()) {
                isDisplayInCurrentPage = false;
                for (PageOffset offset : offsets) {
                    if (offset == null) {
                        continue;
                    }
                    // 页码越界时修正为章节最后一页
                    if (offset.getPageIndex() >= chapter.getPageCount()) {
                        // This changes the resource's own offset object. Example: in a 10-page
                        // chapter, an offset of 12 becomes 9.
                        offset.setPageIndex(chapter.getPageCount() - 1);
                    }
                    if (offset.getPageIndex() == markInfo.getPageIndex()) {
                        isDisplayInCurrentPage = true;
                        break;
                    }
                }
            }
            if (isDisplayInCurrentPage) {
                // A local path that already exists is applied at once. Otherwise a StringTask
                // waits for the provider to supply one.
                String cachePath = imageProvider.getCacheFilePath(imageUrl);
                if (!TextUtils.isEmpty(cachePath)) {
                    setCachePath(resource, cachePath);
                } else {
                    StringTask stringTask = new StringTask(markInfo, resource);
                    pendingTasks.add(stringTask);
                    imageProvider.putPageDrawable(imageUrl, stringTask);
                }
            }
        }
    }

    /**
     * Stores the local path on the resource and passes the resource to the reader through
     * setReaderListener.
     */
    private void setCachePath(ChapterResource resource, String cachePath) {
        resource.setLocalPath(cachePath);
        reader.setReaderListener(resource);
    }

    /**
     * 根据位置信息转化对应String值当作key值，用于判断是否重复加载
     *
     * @param markInfo 位置信息
     * @return key 值
     */
    private String pageKey(MarkInfo markInfo) {
        // Example: chapter 3, page 7 gives "3,7". getCurrentChapterIndex parses the chapter part
        // back out.
        return markInfo.getChapterIndex() + "," + markInfo.getPageIndex();
    }

    /**
     * 获取当前处理过的章节Index
     *
     * @return 章节索引
     */
    private int getCurrentChapterIndex() {
        // Returns -1 when the key is empty, has no comma, or has a prefix that is not a number.
        // Example: "3,7" gives 3.
        if (TextUtils.isEmpty(currentKey)) {
            return -1;
        }
        int start = currentKey.indexOf(",");
        if (start < 0) {
            return -1;
        }
        String chapterIndexStr = currentKey.substring(0, start);
        int chapterIndex = -1;
        // try-catch 封装
        try {
            chapterIndex = Integer.valueOf(chapterIndexStr);
        } catch (NumberFormatException e) {
            // ignored
        }
        return chapterIndex;
    }

    /**
     * 从引擎层查找布局信息
     *
     * @param chapterIndex 章节索引
     * @param pageIndex    页码索引
     * @return 布局数据
     */
    private List<ImageHolder.ImageInfo> loadLayouts(int chapterIndex, int pageIndex) {
        List<ImageHolder.ImageInfo> result = reader.getEngineConfig()
                .getObjects(readController, chapterIndex, pageIndex);
        // A null result becomes an empty list, so the cache stores it and the page is not queried
        // again.
        if (result == null) {
            return new ArrayList<>();
        }
        return result;
    }

    /**
     * 删除章节布局缓存
     *
     * @param chapterIndex 章节索引
     */
    void clearChapter(int chapterIndex) {
        // Resets currentKey when the cleared chapter is the one rendered last, so the next
        // renderLayouts for that page rebuilds its views instead of returning early.
        if (layoutCache.containsKey(chapterIndex)) {
            layoutCache.remove(chapterIndex);
        }
        if (getCurrentChapterIndex() == chapterIndex) {
            currentKey = "";
        }
    }

    /**
     * 取消所有异步任务。
     */
    void cancelAll() {
        // Snapshots and clears the list before cancelling, so tasks that remove themselves do not
        // change the list being iterated.
        List<Cancelable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Cancelable task : tasks) {
            task.cancel();
        }
    }

    /**
     * 在阅读页销毁的时候执行。
     */
    public void onDestroy() {
        // Cancels tasks, empties the caches and unregisters the turn listener registered in the
        // constructor.
        cancelAll();
        layoutCache.clear();
        currentKey = "";
        PageEvents.removeListener(readListener);
    }

    /**
     * 回收图片控件持有的图片，没有缓存文件时恢复背景色。
     */
    public void recycleImage(ScalableImageView imageView) {
        // Hands the view's drawable back to the provider. If the tagged key has no cached file,
        // the placeholder background colour is restored.
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            imageProvider.setBackgroundDrawable(drawable);
        }
        if (TextUtils.isEmpty(imageProvider.getCacheFilePath((String) imageView.getTag()))) {
            imageView.setBackgroundColor(imageProvider.getBackgroundColor());
        }
    }

    private interface Cancelable {
        /**
         * 取消任务。
         */
        void cancel();
    }

    /**
     * Resolves one resource's local path. onSuccess applies the path even when the task is
     * cancelled, and cancellation only stops the refresh and the removal from pendingTasks.
     */
    private class StringTask implements Cancelable, PathCallback {
        private MarkInfo position;
        private ChapterResource imageInfo;
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        StringTask(MarkInfo position, ChapterResource imageInfo) {
            this.position = position;
            this.imageInfo = imageInfo;
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void onSuccess(String path) {
            setCachePath(imageInfo, path);
            if (cancelled.get()) {
                return;
            }
            // If the reader is showing content and not turning, the annotation is removed after
            // the next finished turn through pendingRefresh. Otherwise it is removed at once.
            if (reader.hasContent() && !reader.isPageTurning()) {
                pendingRefresh.set(true);
            } else {
                reader.removeAnnotation(position);
            }
            pendingTasks.remove(this);
        }

        /**
         * A failure only drops the task, and the resource keeps no local path.
         */
        @Override
        public void onFailed() {
            pendingTasks.remove(this);
        }
    }

    /**
     * Swaps a view's placeholder for the loaded drawable with FIT_XY scaling, unless the task was
     * cancelled.
     */
    private class DrawableTask implements Cancelable, DrawableCallback {
        private MarkInfo position;
        private ScalableImageView imageView;
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        DrawableTask(MarkInfo position, ScalableImageView imageView) {
            this.position = position;
            this.imageView = imageView;
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void onDrawableLoaded(Drawable drawable) {
            if (cancelled.get()) {
                return;
            }
            imageView.setBackground(null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(drawable);
            if (reader.hasContent() && !reader.isPageTurning()) {
                pendingRefresh.set(true);
            } else {
                reader.removeAnnotation(position);
            }
            pendingTasks.remove(this);
        }

        /**
         * A failure only drops the task, and the placeholder stays in the view.
         */
        @Override
        public void onFailed() {
            pendingTasks.remove(this);
        }
    }
}
