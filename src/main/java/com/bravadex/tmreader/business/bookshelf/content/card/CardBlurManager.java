/*
 * Builds blurred background drawables for a card-style bookshelf and feeds them into a three-slot
 * cross-fade view holding the current, next and previous backgrounds. setup must run before
 * anything else, because it creates the blur engine, stores the context and adapter, and gives the
 * view a default background. loadBlurredCards then takes a snapshot of the adapter's items, blurs
 * each cover or recommend background on a worker thread, and fills the slots on the UI thread.
 * updateIndices tracks which card is shown and swaps slot drawables as positions change, while
 * playFlip only animates between slots that are already filled.
 */
package com.bravadex.tmreader.business.bookshelf.content.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bravadex.android.blur.Blur;
import com.bravadex.android.blur.cache.CacheCallback;
import com.bravadex.android.blur.blur.EBlurAlgorithm;
import com.bravadex.android.blur.builder.processor.BitmapProcessor;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.content.card.recyclerview.CardRecyclerAdapter;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.ui.TripleCrossFadeView;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CardBlurManager {
    private static final String TAG = "BookShelfCardView_CardBlur";
    private static final int BLUR_RADIUS = 25;
    private static final int BLUR_SAMPLE_SIZE = 4;
    /**
     * A saturation above 1 makes colours stronger than the source; 1 would leave them unchanged.
     */
    private static final float BLUR_SATURATION = 1.3f;
    private static final int TRANSITION_DURATION_MS = 200;
    /**
     * Target width in pixels for every source bitmap before blurring; the height scales by the
     * same factor.
     */
    private static final int REAL_IMAGE_MAX_WIDTH = 260;

    private CardRecyclerAdapter cardListProvider;
    private Blur blurEngine;
    private TaskManager taskManager;
    private TripleCrossFadeView cardView;
    private Context mContext;

    /**
     * One drawable per card position, in adapter order. It is written on a worker thread and read
     * on the UI thread, so it is a synchronized list, and whole-list replacement also holds the
     * object lock.
     */
    private List<Drawable> blurredDrawables = Collections.synchronizedList(new ArrayList<Drawable>());
    /**
     * Stays true until the first blurred drawable replaces the default background. That first swap
     * is animated with a TransitionDrawable; later swaps are set directly.
     */
    private boolean firstTransition = true;

    /**
     * All three indices start at 0, so a load finishing before any updateIndices call shows card 0
     * in every slot.
     */
    private int prevIndex;
    private int nextIndex;
    private int currentIndex;


    private BlurCache blurCache = new BlurCache();

    public CardBlurManager() {
        taskManager = new TaskManager();
    }
    public void setup(Context context, TripleCrossFadeView cardView
            , CardRecyclerAdapter cardListProvider){
        mContext = context;
        blurEngine = Blur.create(mContext);
        this.cardView = cardView;
        this.cardView.setCurrentView(ContextCompat.getDrawable(mContext, R.drawable.bookshelf_card_mode_bg));
        this.cardListProvider = cardListProvider;
    }


    public void loadBlurredCards() {
        // Copies the items into a new list so the worker thread blurs a snapshot that later
        // adapter changes do not touch.
        final List<CardItem> list = new ArrayList<>();
        list.addAll(cardListProvider.getItems());
        // The two tasks run in order: first the blur on the worker thread, then applying the slots
        // on the UI thread, so the second task sees the finished list.
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD, "blur_task") {
                    @Override
                    public Object onExecute(final TaskManager tm, Object in) {
                        generateBlurredDrawables(list);
                        return true;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD, "blur_task") {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object param) {
                        applyCurrentCards();
                        return null;
                    }
                })
                .execute();
    }

    /**
     * Pushes whichever of the three indices has a drawable into the view. An index that is
     * negative or past the list end is skipped; for example, currentIndex 5 with 3 drawables
     * leaves the current slot unchanged.
     */
    private synchronized void applyCurrentCards() {
        if ( currentIndex >= 0 && blurredDrawables.size() > currentIndex) {
            if (firstTransition) {
                // The view's present drawable becomes the fade-out layer, so the default
                // background fades into the first blurred card over 200 ms.
                Drawable current = cardView.getCurrentView().getDrawable();
                final TransitionDrawable td =
                        new TransitionDrawable(new Drawable[]{current, blurredDrawables.get(
                                currentIndex)});
                cardView.setCurrentView(td);
                td.startTransition(TRANSITION_DURATION_MS);
                firstTransition = false;
            } else {
                cardView.setCurrentView(blurredDrawables.get(currentIndex));
            }
        }
        if ( nextIndex >= 0 && blurredDrawables.size() > nextIndex) {
            cardView.setNextView(blurredDrawables.get(nextIndex));
        }
        if ( prevIndex >= 0 && blurredDrawables.size() > prevIndex) {
            cardView.setPrevView(blurredDrawables.get(prevIndex));
        }
    }

    /**
     * Adds exactly one drawable per list entry, so index i in blurredDrawables matches adapter
     * position i. Any card without a usable image gets the default background instead.
     */
    private void generateBlurredDrawables(List<CardItem> list) {
        if (list == null) {
            return;
        }
        final int size = list.size();
        List<Drawable> drawables = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            CardItem cardItem = list.get(i);
            // A type 1 card with BookMarkInfo data uses its book cover. Other cards with
            // RecommendCard data use their background image URL, and everything else gets the
            // default drawable.
            boolean isRealBookCard = cardItem != null && cardItem.getType() == 1;
            Object data = cardItem == null ? null : cardItem.getData();
            BookMarkInfo info = data instanceof BookMarkInfo ? (BookMarkInfo) data : null;
            if (isRealBookCard && info != null) {
                drawables.add(createBlurDrawable(info.getBookCoverUrl()));
            } else if (data instanceof RecommendData.RecommendCard) {
                String cardBgImageUrl = ((RecommendData.RecommendCard) data).cardBgImageUrl;
                if (!TextUtils.isEmpty(cardBgImageUrl)) {
                    drawables.add(createBlurDrawable(cardBgImageUrl));
                } else {
                    drawables.add(ContextCompat.getDrawable(mContext, R.drawable.bookshelf_card_mode_bg));
                }
            } else {
                drawables.add(ContextCompat.getDrawable(mContext, R.drawable.bookshelf_card_mode_bg));
            }
        }
        // The finished list replaces the old one in a single locked step, so readers never see a
        // partly built list.
        setBlurredDrawables(drawables);
    }

    /**
     * Synchronized with applyCurrentCards and updateIndices, so index checks and reads happen
     * against a complete list.
     */
    private synchronized void setBlurredDrawables(List<Drawable> list) {
        blurredDrawables.clear();
        blurredDrawables.addAll(list);
    }

    /**
     * Returns the blurred image for a URL, checking the cache for the finished result first. On a
     * miss, the source bitmap is only looked up in the image loader's cache. If it is absent, or
     * if scaling or blurring yields null, the default background is returned.
     */
    private Drawable createBlurDrawable(String originalUrl) {
        // Separate prefixes keep the final result and the intermediate first pass under different
        // keys; only the final pass is given blurCache.
        final String cacheKey = "GAUSS2:" + originalUrl;
        final String tempKey = "GAUSS1:" + originalUrl;
        Bitmap cache = blurCache.getCache(cacheKey);
        if (cache == null) {

            final LoadResult result = ImageLoader.getInstance().getFromCache(originalUrl, false);
            if (result == null) {
                LogUtils.debug(TAG, "onExecute: result == null");
                return ContextCompat.getDrawable(mContext, R.drawable.bookshelf_card_mode_bg);
            }

            final Bitmap scaledBitmap = scaleBitmap(result.bitmap);
            if (scaledBitmap == null) {
                return ContextCompat.getDrawable(mContext, R.drawable.bookshelf_card_mode_bg);
            }

            final Bitmap blurBitmap = blurBitmap(cacheKey, tempKey, scaledBitmap);
            if (blurBitmap == null) {
                return ContextCompat.getDrawable(mContext, R.drawable.bookshelf_card_mode_bg);
            }
            return new BitmapDrawable(mContext.getResources(), blurBitmap);
        } else {
            return new BitmapDrawable(mContext.getResources(), cache);
        }
    }

    /**
     * Blurs in two passes. The first pass downsamples by 4 and blurs at radius 25 with caching
     * off. The second pass blurs that output again at radius 25, passes blurCache and cacheKey so
     * the result can be stored, and runs a processor that crops and saturates the image.
     */
    private Bitmap blurBitmap(final String cacheKey, final String tempKey, Bitmap scaledBitmap) {
        final Bitmap tempBitmap = blurEngine.newOperation(scaledBitmap)
                .radius(BLUR_RADIUS).downSample(BLUR_SAMPLE_SIZE).noCache().algorithm(
                        EBlurAlgorithm.RS_BOX_5x5
                ).cacheKey(tempKey).tag(tempKey).sync().blur();

        return blurEngine.newOperation(tempBitmap)
                .radius(BLUR_RADIUS)
                .algorithm(EBlurAlgorithm.RS_BOX_5x5)
                .cache(blurCache)
                .cacheKey(cacheKey)
                .tag(cacheKey)
                .sync().processor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(final Bitmap b) {
                        // Cropping runs before saturation, so the colour filter is applied only to
                        // the kept centre region.
                        return saturateBitmap(cropBitmap(b));
                    }

                    @Override
                    public String getKey() {
                        return cacheKey;
                    }
                }).blur();
    }


    /**
     * Only animates toward the neighbouring slot. The indices are not changed here, so
     * updateIndices must be called separately to keep the slots in step.
     */
    public void playFlip(final boolean isNext, final int duration) {

        if (isNext) {
            cardView.crossFadeToNext(duration);
        } else {
            cardView.crossFadeToPrev(duration);
        }
    }

    /**
     * Stores the new positions and refreshes only the slots whose index changed. A move to a
     * higher current index logs "csl" and any other change logs "csr", with the new index as
     * curpos; for example, going from 2 to 3 logs csl with curpos 3.
     */
    public synchronized void updateIndices(int pIndex, int cIndex, int nIndex) {
        boolean isCurrentChanged = currentIndex != cIndex;
        if (isCurrentChanged) {
            HashMap<String, String> map = new HashMap<>(1);
            map.put("curpos", String.valueOf(cIndex));
            if (currentIndex < cIndex) {
                UTRecordApi.recordEventWithParams("CardModeBookShelfView", "csl", map);
            } else {
                UTRecordApi.recordEventWithParams("CardModeBookShelfView", "csr", map);
            }

            currentIndex = cIndex;
            // The index is stored even when no drawable exists for it yet, so applyCurrentCards
            // can fill the slot once loading finishes.
            if (currentIndex >= 0 && currentIndex < blurredDrawables.size()) {
                if (firstTransition) {
                    Drawable current = cardView.getCurrentView().getDrawable();
                    final TransitionDrawable td =
                            new TransitionDrawable(new Drawable[]{current, blurredDrawables.get(
                                    currentIndex)});
                    cardView.setCurrentView(td);
                    td.startTransition(TRANSITION_DURATION_MS);
                    firstTransition = false;
                } else {
                    cardView.setCurrentView(blurredDrawables.get(currentIndex));
                }
            }
        }
        // If nIndex equals the stored value, the slot is not refreshed, even when drawables have
        // changed since; applyCurrentCards covers that case after a load.
        final boolean isNextChanged = nextIndex != nIndex;
        if (isNextChanged) {
            nextIndex = nIndex;
            if (nextIndex >= 0 && nextIndex < blurredDrawables.size()) {
                cardView.setNextView(blurredDrawables.get(nextIndex));
            }
        }
        final boolean isPrevChanged = prevIndex != pIndex;
        if (isPrevChanged) {
            prevIndex = pIndex;
            if (prevIndex >= 0 && prevIndex < blurredDrawables.size()) {
                cardView.setPrevView(blurredDrawables.get(prevIndex));
            }
        }
    }

    /**
     * Scales the bitmap so its width becomes 260 while keeping the aspect ratio; for example,
     * 520x780 becomes 260x390. It returns null for null input or when memory runs out, and returns
     * the original when either side is zero.
     */
    private Bitmap scaleBitmap(Bitmap originalBitmap) {
        if (originalBitmap == null) {
            return null;
        }
        try {
            LogUtils.debug(TAG, "imageScale: originalBitmap:" + originalBitmap.getWidth() + ", " + originalBitmap.getHeight());
            //原图的大小 - 计算原图的长宽
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            //新图的长宽
            float scale = ((float) REAL_IMAGE_MAX_WIDTH) / originalBitmap.getWidth();
            //缩放图片用的矩阵对象
            Matrix matrix = new Matrix();
            //放大缩小图片
            matrix.postScale(scale, scale);
            //得到新的图片bitmap对象
            if (width > 0 && height > 0) {
                return Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false);
            }

            return originalBitmap;


        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    /**
     * Keeps the middle 80% in each dimension, trimming a tenth from every edge with integer
     * division. For example, 100x150 gives an 80x120 bitmap starting at (10,15). It returns null
     * when memory runs out.
     */
    private static Bitmap cropBitmap(Bitmap originalBitmap) {
        try {
            LogUtils.debug(TAG, "imageScale: originalBitmap:" + originalBitmap.getWidth() + ", " + originalBitmap.getHeight());
            //得到新的图片bitmap对象
            Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap,
                    originalBitmap.getWidth() / 10,
                    originalBitmap.getHeight() / 10,
                    originalBitmap.getWidth() * 8 / 10,
                    originalBitmap.getHeight() * 8 / 10
                    );
            LogUtils.debug(TAG, "imageScale: scaledBitmap:" + scaledBitmap.getWidth() + ", " + scaledBitmap.getHeight());
            return scaledBitmap;

        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of the same size through a colour filter set to
     * saturation 1.3. It returns null when memory runs out.
     */
    private Bitmap saturateBitmap(final Bitmap originalBitmap) {
        try {
            //得到新的图片bitmap对象
            LogUtils.debug(TAG, "imageSaturation() called with: originalBitmap = [" + originalBitmap + "]");
            LogUtils.debug(TAG, "imageimageSaturationScale: originalBitmap:" + originalBitmap.getWidth() + ", " + originalBitmap.getHeight());
            Bitmap adjustedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(adjustedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ColorMatrix satMatrix = new ColorMatrix();
            satMatrix.setSaturation(BLUR_SATURATION);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.postConcat(satMatrix);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(originalBitmap, 0, 0, paint);
            return adjustedBitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Connects the blur library's cache callback to the image loader's cache. Blurred results are
     * stored and looked up there under the keys built in createBlurDrawable, using toString of the
     * id when storing.
     */
    private static class BlurCache implements CacheCallback {

        @Override
        public Bitmap getCache(Object data) {
            LogUtils.debug(TAG, "getCache, data = " + data);
            if (data == null) {
                return null;
            }
            final LoadResult result = ImageLoader.getInstance().getFromCache(data, false);

            return result != null ? result.bitmap : null;
        }

        @Override
        public void putCache(Object id, Bitmap bitmap) {
            ImageLoader.getInstance().putBitmap(id.toString(), bitmap);
        }
    }
}
