/*
 * Shows book pages on an on-demand OpenGL surface and turns them with an animated effect chosen by
 * the reader settings. The ReaderModel supplies the current, previous and next page bitmaps. Load
 * and download callbacks copy those bitmaps into the view's own fields, queue texture updates on
 * the GL thread with queueEvent, and post refresh events. Touches go through a
 * ReaderGestureDetector that holds the touch handler, the link, menu and down-intercept listeners,
 * and the active page-turn effect. The flags isAnimate, mTouchCancel, isNextPageLoaded,
 * isPreviousPageLoaded and mNeedInvalidate decide whether a redraw is posted at once or held until
 * the animation ends. Many methods use mReaderModel or mRenderBuffer without a null check, so
 * setReaderModel must run before them.
 */
package com.bravadex.tmreader.reader.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.AndroidVersionUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventDispatcher;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.PageTurningMode;
import com.bravadex.tmreader.reader.ReaderDirection;
import com.bravadex.tmreader.reader.buffer.RenderBuffer;
import com.bravadex.tmreader.reader.buffer.RenderBufferFactory;
import com.bravadex.tmreader.reader.extension.DrawExtension;
import com.bravadex.tmreader.reader.extension.OpenGlViewDrawExtension;
import com.bravadex.tmreader.reader.gesture.InterceptTouchListener;
import com.bravadex.tmreader.reader.gesture.ReaderGestureDetector;
import com.bravadex.tmreader.reader.gesture.SimpleTouchListener;
import com.bravadex.tmreader.reader.gesture.TouchListener;
import com.bravadex.tmreader.reader.model.PageInfo;
import com.bravadex.tmreader.reader.model.PageLink;
import com.bravadex.tmreader.reader.model.PageTurnResult;
import com.bravadex.tmreader.reader.model.ReaderModel;
import com.bravadex.tmreader.reader.model.ReadingMark;
import com.bravadex.tmreader.reader.render.DrawType;
import com.bravadex.tmreader.reader.render.PageRenderData;
import com.bravadex.tmreader.reader.render.ReaderRenderer;
import com.bravadex.tmreader.reader.theme.ThemeStyle;
import com.bravadex.tmreader.reader.util.ReaderUtils;
import com.bravadex.tmreader.reader.view.ClickAction;
import com.bravadex.tmreader.reader.view.PageLayoutHelper;
import com.bravadex.tmreader.reader.view.ReaderView;
import com.bravadex.tmreader.reader.view.gl.CurlRenderer;
import com.bravadex.tmreader.reader.view.gl.effect.OffsetPageTurnEffect;
import com.bravadex.tmreader.reader.view.gl.effect.PageTurnEffect;
import com.bravadex.tmreader.reader.view.gl.effect.PageTurnEffectFactory;
import com.bravadex.tmreader.reader.view.gl.effect.PageTurnEffectHost;
import com.bravadex.tmreader.reader.view.gl.effect.SimulationPageTurnEffect;

/**
 * 基于GLSurfaceView实现阅读视图。
 */
