/*
 * Shows the bookshelf as a horizontally scrolling row of cards over a three-layer crossfading
 * background made from blurred book covers, with a user header above them showing an avatar, a
 * greeting and tips. refreshBackgrounds builds the drawables list on a worker thread. A UI-thread
 * task then puts the drawables for the centered card and its two neighbours into backgroundView.
 * The scroll listeners fade between those layers and swap them whenever the center card changes.
 * List and background indices are one less than RecyclerView adapter positions, so each call into
 * the adapter adds 1. setBookmarks must run before notifyDataSetChanged or onItemRemoved, since
 * both use the adapter it creates.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.blur.BlurEngine;
import com.bravadex.android.blur.blur.EBlurAlgorithm;
import com.bravadex.android.blur.builder.processor.BitmapProcessor;
import com.bravadex.android.blur.cache.BitmapCache;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.data.ImageResult;
import com.bravadex.android.utils.AssetUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.PreferenceUtils;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.google.gson.Gson;
import com.melnetro.android.activity.MainActivity;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AvatarLoader;
import com.melnetro.android.core.log.statistics.event.StatisticsLogger;
import com.melnetro.android.features.bookshelf.config.UserTipsConfig;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;
import com.melnetro.android.ui.CircularBitmapDrawable;
import com.melnetro.android.ui.TripleCrossFadeView;
import com.ut.mini.UTAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CardModeBookShelfView extends ConstraintLayout {
    private CardRecyclerView recyclerView;
    private BookShelfAdapter adapter;
    private TaskManager taskManager;

    private List<BookItem> bookmarkList;
    private TripleCrossFadeView backgroundView;

    /**
     * List index of the card being edited, or -1 for none. setEditMode does nothing while it is
     * negative. The field starts at 0.
     */
    private int lastEditPosition;
    private boolean isEditMode;
    private CardModeScrollBar scrollBar;
    private Context mContext;
    private ImageView userIconView;
    private TextView greetingView;
    private TextView tipsView;
    private UserTipsConfig userTipsConfig;
    private View functionGuideView;
    private View animateWrapperView;
    private Handler mHandler;
    private BlurEngine blurEngine;
    /**
     * Filled on a worker thread and read on the UI thread, so it is synchronized. Readers must
     * check size first, because the list is empty until the first refresh has filled it.
     */
    private List<Drawable> drawables = Collections.synchronizedList(new ArrayList<Drawable>());
    /**
     * True until the first background swap. That swap crossfades from the placeholder over 200 ms;
     * later swaps replace the current drawable directly.
     */
    private boolean firstTransition = true;
    private boolean isAnimating;
    /**
     * Background indices of the centered card and its neighbours, each equal to adapter position
     * minus 1. They start at 0 and can become -1, and each read checks the range first.
     */
    private int currentPosition;
    private int prevPosition;
    private int nextPosition;
    /**
     * Second-pass blur cache. It reads and writes the ImageLoader cache under the GAUSS2 key, so a
     * later refresh finds the finished bitmap with a single lookup.
     */
    private BlurCache blurCache = new BlurCache();

    public CardModeBookShelfView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Rebuilds every background drawable. A worker-thread task makes one drawable per adapter
     * position from 1 to itemCount-1. A UI-thread task then shows the current, next and prev
     * entries in backgroundView.
     */
    private void refreshBackgrounds() {
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD, "blur_task") {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                // Built locally and swapped in under the lock, so the UI thread never reads a
                // half-filled list.
                List<Drawable> array = new ArrayList<>();
                // Array index i-1 lines up with currentPosition, which is also adapter position
                // minus 1. Each branch below adds exactly one entry, including the placeholder
                // fallbacks, so the indices stay aligned.
                for (int i = 1; i < adapter.getItemCount(); i++) {
                    // 只有书籍item（view type 1）使用模糊后的封面作为背景
                    if (adapter.getItemViewType(i) == 1) {
                        // Adapter position i maps to bookmarkList index i-1.
                        String url = bookmarkList.get(i - 1).getCoverUrl();
                        // GAUSS2 keys the final, second-pass bitmap and GAUSS1 keys the first-pass
                        // result, each per cover URL.
                        String key = "GAUSS2:" + url;
                        String key1 = "GAUSS1:" + url;
                        // A hit here skips scaling and both blur passes.
                        Bitmap bitmap = blurCache.get(key);

                        if (bitmap == null) {
                            // Only the image loader's cache is checked. A cover that is not cached
                            // yet gets the placeholder background until refreshBackgrounds runs
                            // again.
                            ImageResult result = ImageLoader.getInstance().getCache(url, false);
                            if (result == null) {
                                Logger.d("CardModeBookShelfView", "onExecute: result == null");
                                array.add(getResources().getDrawable(R.drawable.bookshelf_card_mode_bg));
                                continue;
                            }

                            Bitmap originalBitmap = result.bitmap;

                            //对原始的图片进行缩放
                            Bitmap scaleBitmap = scaleBitmap(originalBitmap);
                            // scaleBitmap returns null after an OutOfMemoryError, so the
                            // placeholder keeps this index filled.
                            if (scaleBitmap == null) {
                                array.add(getResources().getDrawable(R.drawable.bookshelf_card_mode_bg));
                                continue;
                            }

                            //对图标进行第一次的模糊
                            scaleBitmap = blurEngine.load(scaleBitmap)
                                    .radius(25)
                                    .downScale(4)
                                    .useDefaultCache()
                                    .algorithm(EBlurAlgorithm.RS_BOX_5x5)
                                    .cacheKey(key1)
                                    .tag(key1)
                                    .build()
                                    .get();
                            //对图标的进行第二次的模糊,同时也会对裁切和饱和度生效
                            scaleBitmap = blurEngine.load(scaleBitmap)
                                    .radius(25)
                                    .algorithm(EBlurAlgorithm.RS_BOX_5x5)
                                    .cache(blurCache)
                                    .cacheKey(key)
                                    .tag(key)
                                    .build()
                                    .addProcessor(new BitmapProcessor() {
                                        // Runs on the second pass's output: it first trims the
                                        // border with cropBitmap, then boosts colour with
                                        // saturateBitmap.
                                        @Override
                                        public Bitmap process(Bitmap bitmap) {
                                            //做裁切
                                            bitmap = cropBitmap(bitmap);
                                            //做饱和度加强
                                            return saturateBitmap(bitmap);
                                        }

                                        @Override
                                        public String getKey() {
                                            return key;
                                        }
                                    })
                                    .get();

                            // The second pass can yield null, so the placeholder is used and the
                            // index still matches its card.
                            if (scaleBitmap == null) {
                                array.add(getResources().getDrawable(R.drawable.bookshelf_card_mode_bg));
                                continue;
                            }
                            array.add(new BitmapDrawable(getResources(),
                                    scaleBitmap));
                        } else {
                            array.add(new BitmapDrawable(getResources(),
                                    bitmap));
                        }
                    } else {
                        array.add(getResources().getDrawable(R.drawable.bookshelf_card_mode_bg));
                    }
                }
                // clear and addAll run while holding the list's own lock, so other synchronized
                // calls see either the old list or the new one.
                synchronized (drawables) {
                    drawables.clear();
                    drawables.addAll(array);
                }
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD, "blur_task") {
            @Override
            public Object onExecute(TaskManager taskManager, Object obj) {
                // The size checks skip indices that have no drawable, such as -1 at the start of
                // the list, or any index before the first fill has finished.
                if (currentPosition >= 0 && drawables.size() > currentPosition) {
                    if (firstTransition) {
                        // Fades from whatever is showing, at first the placeholder set in
                        // initView, to the cover over 200 ms.
                        Drawable prev = backgroundView.getCurrentView().getDrawable();
                        Drawable nextDrawable = drawables.get(currentPosition);
                        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{prev, nextDrawable});
                        backgroundView.setCurrentView(transitionDrawable);
                        transitionDrawable.startTransition(200);
                        firstTransition = false;
                    } else {
                        backgroundView.setCurrentView(drawables.get(currentPosition));
                    }
                }

                if (nextPosition >= 0 && drawables.size() > nextPosition) {
                    backgroundView.setNextView(drawables.get(nextPosition));
                }
                if (prevPosition >= 0 && drawables.size() > prevPosition) {
                    backgroundView.setPrevView(drawables.get(prevPosition));
                }
                return null;
            }
        }).execute();
    }


    /**
     * Shared by all three constructors. It creates blurEngine and taskManager before any refresh
     * can use them, inflates the layout, wires the scroll listeners and fills the user header.
     */
    private void initView(Context context) {
        this.mContext = context;

        blurEngine = BlurEngine.create(mContext);
        taskManager = new TaskManager();
        LayoutInflater.from(context).inflate(R.layout.merger_bookshelf_layout_card_mode, this);
        animateWrapperView = findViewById(R.id.bookshelf_card_animate_wrapper);
        recyclerView = (CardRecyclerView) findViewById(R.id.bookshelf_card_mode_recycler_view);
        recyclerView.setOnItemScrollChangeListener(new CardRecyclerView.ItemScrollListener() {
            @Override
            public void onItemScrolled(int prevPosition, int currentPosition, int nextPosition, int progress, boolean isNext) {
                Logger.d("CardModeBookShelfView", "onItemScrollProgressChange() called with: prevPosition = [" + prevPosition + "], currentPosition = [" + currentPosition + "], nextPosition = [" + nextPosition + "], progress = [" + progress + "], isNext = [" + isNext + "]");
                // progress drives the fade toward the next layer when moving forward, otherwise
                // toward the previous one. The layers themselves are set in onCenterChanged.
                if (isNext) {
                    backgroundView.fadeToNext(progress);
                } else {
                    backgroundView.fadeToPrev(progress);
                }
            }

            @Override
            public void onCenterChanged(int prevPosition, int currentPosition, int nextPosition) {
                Logger.d("CardModeBookShelfView", "onItemScrollStop() called with: prevPosition = [" + prevPosition + "], currentPosition = [" + currentPosition + "], nextPosition = [" + nextPosition + "]");

                // The listener reports adapter positions. Subtracting 1 turns them into list and
                // background indices, so the first book is 0.
                prevPosition = prevPosition - 1;
                currentPosition = currentPosition - 1;
                nextPosition = nextPosition - 1;
                if (CardModeBookShelfView.this.currentPosition != currentPosition) {
                    //切换中间item
                    HashMap<String, String> objectHashMap = new HashMap<>();
                    objectHashMap.put("curpos", String.valueOf(currentPosition));
                    // A larger new index means the user moved forward through the list. Comparing
                    // the old and new index picks which event is logged; the new index goes with
                    // it as curpos.
                    if (CardModeBookShelfView.this.currentPosition < currentPosition) {
                        //向左滑动
                        StatisticsLogger.recordEvent("CardModeBookShelfView", "csl", objectHashMap);
                    } else {
                        //向右滑动
                        StatisticsLogger.recordEvent("CardModeBookShelfView", "csr", objectHashMap);
                    }
                    CardModeBookShelfView.this.currentPosition = currentPosition;

                    // Uses the same first-swap crossfade as refreshBackgrounds, guarded by the
                    // same shared firstTransition flag.
                    if (CardModeBookShelfView.this.currentPosition >= 0 && CardModeBookShelfView.this.currentPosition < drawables.size()) {
                        if (firstTransition) {
                            Drawable prev = backgroundView.getCurrentView().getDrawable();
                            Drawable nextDrawable = drawables.get(CardModeBookShelfView.this.currentPosition);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{prev, nextDrawable});
                            backgroundView.setCurrentView(transitionDrawable);

                            transitionDrawable.startTransition(200);
                            firstTransition = false;
                        } else {
                            backgroundView.setCurrentView(drawables.get(CardModeBookShelfView.this.currentPosition));
                        }
                    }
                }

                // Each neighbour layer is reset only when its index changes, and is left alone if
                // the index is outside the list.
                if (CardModeBookShelfView.this.nextPosition != nextPosition) {
                    CardModeBookShelfView.this.nextPosition = nextPosition;
                    if (CardModeBookShelfView.this.nextPosition >= 0 && CardModeBookShelfView.this.nextPosition < drawables.size()) {
                        backgroundView.setNextView(drawables.get(CardModeBookShelfView.this.nextPosition));
                    }
                }

                if (CardModeBookShelfView.this.prevPosition != prevPosition) {
                    CardModeBookShelfView.this.prevPosition = prevPosition;
                    if (CardModeBookShelfView.this.prevPosition >= 0 && CardModeBookShelfView.this.prevPosition < drawables.size()) {
                        backgroundView.setPrevView(drawables.get(CardModeBookShelfView.this.prevPosition));
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Maps the scroll offset to 0..100. For example, with range 1000, extent 400 and
                // offset 300, percent is 300*100/600 = 50. When the content fits (range <=
                // extent), percent is 0 rather than a division by zero.
                int offset = recyclerView.computeHorizontalScrollOffset();
                int extent = recyclerView.computeHorizontalScrollExtent();
                int range = recyclerView.computeHorizontalScrollRange();
                int percent = (range - extent) <= 0 ? 0 : (offset * 100 / (range - extent));
                scrollBar.setPercent(percent);
            }
        });
        recyclerView.setDrawingCacheEnabled(true);
        // Keeps up to two off-screen card views cached.
        recyclerView.setItemViewCacheSize(2);

        backgroundView = (TripleCrossFadeView) findViewById(R.id.bookshelf_blue_bg);
        // This placeholder is where the first crossfade starts.
        backgroundView.setCurrentView(mContext.getResources().getDrawable(R.drawable.bookshelf_card_mode_bg));
        scrollBar = (CardModeScrollBar) findViewById(R.id.bookshelf_scroll_bar);

        //初始化user数据
        loadUserTips();
        userIconView = (ImageView) findViewById(R.id.user_icon);
        userIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.startWithTab(getContext(), "tag_personal");
                //card_click_user
                StatisticsLogger.recordClick("CardModeBookShelfView", "card_click_user");
            }
        });
        greetingView = (TextView) findViewById(R.id.user_greeting);
        tipsView = (TextView) findViewById(R.id.user_tips);
        // Runs after loadUserTips and after the tips and greeting views are found, because it
        // reads userTipsConfig and writes to those views.
        updateUserInfo(true);
        functionGuideView = findViewById(R.id.function_guide);
        // Tapping the guide hides it and saves the flag that marks it as shown.
        functionGuideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFunctionGuide();
            }
        });
    }

    /**
     * Shows only while the preference flag is unset. The guide hides itself after 15 * 1000 ms.
     * Both the timer and a tap go through hideFunctionGuide, which sets the flag, so the guide is
     * not shown again.
     */
    private void showFunctionGuide() {
        if (!PreferenceUtils.getBoolean("bookshelf_card_function_guide_has_shown", false)) {
            functionGuideView.setVisibility(VISIBLE);
            functionGuideView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideFunctionGuide();
                }
            }, 15 * 1000);
        }
    }

    private void hideFunctionGuide() {
        PreferenceUtils.setBoolean("bookshelf_card_function_guide_has_shown", true);
        functionGuideView.setVisibility(GONE);
    }

    /**
     * reload asks for a fresh avatar even when a cached one exists. Tips and greeting are reset on
     * every call, and the default greeting is used when the nickname is empty.
     */
    public void updateUserInfo(boolean reload) {
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        updateAvatar(accountInfo, reload);
        tipsView.setText(userTipsConfig.getTips());
        if (!TextUtils.isEmpty(accountInfo.nickname)) {
            greetingView.setText(getResources().getString(R.string.bookshelf_greeting_name, accountInfo.nickname));
        } else {
            greetingView.setText(getResources().getString(R.string.bookshelf_greeting_default));
        }
    }

    /**
     * Shows the cached avatar at once; with reload false, that is the final result. Otherwise it
     * loads from avatarUrl, or from fallbackAvatarUrl when avatarUrl is empty. With no URL at all,
     * it shows the cached bitmap again, or the default icon if there is none.
     */
    private void updateAvatar(AccountInfo accountInfo, final boolean reload) {
        final Bitmap defaultBitmap = AvatarLoader.getInstance().getCachedAvatar();
        if (defaultBitmap != null) {
            setAvatar(defaultBitmap);
            if (!reload) {
                return;
            }
        }

        if (accountInfo != null && (!TextUtils.isEmpty(accountInfo.avatarUrl) || !TextUtils.isEmpty(accountInfo.fallbackAvatarUrl))) {
            String iconUrl = TextUtils.isEmpty(accountInfo.avatarUrl) ? accountInfo.fallbackAvatarUrl : accountInfo.avatarUrl;
            AvatarLoader.getInstance().loadAvatar(iconUrl, new AvatarLoader.AvatarCallback() {
                @Override
                public void onAvatarLoaded(Bitmap bitmap) {
                    setAvatar(bitmap);
                }
            }, reload);
        } else {
            setAvatar(defaultBitmap);
        }
    }

    /**
     * null selects the default account icon; any other bitmap is drawn clipped to a circle.
     */
    private void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            CircularBitmapDrawable circularBitmapDrawable = new CircularBitmapDrawable(getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            userIconView.setImageDrawable(circularBitmapDrawable);
        } else {
            userIconView.setImageResource(R.drawable.icon_account_head);
        }
    }

    /**
     * Parses the bundled tips JSON into userTipsConfig with Gson; updateUserInfo reads it
     * afterwards.
     */
    private void loadUserTips() {
        String json = AssetUtils.readAsset("preset/bookmark/user_tips.json");
        userTipsConfig = new Gson().fromJson(json, UserTipsConfig.class);
    }

    public CardModeBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CardModeBookShelfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shrinks a cover, keeps its central two-thirds, then doubles that crop to make the input for
     * the first blur pass. It returns null after an OutOfMemoryError.
     */
    private Bitmap scaleBitmap(Bitmap originalBitmap) {
        try {
            Logger.d("CardModeBookShelfView", "imageScale: originalBitmap:" +
                    originalBitmap.getWidth() + ", " + originalBitmap.getHeight());

            int targetWidth = originalBitmap.getWidth();
            int targetHeight = originalBitmap.getHeight();
            int scale = 1;
            // Halves the size until the width is 145 or less, tracking the factor. A 600x800 cover
            // goes to 300, 150 and then 75 wide, with scale 8, giving 75x100.
            while (targetWidth > 145) {
                targetWidth /= 2;
                targetHeight /= 2;
                scale *= 2;
            }
            //缩放后取中间2/3区域，再放大两倍
            Matrix matrix = new Matrix();
            // The filter flag (true) smooths the downscale.
            matrix.postScale(1f / scale, 1f / scale);
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0
                    , originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

            // Cuts the central two-thirds. For 75x100, that starts at (12, 16) and is 50x66
            // pixels.
            Bitmap smallBitmap = Bitmap.createBitmap(originalBitmap
                    , originalBitmap.getWidth() / 6
                    , originalBitmap.getHeight() / 6
                    , originalBitmap.getWidth() * 2 / 3
                    , originalBitmap.getHeight() * 2 / 3);
            Logger.d("CardModeBookShelfView", "imageScale: smallBitmap:" +
                    smallBitmap.getWidth() + ", " + smallBitmap.getHeight());

            Matrix matrix2 = new Matrix();
            // Doubling turns the 50x66 crop into 100x132.
            matrix2.postScale(2, 2);
            originalBitmap = Bitmap.createBitmap(smallBitmap, 0, 0
                    , smallBitmap.getWidth(), smallBitmap.getHeight(), matrix2, true);

            Logger.d("CardModeBookShelfView", "imageScale: bigBitmap:" +
                    originalBitmap.getWidth() + ", " + originalBitmap.getHeight());
            return originalBitmap;
        } catch (OutOfMemoryError ex) {
            //ignore
        }
        return null;
    }

    /**
     * Keeps the central 80% by trimming a tenth from each side. For example, a 100x132 bitmap
     * becomes 80x105, starting at (10, 13). It returns null after an OutOfMemoryError.
     */
    private static Bitmap cropBitmap(Bitmap originalBitmap) {
        try {
            Logger.d("CardModeBookShelfView", "imageScale: originalBitmap:" +
                    originalBitmap.getWidth() + ", " + originalBitmap.getHeight());

            Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap
                    , originalBitmap.getWidth() / 10
                    , originalBitmap.getHeight() / 10
                    , originalBitmap.getWidth() * 8 / 10
                    , originalBitmap.getHeight() * 8 / 10);
            Logger.d("CardModeBookShelfView", "imageScale: scaledBitmap:" +
                    scaledBitmap.getWidth() + ", " + scaledBitmap.getHeight());
            return scaledBitmap;
        } catch (OutOfMemoryError ex) {
            //ignore
        }
        return null;
    }

    /**
     * Redraws the bitmap through a saturation-1.3 colour matrix into a new ARGB_8888 bitmap of the
     * same size. Saturation 1 would leave colours unchanged, so 1.3 strengthens them. colorMatrix2
     * starts as identity, so postConcat leaves it equal to colorMatrix. It returns null after an
     * OutOfMemoryError.
     */
    private Bitmap saturateBitmap(Bitmap originalBitmap) {
        try {
            Logger.d("CardModeBookShelfView", "imageSaturation() called with: originalBitmap = ["
                    + originalBitmap + "]");

            Logger.d("CardModeBookShelfView", "imageimageSaturationScale: originalBitmap:" +
                    originalBitmap.getWidth() + ", " + originalBitmap.getHeight());
            Bitmap blurFilterBitmap = Bitmap.createBitmap(originalBitmap.getWidth()
                    , originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(blurFilterBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(1.3f);
            ColorMatrix colorMatrix2 = new ColorMatrix();
            colorMatrix2.postConcat(colorMatrix);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix2);
            paint.setColorFilter(filter);
            canvas.drawBitmap(originalBitmap, 0, 0, paint);
            return blurFilterBitmap;
        } catch (OutOfMemoryError ex) {
            //ignore
        }
        return null;
    }

    /**
     * Creates a new CardModeAdapter around the given list on every call. The same list is read by
     * refreshBackgrounds, where bookmarkList index k is adapter position k+1. More than three
     * books triggers the function guide.
     */
    public void setBookmarks(List<BookItem> bookmarkList, Handler mHandler) {
        this.bookmarkList = bookmarkList;
        this.mHandler = mHandler;
        adapter = new CardModeAdapter(getContext(), recyclerView, bookmarkList, mHandler);
        recyclerView.setAdapter(adapter);
        if (this.bookmarkList != null && this.bookmarkList.size() > 3) {
            showFunctionGuide();
        }
    }

    /**
     * The scroll bar gets the item count minus 2, so two adapter positions are not counted as
     * cards. Backgrounds are rebuilt to match the new data.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        scrollBar.setItemCount(adapter.getItemCount() - 2);
        refreshBackgrounds();

        // Posting delays the edit re-apply until the adapter change has been handled. animateEdit2
        // can then look up the rebound card and set its scale with no animation.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("CardModeBookShelfView", "run: animateEdit:" + isEditMode());
                if (isEditMode()) {
                    animateEdit2(isEditMode(), lastEditPosition, false);
                }
            }
        });
    }

    /**
     * isAnimating stays true until the show animation ends. The view becomes visible and page
     * tracking starts when it begins; the function guide check waits until it ends.
     */
    public void showWithAnimation(final AnimatorListenerAdapter listener) {
        isAnimating = true;
        AnimationHelper.playAnimator(mContext, animateWrapperView, R.animator.bookshelf_card_show, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                setVisibility(VISIBLE);
                trackPageAppear();

                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }

                if (bookmarkList != null && bookmarkList.size() > 3) {
                    showFunctionGuide();
                }
                isAnimating = false;
            }
        });
    }

    /**
     * The view stays visible for the whole hide animation. It is set GONE, and page tracking ends,
     * only after the caller's end callback.
     */
    public void hideWithAnimation(final AnimatorListenerAdapter listener) {
        isAnimating = true;
        AnimationHelper.playAnimator(mContext, animateWrapperView, R.animator.bookshelf_card_gone, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                isAnimating = false;
                setVisibility(GONE);
                trackPageDisappear();
            }
        });
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * 设置编辑模式
     */
    public void setEditMode(boolean isEdit, boolean needAnimate) {
        // Acts only when an edit card is known. Leaving edit mode resets the index to -1, so a new
        // index must be set through setCardModeLastEditPosition before the next edit takes effect.
        if (lastEditPosition >= 0) {
            setIsEditMode(isEdit);
            animateEdit2(isEdit, lastEditPosition, needAnimate);
            if (!isEdit) {
                lastEditPosition = -1;
            }
        }
    }

    /**
     * position is a list index, so +1 gives the adapter position. The card's BookItem is marked
     * selected or not, and the card's view is scaled, animated or not.
     */
    private void animateEdit2(boolean isEdit, int position, boolean needAnimate) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position + 1);
        if (viewHolder instanceof CardConstants) {
            BookItem bookItem = ((CardConstants) viewHolder).getBookMarkInfo();
            if (bookItem != null) {
                bookItem.setSelected(isEdit);
            }
        }
        View view = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        // The edited card shrinks to 90%; 1.0 restores full size.
        float target = isEdit ? 0.9f : 1.0f;
        Logger.d("CardModeBookShelfView", "animateEdit() called with: isEdit = [" + isEdit + "], position = [" + position + "]");
        Logger.d("CardModeBookShelfView", "viewByPosition:" + view);
        Logger.d("CardModeBookShelfView", "animateEdit: endValue:" + target);
        // If the card has no laid-out view, no scale is applied; only the selection flag changes,
        // and only when its holder was found.
        if (view != null) {
            if (needAnimate) {
                ViewPropertyObjectAnimator.animate(view)
                        .scales(target)
                        .setDuration(getResources().getInteger(R.integer.bookshelf_animation_duration))
                        .start();
            } else {
                view.setScaleX(target);
                view.setScaleY(target);
            }
        }
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public int getCardModeLastEditPosition() {
        return lastEditPosition;
    }

    public void setCardModeLastEditPosition(int lastEditPosition) {
        this.lastEditPosition = lastEditPosition;
    }

    /**
     * position is a list index, so +1 gives the adapter position. The count and backgrounds are
     * refreshed so background indices match the shorter list.
     */
    public void onItemRemoved(int position) {
        Logger.d("CardModeBookShelfView", "notifyItemRemoved: position:" + position);
        Logger.d("CardModeBookShelfView", "notifyItemRemoved: mCardModeRecyclerAdapter.getItemCount():" + adapter.getItemCount());
        adapter.removeItem(position + 1);
        Logger.d("CardModeBookShelfView", "notifyItemRemoved: mCardModeRecyclerAdapter.getItemCount():" + adapter.getItemCount());
        scrollBar.setItemCount(adapter.getItemCount() - 2);
        refreshBackgrounds();
    }

    /**
     * Reports this view as a page named by TAG. showWithAnimation calls it when the show starts,
     * and hideWithAnimation calls trackPageDisappear when the hide ends.
     */
    public void trackPageAppear() {
        Logger.d("UTRecordApi", "onResumeUT: CardModeBookShelfView ");
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, TAG);
    }


    public void trackPageDisappear() {
        Logger.d("UTRecordApi", "onPauseUT: CardModeBookShelfView");
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }

    private static final String TAG = "CardModeBookShelfView";

    /**
     * Connects the blur engine's cache to the ImageLoader cache. get returns null for a null key
     * or a cache miss; put stores the bitmap under the key's string form.
     */
    private static class BlurCache implements BitmapCache {

        @Override
        public Bitmap get(Object data) {
            Logger.d(TAG, "getCache, data = " + data);
            if (data == null) return null;
            ImageResult imageResult = ImageLoader.getInstance().getCache(data, false);
            return imageResult == null ? null : imageResult.bitmap;
        }

        @Override
        public void put(Object data, Bitmap bitmap) {
            ImageLoader.getInstance().putCache(data.toString(), bitmap);
        }
    }
}