public class GLES20ReadView extends GLSurfaceView implements ReaderTouchHandler.ReaderCallback,
        PageTurnEffectHost, CurlRenderer.CurlRenderListener, ReaderView {

    /**
     * Set when a turn is cancelled or a chapter download starts, and cleared when the download
     * ends or completes. While it is set and no animation runs, downGestureListener intercepts new
     * touches.
     */
    protected boolean mTouchCancel = false;
    private int startPage;
    /**
     * Upper bound on the view width in clampPageIndex. It is loaded from settings in
     * setReaderModel and read again lazily whenever it is not positive.
     */
    private int maxPage;

    /**
     * Both sizes stay -1 until setViewSize runs, and postEvent drops every refresh while either
     * one is not positive.
     */
    private int mViewHeight = -1;
    private int mViewWidth = -1;

    private PageLayoutHelper mPageView;
    protected ReaderRenderer mRenderer;

    /**
     * Written on the GL thread by requestTextureUpdate and setSyncTextureChange, and exposed
     * through isTextureChanged.
     */
    private boolean textureChanged = false;

    private boolean fixedYCoordinate;

    /**
     * The resolved theme background color, which getBgColor falls back to when no custom color is
     * set.
     */
    private int mDefaultBgColor = -1;

    /**
     * Starts as SIMULATION, so the first applyPageTurningMode(SIMULATION) takes the same-mode
     * branch and creates the effect only because it is still null.
     */
    private PageTurningMode mPageTurningMode = PageTurningMode.SIMULATION;
    /**
     * Set from outside through setRefreshPageAfterAnimation and consumed once by finishAnimation.
     */
    private boolean mRefreshAfterAnimation = false;
    /**
     * Set on the GL thread by postEvent when a refresh arrives during an animation, and replayed
     * once by flushPendingInvalidate.
     */
    private boolean mNeedRefresh = false;

    /**
     * The view's snapshot of the model's pages, handed to the effect and renderer through the
     * getters; the load callbacks replace them.
     */
    private Bitmap mPreBitmap;
    private Bitmap mCurrentBitmap;
    private Bitmap mNextBitmap;
    private PageTurnEffect mPageTurnEffect;
    /**
     * Guards onNextPageLoaded and onPreviousPageLoaded so each runs once until the flag is cleared
     * through its setter. tryRedraw also waits on these flags during a turn.
     */
    private boolean isNextPageLoaded = false;
    private boolean isPreviousPageLoaded = false;
    private boolean isAnimate = false;
    /**
     * tryRedraw posts a refresh only while this is true. Load callbacks set it, and it is cleared
     * only through setNeedInvalidate.
     */
    private boolean mNeedInvalidate = true;
    private Context mContext;

    private ReaderBusiness mBusiness;
    private CurlRenderer mRender;
    private RenderBufferFactory mBufferFactory;
    private RenderBuffer mRenderBuffer;
    private ReaderGestureDetector mGestureDetector;
    private TtsTouchListener mTtsListener;
    private ReaderModel mReaderModel;

    /**
     * Posted with queueEvent so requestRender runs on the GL thread after the GL work already
     * queued.
     */
    private Runnable mNotifyRender = new Runnable() {
        @Override
        public void run() {
            requestRender();
        }
    };

    public GLES20ReadView(Context context) {
        this(context, null);
    }

    public GLES20ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the GLSurfaceView is built before the EGL and renderer setup in
        // init.
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistration on detach, so the event subscription lasts
        // only while the view is attached to a window.
        EventDispatcher.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventDispatcher.unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ReaderEvents.MessageInHolder msg) {
        switch (msg.message) {
            case REFRESH_CURRENT_PAGE:
                // The model is copied to a local so that the null check and the call use the same
                // reference.
                final ReaderModel model = mReaderModel;
                if (null != model) {
                    model.refreshCurrentPage();
                }
                break;
            default:
                break;
        }
    }

    private void init(Context context) {
        mContext = context;
        // The view serves as both arguments of the factory; setReaderModel later gives it the
        // model it needs to build buffers.
        mBufferFactory = new RenderBufferFactory(this, this);
        mRender = new CurlRenderer(this);
        mRender.setBufferFactory(mBufferFactory);
        // ES 2 is requested only when the device reports it. setPreserveEGLContextOnPause needs
        // Honeycomb, so older versions skip it and may rebuild the context after a pause.
        if (isGlEs2Supported()) {
            setEGLContextClientVersion(2);
            if (AndroidVersionUtils.isHoneycombOrLater()) {
                setPreserveEGLContextOnPause(true);
            }
        }
        // Picks an RGBA 8888 config with a 16-bit depth buffer and no stencil. GLSurfaceView needs
        // this and the client version set before setRenderer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(mRender);
        // In this mode a frame is drawn only after requestRender, which is why every state change
        // here ends in requestRender, mNotifyRender or postEvent.
        setRenderMode(
                GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new ReaderGestureDetector(context);
        // The page-turn effect is not registered here; applyPageTurningMode adds it once a model
        // and mode are known.
        mGestureDetector.addListener(new ReaderTouchHandler(this));
        mGestureDetector.addListener(linkTapListener);
        mGestureDetector.addListener(menuTapListener);

        mGestureDetector.addListener(downGestureListener);

    }

    /**
     * 按下时根据触摸取消和翻页动画状态决定是否拦截手势。
     */
    private TouchListener downGestureListener = new InterceptTouchListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // The intercept decision is made again on every down event, so a flag left from an
            // earlier gesture does not leak into the next one.
            boolean intercept = shouldIntercept();
            setIntercept(intercept);
            return super.onDown(e);
        }

        private boolean shouldIntercept() {
            // Cancelled and idle means intercept. While animating, intercept only if the effect
            // reports a target. For example, a cancelled touch during an animation with no target
            // returns false.
            boolean isTouchCanceled = isTouchCancelled();
            boolean isAnimating = !isNotAnimating();
            if (isTouchCanceled && !isAnimating) {
                return true;
            }
            boolean result = false;
            if (isAnimating && mPageTurnEffect != null) {
                result = mPageTurnEffect.getInterceptTarget() != null;
            }
            return result;
        }

        @Override
        public int getPriority() {
            return 5;
        }
    };

    /**
     * 打开自定义链接Listener。
     */
    private TouchListener linkTapListener = new SimpleTouchListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Uses the raw tap coordinates; mReaderModel must be set, since this is not
            // null-checked.
            final PageLink link = mReaderModel.findLink(e.getX(), e.getY());
            if (link != null) {
                // A link with an empty target returns false, so the tap stays unconsumed and
                // another listener such as the menu one can handle it.
                if (TextUtils.isEmpty(link.getLink())) {
                    return false;
                }

                if (mBusiness != null) {
                    mBusiness.onLinkClick(link);
                }
                // The tap counts as consumed even when no business object is attached.
                return true;
            }
            return false;
        }

        @Override
        public int getPriority() {
            return 1;
        }
    };

    /**
     * 唤起菜单Listener。
     */
    private TouchListener menuTapListener = new SimpleTouchListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // mViewWidth is -1 until setViewSize runs, so ReaderUtils.isMenuArea receives that
            // value for taps before the first layout.
            if (ReaderUtils.isMenuArea(e.getX(), mViewWidth)) {
                if (mBusiness != null) {
                    mBusiness.onMenuClick();
                }
                // The stats event is recorded whether or not a business object handles the click.
                ReaderStats.onEvent("click_menu");
                return true;
            }
            return false;
        }

        @Override
        public int getPriority() {
            return 3;
        }
    };

    public void addTouchListener(TouchListener listener) {
        mGestureDetector.addListener(listener);
    }

    private boolean isGlEs2Supported() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0. A device reporting 0x30000 (3.0) passes, and 0x10001 (1.1)
        // fails.
        if (cfgInfo.reqGlEsVersion >= 0x20000) {
            return true;
        }
        return false;
    }

    @Override
    public void prepareSimulation() {
        // Only the simulation effect keeps curl state to prepare; other modes do nothing.
        switch (mPageTurningMode) {
            case SIMULATION:
                if (mPageTurnEffect instanceof SimulationPageTurnEffect) {
                    final SimulationPageTurnEffect simEffect = (SimulationPageTurnEffect) mPageTurnEffect;
                    simEffect.prepareCurl();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        // The width is adjusted first, so the buffer, the size fields and the page layout all see
        // the same clamped value.
        width = clampPageIndex(width, height);
        mViewWidth = width;
        mViewHeight = height;

        setBufferSize(width, height);
        // Refreshes the current bitmap before the buffer is rebuilt so the resized buffer draws
        // the model's latest page.
        setCurrentBitmap(mReaderModel.getCurrentBitmap());
        if (mRenderBuffer != null) {
            mRenderBuffer.refresh();
        }
        requestRender();

        // mContext is cast to Activity here without a check. The render is already requested, and
        // only the layout helper update is skipped while the activity is finishing.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (mPageView != null) {
            mPageView.onSizeChanged(this, width, height, 0, 0);
        }
    }

    /**
     * 按阅读设置修正视图宽度，不超过设置的最大值。
     */
    private int clampPageIndex(int width, int height) {
        // Returns the width unchanged when there is no model or settings, when the landscape
        // setting is on, or when the view is taller than it is wide.
        if (mReaderModel == null || mReaderModel.getSettings() == null) {
            return width;
        }

        final ReaderSettings settings = mReaderModel.getSettings();
        if (!settings.isLandscape()) {
            if (width < height) {
                return width;
            }

            // Example: width 1200, height 800, offset -40 and maxPage 1000 give 1160, which is
            // then capped to 1000.
            int measureIndex = settings.getWidthOffset();
            if (measureIndex != 0) {
                width += measureIndex;
            }

            if (maxPage <= 0) {
                maxPage = settings.getMaxViewWidth();
            }
            if (width > maxPage) {
                width = maxPage;
            }
        }
        return width;
    }

    @Override
    public void resetTurnState() {
        // The model is reset and the current bitmap reloaded before the animation is finished, so
        // the deferred refresh in finishAnimation draws the reset page.
        requestRender();
        resetModelState();
        setCurrentBitmap(mReaderModel.getCurrentBitmap());
        // The offset is zeroed on the GL thread because the effect's offset is used while
        // rendering.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mPageTurnEffect instanceof OffsetPageTurnEffect) {
                    ((OffsetPageTurnEffect) mPageTurnEffect).setOffset(0);
                }
            }
        });
        finishAnimation();
    }

    /**
     * isAnimate is cleared before the pending page refresh and the deferred invalidate are queued.
     * The queued runnable reads isAnimate when it runs on the GL thread, so it sees no animation.
     */
    private void finishAnimation() {
        // mTouchCancel is cleared only while the effect still runs. After that, the pending page
        // refresh goes to the UI thread and any deferred invalidate is posted again.
        clearTouchCancelled();
        setAnimate(false);
        LogUtils.d("GLES20ReadView", "--------mAnimate被置为false");
        refreshPageIfNeeded();
        flushPendingInvalidate();
    }

    private void flushPendingInvalidate() {
        if (mNeedRefresh) {
            // The flag is cleared before posting so that a refresh deferred during the animation
            // is replayed once. If the animation is running again, postEvent sets the flag again.
            mNeedRefresh = false;
            postRefreshEvent();
        }
    }

    private boolean isEffectRunning() {
        return mPageTurnEffect != null && mPageTurnEffect.isRunning();
    }

    private void clearTouchCancelled() {
        // A cancel flag set while no effect runs survives this call and is cleared only by the
        // download callbacks.
        if (isEffectRunning() && mTouchCancel) {
            mTouchCancel = false;
        }
    }

    private void refreshPageIfNeeded() {
        if (mRefreshAfterAnimation) {
            mRefreshAfterAnimation = false;
            // The model refresh runs on the UI thread and is skipped if the context is not an
            // Activity or the activity is finishing.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        mReaderModel.refreshCurrentPage();
                    }
                }
            });
        }
    }

    public void setCurrentBitmap(Bitmap mCurrentBitmap) {
        LogUtils.d("GLES20ReadView", "~~~~~~~~setCurrentBitmap");
        this.mCurrentBitmap = mCurrentBitmap;
    }

    private void setNextBitmap(Bitmap mNextBitmap) {
        LogUtils.d("GLES20ReadView", "~~~~~~~~setNextBitmap");
        this.mNextBitmap = mNextBitmap;
    }

    private void setPreBitmap(Bitmap preBitmap) {
        LogUtils.d("GLES20ReadView", "~~~~~~~~setPreBitmap");
        this.mPreBitmap = preBitmap;
    }

    @Override
    public PageTurningMode getPageTurningMode() {
        return mPageTurningMode;
    }

    @Override
    public void setBusiness(ReaderBusiness business) {
        mBusiness = business;
    }

    @Override
    public void setReaderModel(ReaderModel model) {
        // The factory must receive the model before applyPageTurningMode builds a buffer from it.
        // applyTheme runs last because it reads the model's theme and needs the effect in place.
        mReaderModel = model;
        mBufferFactory.setReaderModel(mReaderModel);
        mPageView = new PageLayoutHelper(mContext, mReaderModel);
        mRenderer = mReaderModel.getRenderer();

        // The stored settings value is turned into a mode, which builds the effect, the render
        // buffer and its touch listener.
        applyPageTurningMode(PageTurningMode.getPageTurningMode(mReaderModel.getSettings().getPageTurnMode()));

        startPage = mReaderModel.getSettings().getMinViewWidth();
        // Seeds the width cap used by clampPageIndex.
        maxPage = mReaderModel.getSettings().getMaxViewWidth();

        applyTheme();
    }

    @Override
    public ReaderModel getReaderModel() {
        return mReaderModel;
    }

    @Override
    public void onCurrentPageLoaded(final ReaderDirection direction) {
        // Skips loads that arrive while the settings orientation differs from the device
        // orientation, so nothing is drawn at the wrong size.
        if (mReaderModel.getSettings().isLandscape() != ReaderUtils.isLandscape(mContext)) {
            return;
        }
        // While an effect runs, only the bitmaps and mNeedInvalidate are updated, so the running
        // animation is not reset and no event is posted.
        final boolean effectRunning = isEffectRunning();
        if (!effectRunning && mPageTurnEffect != null) {
            mPageTurnEffect.reset();
        }
        LogUtils.d("GLES20ReadView", "修改mNextBitmap和mCurrentBitmap的值------onCurrentPageLoaded");
        setCurrentBitmap(mReaderModel.getCurrentBitmap());
        setNextBitmap(mReaderModel.getNextBitmap());
        if (!effectRunning) {
            if (mPageTurnEffect instanceof SimulationPageTurnEffect) {
                final SimulationPageTurnEffect simEffect = (SimulationPageTurnEffect) mPageTurnEffect;
                simEffect.resetCurl();
            }
            setAnimate(false);
            // A CURRENT load reports ON_CURRENT_PAGE_LOADED and any other direction reports
            // ON_PAGE_CHANGED. Both go through postEvent, so they are dropped before the first
            // layout and deferred during an animation.
            if (direction == ReaderDirection.CURRENT) {
                postEvent(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_CURRENT_PAGE_LOADED));
            } else {
                postEvent(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_PAGE_CHANGED));
            }
        }
        mNeedInvalidate = true;
    }

    private void refreshNoEffectPage() {
        // Only the no-effect mode redraws here, since it has no animation that would show the new
        // page.
        if (mPageTurningMode == PageTurningMode.NOEFFECT) {
            resetModelState();
            mCurrentBitmap = mReaderModel.getCurrentBitmap();
            requestRender();
        }
    }

    @Override
    public void onNextPageLoaded(boolean isWhole) {
        LogUtils.d("GLES20ReadView", "onNextPageLoaded isNextPageLoaded:" + isNextPageLoaded);
        // When isWhole is true the method returns before the flag is set, so a later partial load
        // can still run this path.
        if (isNextPageLoaded) {
            return;
        }
        if (isWhole) {
            return;
        } else {
            LogUtils.d("GLES20ReadView", "修改mNextBitmap和mCurrentBitmap的值------onNextPageLoaded:nextbitmap:" + mReaderModel.getNextBitmap()
                    + " curpage:" + mReaderModel.getCurrentBitmap());
            setNextBitmap(mReaderModel.getNextBitmap());
            setCurrentBitmap(mReaderModel.getCurrentBitmap());
        }

        mNeedInvalidate = true;
        refreshNoEffectPage();
        if (mPageTurnEffect != null) {
            mPageTurnEffect.setLoading(false);
        }
        // The texture update is queued before the flag is set, so the GL thread picks up the new
        // bitmaps before the effect is told the page has loaded.
        requestTextureUpdate();
        setNextPageLoaded(true);
        finishPageLoad();
        // Posted directly, not through postEvent, so it is delivered even before layout and during
        // an animation.
        EventDispatcher.post(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_PAGE_CHANGED));
    }

    private void requestTextureUpdate() {
        // On the GL thread the texture flag is set first, then the renderer reloads its texture
        // from the current bitmaps.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setTextureChange(true);
                mRender.updateTexture();
            }
        });
    }

    private void finishPageLoad() {
        if (mPageTurnEffect != null) {
            mPageTurnEffect.onPageLoaded();
            // Statistics are reported only when an effect exists, once per finished load.
            reportPageStatistics();
        }
    }

    public void setSyncTextureChange(boolean textureChange) {
        // The flag is written on the GL thread so it stays in order with texture work already
        // queued there.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                setTextureChange(textureChange);
            }
        });
    }

    /**
     * 开启或关闭tts触摸监听。
     */
    public void setTtsTouchEnable(boolean enable) {
        if (enable) {
            // The same listener instance is kept so that disabling later removes the object that
            // was added.
            if (mTtsListener == null) {
                mTtsListener = new TtsTouchListener();
            }
            mGestureDetector.addListener(mTtsListener);
        } else {
            if (mTtsListener != null) {
                mGestureDetector.removeListener(mTtsListener);
            }
        }
    }

    @Override
    public void onPreviousPageLoaded(boolean isWhole) {
        LogUtils.d("GLES20ReadView", "onPreviousPageLoaded isPreviousPageLoaded:" + isPreviousPageLoaded);
        // Unlike onNextPageLoaded, there is no isWhole check: the flag is set first and the
        // previous and current bitmaps are always refreshed.
        if (isPreviousPageLoaded) {
            return;
        }
        LogUtils.d("GLES20ReadView", "修改mPreBitmap和mCurrentBitmap的值------onPreviousPageLoaded");
        setPreviousPageLoaded(true);
        setPreBitmap(mReaderModel.getPreBitmap());
        setCurrentBitmap(mReaderModel.getCurrentBitmap());

        requestTextureUpdate();
        refreshNoEffectPage();
        mNeedInvalidate = true;

        if (mPageTurnEffect != null) {
            mPageTurnEffect.setLoading(false);
        }
        finishPageLoad();
        EventDispatcher.post(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_PAGE_CHANGED));
    }

    @Override
    public void setNeedInvalidate(boolean needInvalidate) {
        this.mNeedInvalidate = needInvalidate;
    }

    @Override
    public boolean canTurnForward(float x, float y) {
        // Returns false until setReaderModel has supplied a renderer.
        return mRenderer != null && mRenderer.canTurnForward(x, y);
    }

    @Override
    public boolean canTurnBackward(float x, float y) {
        return mRenderer != null && mRenderer.canTurnBackward(x, y);
    }

    @Override
    public void onLinkTapped(String url) {
        if (mBusiness != null) {
            mBusiness.openLink(url);
        }
    }

    @Override
    public void notifyBusiness() {
        if (mBusiness != null) {
            mBusiness.onBusinessNotify();
        }
    }

    @Override
    public void drawCurrentBitmap(boolean right) {
        drawBitmap(getCurrentBitmap(), right);
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap;
    }

    @Override
    public Bitmap getPreBitmap() {
        return mPreBitmap;
    }

    @Override
    public void onTurnStart() {
        if (mBusiness != null) {
            mBusiness.onTurnStart();
        }
    }

    @Override
    public void onTurnEnd() {
        if (mBusiness != null) {
            mBusiness.onTurnEnd();
        }
    }

    @Override
    public void onChapterBoundary() {
        if (mBusiness != null) {
            mBusiness.onChapterBoundary();
        }
    }

    @Override
    public void notifyPageInfo(PageInfo pageInfo) {
        if (mBusiness != null) {
            mBusiness.onPageInfo(pageInfo);
        }
    }

    @Override
    public void applyTheme() {
        // The theme gives a color resource, which ContextCompat resolves. The renderer then
        // receives getBgColor, so a custom color still wins over the theme color.
        mDefaultBgColor = ContextCompat.getColor(mContext,
                mReaderModel.getSettings().getTheme().getBgColor());
        mRender.setBgColor(getBgColor());
        LogUtils.d("GLES20ReadView", "刷新当前页面后将方向置为初始值CURL_NONE");
        if (mPageTurnEffect instanceof SimulationPageTurnEffect) {
            final SimulationPageTurnEffect simEffect = (SimulationPageTurnEffect) mPageTurnEffect;
            simEffect.resetCurlDirection();
        }
        // Posts a plain refresh so the new background shows; it is dropped if the size is not
        // known yet.
        postRefreshEvent();
    }

    @Override
    public void setRenderSettings(ThemeStyle style) {
        mRenderer.setRenderSettings(style);
    }

    @Override
    public int getViewMode() {
        return 1;
    }

    @Override
    public void onTouchCancelled() {
        LogUtils.d("GLES20ReadView", "mTouchCancel = true");
        // When a turn toward the next page is cancelled, the next page bitmap is loaded; toward
        // the previous page, the PREV_CHAPTER bitmap is loaded. With no effect, or neither
        // direction, only the common steps below run.
        mTouchCancel = true;
        if (mPageTurnEffect != null && mPageTurnEffect.isTurningNext()) {
            setCurrentBitmap(mReaderModel.getCurrentBitmap());
            final Bitmap next = mReaderModel.loadBitmap(ReaderDirection.NEXT_PAGE);
            setNextBitmap(next);
            LogUtils.d("GLES20ReadView", "----无缓存的情况下开始加载下一章-----");
        } else if (mPageTurnEffect != null && mPageTurnEffect.isTurningPrev()) {
            LogUtils.d("GLES20ReadView", "----无缓存的情况下开始加载上一章-----");
            setCurrentBitmap(mReaderModel.getCurrentBitmap());
            final Bitmap pre = mReaderModel.loadBitmap(ReaderDirection.PREV_CHAPTER);
            setPreBitmap(pre);
        }

        // The same finishing steps as a page load run here: loading ends, the texture update is
        // queued, no-effect mode redraws, and stats are reported.
        if (mPageTurnEffect != null) {
            mPageTurnEffect.setLoading(false);
        }
        requestTextureUpdate();
        refreshNoEffectPage();
        finishPageLoad();
        mNeedInvalidate = true;
        EventDispatcher.post(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_CHAPTER_DOWNLOAD_START));
    }

    /**
     * 当分章下载完成事件通知。
     */
    @Override
    public void onDownloadComplete() {
        // Only the direction being turned is marked loaded. If neither is, only the current bitmap
        // and texture flag are refreshed.
        boolean isWhole = mPageTurnEffect != null && mPageTurnEffect.isTurningNext();
        boolean isPre = mPageTurnEffect != null && mPageTurnEffect.isTurningPrev();
        if (isWhole) {
            setNextPageLoaded(true);
            setNextBitmap(mReaderModel.getNextBitmap());
        } else if (isPre) {
            setPreviousPageLoaded(true);
            setPreBitmap(mReaderModel.getPreBitmap());
        }
        // The model is reset only when the turn was cancelled and no animation runs. This check
        // reads mTouchCancel before it is cleared below.
        if (mTouchCancel && !isAnimate) {
            resetModelState();
            LogUtils.d("GLES20ReadView", "isWhole && !mAnimate    -------    DIRECTION_LAST  reset");
        }

        setSyncTextureChange(true);
        setCurrentBitmap(mReaderModel.getCurrentBitmap());
        if (mPageTurnEffect instanceof SimulationPageTurnEffect) {
            final SimulationPageTurnEffect simEffect = (SimulationPageTurnEffect) mPageTurnEffect;
            simEffect.onChapterLoaded();
        }

        mNeedInvalidate = true;

        LogUtils.d("GLES20ReadView", "mTouchCancel = FALSE");
        mTouchCancel = false;

        postEvent(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_CHAPTER_DOWNLOAD_END));
    }

    /**
     * 当分章下载开始事件通知。
     */
    @Override
    public void onDownloadStart() {
        LogUtils.d("GLES20ReadView", "mTouchCancel = true");
        mTouchCancel = true;
        if (mPageTurnEffect != null) {
            mPageTurnEffect.reset();
        }
        setCurrentBitmap(mReaderModel.loadBitmap(ReaderDirection.CURRENT));
        postEvent(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_CHAPTER_DOWNLOAD_START));
        LogUtils.d("GLES20ReadView", "requestRender----****--------------------18");
    }

    /**
     * 当分章下载结束事件通知。
     */
    @Override
    public void onDownloadEnd() {
        setCurrentBitmap(mReaderModel.getCurrentBitmap());
        LogUtils.d("GLES20ReadView", "mTouchCancel = FALSE");
        mTouchCancel = false;
        // While an effect still runs, the end event and render are skipped. Only the current
        // bitmap and the cleared cancel flag change.
        if (!isEffectRunning()) {
            if (mPageTurnEffect != null) {
                mPageTurnEffect.reset();
            }

            postEvent(ReaderEvents.wrapOut(ReaderEvents.MessageOut.ON_CHAPTER_DOWNLOAD_END));
            queueEvent(mNotifyRender);
            LogUtils.d("GLES20ReadView", "requestRender------------------------19");
        }
    }

    @Override
    public void tryRedraw() {
        // Posts only when the effect is not scrolling, no animation runs, mNeedInvalidate is set,
        // and the page being turned to has loaded. For example, turning next with isNextPageLoaded
        // false posts nothing; with no effect only !isAnimate and mNeedInvalidate matter.
        boolean needRefresh = !((mPageTurnEffect != null) && mPageTurnEffect.isScrolling());
        needRefresh = needRefresh && !isAnimate
                && mNeedInvalidate
                && (!(mPageTurnEffect != null && mPageTurnEffect.isTurningNext()) || isNextPageLoaded)
                && ((mPageTurnEffect != null && mPageTurnEffect.isTurningPrev()) ? isPreviousPageLoaded : true);

        if (needRefresh) {
            postRefreshEvent();
        }
    }

    /**
     * 默认的刷新事件。
     */
    private void postRefreshEvent() {
        // A null event means refresh and render without dispatching any event.
        postEvent((ReaderEvents.MessageOutHolder) null);
    }

    /**
     * 通知渲染线程刷新界面。
     */
    private void postEvent(final ReaderEvents.MessageOutHolder event) {
        // 视图尺寸未确定时不刷新
        boolean needGuard = mViewHeight <= 0 || mViewWidth <= 0;
        if (needGuard) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The animation state is checked again on the GL thread. If animating, the refresh
                // is deferred through mNeedRefresh and this event is not dispatched.
                if (!isNotAnimating()) {
                    mNeedRefresh = true;
                    return;
                }
                // The render is requested only when a buffer exists, but the event is dispatched
                // either way.
                if (mRenderBuffer != null) {
                    mRenderBuffer.refresh();
                    requestRender();
                }
                if (event != null) {
                    EventDispatcher.post(event);
                }
            }
        });
    }

    @Override
    public void drawPageBitmap() {
        if (mRenderer != null) {
            // Pushes the model's current bitmap into the renderer and lets tryRedraw decide
            // whether to refresh now.
            final Bitmap bitmap = mReaderModel.getCurrentBitmap();
            if (bitmap != null) {
                mRenderer.updatePageBitmap(bitmap);
                tryRedraw();
            }
        }
    }

    @Override
    public void setStatusBarOffset(boolean hide) {
        // Assumes RelativeLayout params from the parent. Hiding the status bar shifts the view up
        // by the bar's height with a negative top margin.
        if (hide) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.topMargin = -ReaderUtils.getStatusBarHeight();
            setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            params.topMargin = 0;
            setLayoutParams(params);
        }
    }

    @Override
    public boolean isTouchCancelled() {
        return mTouchCancel;
    }

    @Override
    public ReaderBusiness getReaderBusiness() {
        return mBusiness;
    }

    public void drawBitmap(final Bitmap bitmap, final boolean left) {
        // Render data is built on the calling thread, then the draw runs on the GL thread. The
        // refresh from postRefreshEvent is queued after it, so it sees the drawn bitmap.
        final PageRenderData data = mRenderer
                .createRenderData(mRenderer.getCurrentPage());

        queueRunnable(new Runnable() {
            @Override
            public void run() {
                mRenderer.drawBitmap(bitmap, left, data);
            }
        });
        postRefreshEvent();
    }

    @Override
    public void requestRenderLater() {
        queueEvent(mNotifyRender);
    }

    @Override
    public void setBufferSize(int width, int height) {
        if (mRenderBuffer != null) {
            mRenderBuffer.setSize(width, height);
        }
    }

    @Override
    public void setPortraitOrientation(boolean b) {
        if (mContext instanceof Activity) {
            Activity activity = ((Activity) mContext);
            if (b) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        if (mBusiness != null) {
            mBusiness.onOrientationChanged(b);
        }
    }

    @Override
    public PageTurnResult turnPage(boolean reverse) {
        // A programmatic turn is ignored while a touch gesture is in progress.
        if (mGestureDetector.isHandlingTouch()) {
            return PageTurnResult.NONE;
        }

        if (reverse) {
            // Turning back from the first page tells the business layer about the chapter boundary
            // instead of animating.
            if (mReaderModel.isAtFirstPage()) {
                if (mBusiness != null) {
                    mBusiness.onChapterBoundary();
                }
                return PageTurnResult.NONE;
            }
        }

        if (mPageTurnEffect != null) {
            // The selection is cleared before the effect handles the click.
            mReaderModel.setSelection(null);
            return mPageTurnEffect.onClick(reverse ? ClickAction.PREV_PAGE : ClickAction.NEXT_PAGE);
        }
        return PageTurnResult.NONE;
    }

    @Override
    public void setAnimate(boolean animate) {
        this.isAnimate = animate;
        LogUtils.d("GLES20ReadView", "设置mAnimate的值为：" + isAnimate);
    }

    @Override
    public boolean isNextPageLoaded() {
        return isNextPageLoaded;
    }

    @Override
    public boolean isPreviousPageLoaded() {
        return isPreviousPageLoaded;
    }

    @Override
    public void queueRunnable(Runnable runnable) {
        if (null != runnable) {
            queueEvent(runnable);
        }
    }

    @Override
    public boolean isNotAnimating() {
        return !isAnimate;
    }

    @Override
    public void setRefreshPageAfterAnimation(boolean mRefreshAfterAnimation) {
        this.mRefreshAfterAnimation = mRefreshAfterAnimation;
    }

    @Override
    public void resetModelState() {
        mReaderModel.reset();
    }

    @Override
    public int getGLShadowColor() {
        int color = 0x666666;
        // Reads night mode from the global settings instance, not from the model's settings.
        boolean nightMode = ReaderSettings.getInstance(mContext).isNightMode();
        if (nightMode) {
            color = 0x111111;
        }
        return color;
    }

    @Override
    public int getBgColor() {
        ReaderSettings settings = mReaderModel.getSettings();
        // A custom color of 0 means unset, so the theme color from applyTheme is used.
        int color = settings.getCustomBgColor();
        return color != 0 ? color : mDefaultBgColor;
    }

    @Override
    public void setNextPageLoaded(boolean isNextPageLoaded) {
        LogUtils.d("GLES20ReadView", "setNextPageLoaded isNextPageLoaded:" + isNextPageLoaded);
        this.isNextPageLoaded = isNextPageLoaded;
    }

    @Override
    public void setPreviousPageLoaded(boolean isPreviousPageLoaded) {
        LogUtils.d("GLES20ReadView", "~~~~~~~~setPreviousPageLoaded isPreviousPageLoaded" + isPreviousPageLoaded);
        this.isPreviousPageLoaded = isPreviousPageLoaded;
    }

    @Override
    public Bitmap getNextBitmap() {
        return mNextBitmap;
    }

    @Override
    public CurlRenderer getCurlRender() {
        return mRender;
    }

    @Override
    public void refreshCurrentBitmap() {
        setCurrentBitmap(mReaderModel.getCurrentBitmap());
    }

    @Override
    public void setFixdYcoordinate(boolean fixdYcoordinate) {
        this.fixedYCoordinate = fixdYcoordinate;
    }

    @Override
    public void clearFixedYAndFinish() {
        this.fixedYCoordinate = false;
        finishAnimation();
    }

    @Override
    public boolean isSingleTouchOnly() {
        return true;
    }

    @Override
    public void setTextureChange(boolean textureChange) {
        this.textureChanged = textureChange;
    }

    @Override
    public boolean isTextureChanged() {
        return textureChanged;
    }

    @Override
    public int getDirection() {
        // Returns -1 when there is no effect.
        return mPageTurnEffect != null ? mPageTurnEffect.getDirection() : -1;
    }

    /**
     * 设置临时的翻页模式
     */
    @Override
    public void setTempPageTurnMode(PageTurningMode pageTurnMode) {
        // 已经是当前模式，则不做操作
        if (mRenderBuffer.getPageTurningMode() == pageTurnMode) {
            return;
        }
        applyPageTurningMode(pageTurnMode);

        // After switching, the theme is applied again and the current page is reloaded so the new
        // buffer gets content.
        applyTheme();
        mReaderModel.loadPage(ReaderDirection.CURRENT, true);
    }

    private void applyPageTurningMode(PageTurningMode mode) {
        if (mRenderBuffer != null) {
            // The old buffer and the old effect's touch listener are removed before the new ones
            // are wired in.
            mRenderBuffer.release();
        }
        mGestureDetector.removeListener(mPageTurnEffect);

        // The effect is rebuilt only on a real mode change or when none exists, but a fresh buffer
        // is created on every call.
        if (mPageTurningMode != mode) {
            mPageTurningMode = mode;
            mPageTurnEffect = PageTurnEffectFactory.create(mContext, this, mode);
        } else {
            if (null == mPageTurnEffect) {
                mPageTurnEffect = PageTurnEffectFactory.create(mContext, this, mode);
            }
        }
        mRenderBuffer = mBufferFactory.createBuffer(mode);
        // Wiring order: the buffer gets the effect before initData, the effect and renderer get
        // the initialized buffer, and the effect starts receiving touches last.
        mRenderBuffer.setPageTurnEffect(mPageTurnEffect);
        mRenderBuffer.initData();

        mPageTurnEffect.setRenderBuffer(mRenderBuffer);
        mRender.setRenderBuffer(mRenderBuffer);
        mGestureDetector.addListener(mPageTurnEffect);
    }

    /**
     * 恢复到设置中的翻页方式
     */
    @Override
    public void restorePageTurnMode() {
        // Reads the saved mode from settings and reuses the temporary-mode path, so it does
        // nothing if that mode is already active.
        setTempPageTurnMode(PageTurningMode.getPageTurningMode(mReaderModel.getSettings().getPageTurnMode()));
    }

    @Override
    public int[] getOffsetInScreen() {
        int[] outputs = new int[2];
        // Fills the array with the view's x and y position on the screen.
        getLocationOnScreen(outputs);
        return outputs;
    }

    @Override
    public void notifyReaderAction() {
        if (null != mBusiness) {
            mBusiness.onReaderAction();
        }
    }

    private void reportPageStatistics() {
        if (mRenderer == null || mRenderer.getCurrentPage() == null) {
            return;
        }
        DrawType drawType = mRenderer.getCurrentPage().getDrawType();
        // Normal pages report the length of the reading mark's content, pay pages report 0 with
        // the flag set, and other types report 0 with the flag clear.
        if (drawType == DrawType.DRAW_PAGE_TYPE) {
            int len = 0;
            if (mReaderModel != null) {
                ReadingMark readingMark = mReaderModel.getReadingMark();
                if (readingMark != null && readingMark.getContent() != null) {
                    len = readingMark.getContent().length();
                }
            }
            ReaderStats.onPageShown(len, false);
        } else if (drawType == DrawType.DRAW_PAY_PAGE_TYPE) {
            ReaderStats.onPageShown(0, true);
        } else {
            ReaderStats.onPageShown(0, false);
        }
    }

    public boolean dispatchTouch(MotionEvent event) {
        // Every touch goes through the gesture detector, which passes it to the registered
        // listeners.
        return mGestureDetector.dispatchTouchEvent(event);
    }

    @Override
    public boolean isOffscreenDisabled() {
        return false;
    }

    @Override
    public void setDrawExtension(DrawExtension param) {
        // Any other extension type, null included, throws, because the renderer accepts only the
        // OpenGL extension.
        if (!(param instanceof OpenGlViewDrawExtension)) {
            throw new RuntimeException("GLES20ReadView need OpenGlViewDrawExtension instance");
        }
        mRender.setDrawExtension((OpenGlViewDrawExtension) param);
    }

    @Override
    public void onAttachNoop() {

    }

    @Override
    public void onReleaseNoop() {

    }

    @Override
    public void onDetachNoop() {

    }

}
