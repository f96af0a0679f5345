/*
 * Shows book pages on a GLSurfaceView and animates page turns with OpenGL ES in one of four modes:
 * SIMULATION (page curl), SMOOTH, FADEIN and NOEFFECT. Touches go to a mode-specific turn handler
 * that TurnHandlerFactory builds. Reader-model callbacks such as onCurrentPageLoaded,
 * onNextPageLoaded and onPreviousPageLoaded swap the current, next and previous bitmaps, then
 * queue texture work onto the GL thread through queueEvent. Flags shared across calls (animate,
 * touchCancel, the two page-loaded flags, textureChange and updatePending) decide when a render
 * may run. An update that arrives mid-animation is parked and replayed once the turn ends.
 * setReaderModel must run before any method that reads the model or its settings.
 */
package com.melnetro.android.reader.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bravadex.android.utils.DeviceUtils;
import com.bravadex.android.utils.Logger;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.core.stats.AppLogger;
import com.melnetro.android.reader.PageTurningMode;
import com.melnetro.android.reader.ReaderDirection;
import com.melnetro.android.reader.model.BookInfo;
import com.melnetro.android.reader.model.ReaderModel;
import com.melnetro.android.reader.model.ReaderPageInfo;
import com.melnetro.android.reader.model.ReaderTheme;
import com.melnetro.android.reader.render.DrawType;
import com.melnetro.android.reader.render.PageRenderer;
import com.melnetro.android.reader.render.RenderPage;
import com.melnetro.android.reader.util.ScreenUtils;
import com.melnetro.android.reader.view.ClickAction;
import com.melnetro.android.reader.view.IReaderView;
import com.melnetro.android.reader.view.PageOverlay;
import com.melnetro.android.reader.view.gl.CurlPage;
import com.melnetro.android.reader.view.gl.CurlRenderer;
import com.melnetro.android.reader.view.gl.GLInterpolationHelper;
import com.melnetro.android.reader.view.gl.PageCurl;
import com.melnetro.android.reader.view.gl.handler.IReaderViewState;
import com.melnetro.android.reader.view.gl.handler.PageTurnHandler;
import com.melnetro.android.reader.view.gl.handler.SimulationHandler;
import com.melnetro.android.reader.view.gl.handler.SlideTurnHandler;
import com.melnetro.android.reader.view.gl.handler.TurnHandlerFactory;
import com.melnetro.android.reader.view.gl.interpolator.FadeInInterpolator;
import com.melnetro.android.reader.view.gl.interpolator.SmoothInterpolator;
import com.melnetro.android.reader.view.gl.model.GLFadeInOutModel;
import com.melnetro.android.reader.view.gl.model.GLModel;
import com.melnetro.android.reader.view.gl.model.GLNoEffectModel;
import com.melnetro.android.reader.view.gl.model.GLSmoothModel;

import java.nio.FloatBuffer;

/**
 * OpenGL ES实现的阅读器的View。
 */
public class GLES20ReadView extends GLSurfaceView implements View.OnTouchListener, IReaderView, IReaderViewState,
        CurlRenderer.Observer, GLInterpolationHelper.Callback {

    /**
     * Context from the constructor. It is used for system services and resources and, when it is
     * an Activity, for orientation requests and isFinishing checks.
     */
    private Context mContext;

    /**
     * Scaled touch slop taken once from ViewConfiguration and handed to turn handlers through
     * getTouchSlop.
     */
    private int touchSlop;

    /**
     * Supplies every page bitmap and the settings; it stays null until setReaderModel runs.
     */
    private ReaderModel readerModel;
    /**
     * Optional listener; each forwarding callback below skips the call while this is null.
     */
    private ReaderBusiness readerBusiness;

    /**
     * Taken from the model in setReaderModel, so the hit-test and stats methods guard against it
     * being null before that.
     */
    protected PageRenderer pageRenderer;
    /**
     * Built in setReaderModel and told about size changes in onSizeChanged.
     */
    private PageOverlay pageOverlay;
    private CurlRenderer curlRender;
    /**
     * Set by onTouchCancel and onTouchCancelReset, and cleared by onTouchEnd, onTouchUp and
     * resetTouchCancel; onTouchEnd reads it to choose its cancel-recovery path.
     */
    protected boolean touchCancel = false;

    /**
     * Curl meshes for SIMULATION mode. updateCurlBitmap retextures rightPageCurl and adds it back
     * to the renderer; leftPageCurl draws its texture flipped.
     */
    private PageCurl pageCurl, leftPageCurl, rightPageCurl;
    /**
     * One geometry model for each non-curl mode; setPageTurningMode prepares the model of the new
     * mode and releases the model of the old one.
     */
    private GLSmoothModel glSmoothModel;
    private GLFadeInOutModel glFadeInOutModel;
    private GLNoEffectModel glNoEffectModel;

    /**
     * Mode-specific touch and turn logic. It stays null until setReaderModel sets the mode;
     * instanceof checks pick the calls that only the simulation or slide handler offers.
     */
    private PageTurnHandler curlHandler;

    /**
     * Both stay -1 until onSizeChanged; queueRenderUpdate queues nothing while either is not
     * positive.
     */
    private int viewHeight = -1, viewWidth = -1;
    /**
     * The renderer reads this through isTextureChange. It is mostly written from runnables queued
     * on the GL thread, so writes stay in order with rendering.
     */
    private boolean textureChange = false;//是否改变文理

    /**
     * Theme background resolved in onSettingsChanged; getBgColor uses it when no custom color is
     * set.
     */
    private int bgColorDefault = Color.WHITE;

    /**
     * Starts as SIMULATION, so the first setPageTurningMode(SIMULATION) only creates the handler
     * and skips the model prepare and release steps.
     */
    private PageTurningMode pageTurningMode = PageTurningMode.SIMULATION;


    private GLInterpolationHelper glInterpolationHelper;//插值器控制器

    //flag
    private boolean fixedYCoordinate;
    /**
     * When set, the next resetAfterTurn posts a single readerModel.refreshPage to the UI thread
     * and clears the flag.
     */
    private boolean refreshAfterAnimation = false;
    /**
     * Set on the GL thread when queueRenderUpdate finds the view animating; applyPendingUpdate
     * consumes it after the turn ends.
     */
    private boolean updatePending = false; //渲染线程非空闲时挂起的页面更新
    /**
     * Once true, onNextPageLoaded returns at once. requestRenderIfIdle also needs it when the
     * handler is turning forward. This class sets it true in onNextPageLoaded and onTouchEnd; the
     * public setter is the only way it changes otherwise.
     */
    private boolean nextPageLoaded = false;
    /**
     * Mirror of nextPageLoaded for backward turns, used by onPreviousPageLoaded, onTouchEnd and
     * requestRenderIfIdle.
     */
    private boolean previousPageLoaded = false;
    /**
     * isIdle is simply the negation of this flag; resetAfterTurn clears it.
     */
    private boolean animate = false;
    /**
     * One of the gates in requestRenderIfIdle. Page loads and touch ends set it true; only
     * setNeedInvalidate clears it.
     */
    private boolean needInvalidate = true;//是否需要刷新页面

    //buffer
    private FloatBuffer shadowBuffer;
    /**
     * Vertex data for FADEIN and NOEFFECT. updateViewSize and prepareCurlTurn rebuild them; the
     * renderer reads them through the getters.
     */
    private FloatBuffer fadeInOutBuffer;
    private FloatBuffer noEffectBuffer;

    //Runnable
    private Runnable renderRunnable = new Runnable() {

        // Queuing this instead of calling requestRender directly puts the render request behind
        // any events already queued on the GL thread.
        @Override
        public void run() {
            requestRender();
        }
    };

    //Bitmap
    private Bitmap currentBitmap;
    /**
     * Bitmap of the page after the current one. queueRenderUpdate shows it when the simulation
     * handler curls right.
     */
    private Bitmap nextBitmap;
    /**
     * Bitmap of the page before the current one, shown when the simulation handler curls left.
     */
    private Bitmap preBitmap;

    //Scroller
    private Scroller fadeInScroller;//渐进渐出模式的处理
    /**
     * Both scrollers are created lazily in getScroller and then reused for as long as the view
     * lives.
     */
    private Scroller smoothScroller; //平铺模式的处理


    //height
    private int refHeight, bitmapHeight;//最小的屏幕高度和补充后的bitmap高度


    /**
     * Both constructors end in init, so the GL surface, renderer and meshes exist before any model
     * is attached.
     */
    public GLES20ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GLES20ReadView(Context context) {
        this(context, null);
    }


    /**
     * GLSurfaceView needs the EGL version and config chooser set before setRenderer, and
     * setRenderMode only after it, so this order must hold.
     */
    private void init(Context context) {
        mContext = context;
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        curlRender = new CurlRenderer(this);

        // Without GLES 2 support the client version is left at the GLSurfaceView default.
        if (isGles2Supported()) {
            setEGLContextClientVersion(2);
            // EGL context preservation on pause is only asked for where DeviceUtils reports
            // support for it.
            if (DeviceUtils.supportsPreserveEglContext()) {
                setPreserveEGLContextOnPause(true);
            }
        }

        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(curlRender);
        // Frames are drawn only on requestRender, which is why every state change below ends in a
        // render request.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        setOnTouchListener(this);

        // The three curls are built the same way; only the texture flip differs, with left flipped
        // and right not.
        leftPageCurl = new PageCurl(36);
        rightPageCurl = new PageCurl(36);
        pageCurl = new PageCurl(36);
        leftPageCurl.setFlipTexture(true);
        rightPageCurl.setFlipTexture(false);

        glSmoothModel = new GLSmoothModel();
        glFadeInOutModel = new GLFadeInOutModel();
        glNoEffectModel = new GLNoEffectModel();
        // The helper gets this view as both arguments, serving as view and as callback.
        glInterpolationHelper = new GLInterpolationHelper(this, this);
    }


    /**
     * 是否支持Gles2
     */
    private boolean isGles2Supported() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is ES 2.0. A
        // device reporting 0x30000 for ES 3.0 also passes.
        return configInfo.reqGlEsVersion >= 0x20000;
    }


    @Override
    public void prepareCurlTurn() {
        switch (pageTurningMode) {
            case SIMULATION:
                if (curlHandler instanceof SimulationHandler) {
                    ((SimulationHandler) curlHandler).prepareCurl();
                }
                break;
            case SMOOTH:
                // Shadow ratio is the middle line as a fraction of view width. For example,
                // middleX 540 on a 1080-wide view gives 0.5, and the shadow buffer is built from
                // that ratio.
                float shadowRatio = glSmoothModel.getMiddleX() / viewWidth;
                glSmoothModel.setShadowRatio(shadowRatio);
                shadowBuffer = glSmoothModel.createShadowBuffer(viewWidth, shadowRatio);
                break;
            case FADEIN:
                fadeInOutBuffer = glFadeInOutModel.createBuffer(false);
                break;
            case NOEFFECT:
                noEffectBuffer = glNoEffectModel.createBuffer(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        width = adjustBitmapWidth(width, height);//处理bitmap的宽度

        viewWidth = width;
        viewHeight = height;

        updateViewSize(width, height);
        // Dereferences readerModel, so setReaderModel must have run before the first size change.
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        if (pageTurningMode == PageTurningMode.SIMULATION) {
            // This retextures the curl on the calling thread, not through queueEvent as
            // queueRenderUpdate does.
            updateCurlBitmap(currentBitmap);
        } else if (pageTurningMode == PageTurningMode.SMOOTH || pageTurningMode == PageTurningMode.FADEIN || pageTurningMode == PageTurningMode.NOEFFECT) {
            setTextureChange(true);
        }
        requestRender();

        // The overlay is resized only while the hosting Activity is not finishing.
        if (!((Activity) mContext).isFinishing()) {
            if (pageOverlay != null) {
                pageOverlay.onSizeChanged(this, width, height, 0, 0);
            }
        }
    }

    /**
     * 将保存在Model中的Bitmap传递给Curl对象
     */
    private void updateCurlBitmap(Bitmap bitmap) {
        curlRender.removePageCurl(rightPageCurl);
        applyBitmap(rightPageCurl.getTexturePage(), bitmap);
        rightPageCurl.setFlipTexture(false);
        rightPageCurl.setRect(curlRender.getPageRect(2));
        rightPageCurl.reset();
        curlRender.addPageCurl(rightPageCurl);
    }

    private void applyBitmap(CurlPage curl, Bitmap bitmap) {
        // A curl with no texture page is skipped; otherwise the bitmap is uploaded with the
        // current background color.
        if (curl != null) {
            curl.setTexture(bitmap, getBgColor());
        }
    }

    private int adjustBitmapWidth(int w, int h) {
        // Widens the bitmap only when the settings' portrait flag is off and the screen is at
        // least as wide as tall. Example: w 1920, h 1080, expand width 120 and bitmap height 2000
        // give 2040, which is clamped to 2000.
        if (readerModel != null && readerModel.getSettings() != null) {
            ReaderSettings settings = readerModel.getSettings();
            if (!settings.isPortrait()) {
                if (w < h) {
                    // 如果是竖屏
                    //bitmap不用扩展width

                } else {
                    // 如果是横屏
                    int expandWidth = settings.getExpandWidth();
                    if (expandWidth != 0) {
                        w += expandWidth;
                    }

                    // bitmapHeight is reloaded from settings only if it is still not positive, so
                    // a value set by setReaderModel is kept.
                    if (bitmapHeight <= 0)
                        bitmapHeight = settings.getBitmapHeight();

                    if (w > bitmapHeight) {
                        w = bitmapHeight;
                    }
                }
            }
        }
        return w;
    }

    @Override
    public void resetCurlPages() {
        // Only the curl meshes hold textures to reset, so the other modes do nothing here.
        if (pageTurningMode == PageTurningMode.SIMULATION) {
            leftPageCurl.resetTexture();
            rightPageCurl.resetTexture();
            pageCurl.resetTexture();
        }
    }

    @Override
    public GLSmoothModel getGLSmoothModel() {
        return glSmoothModel;
    }

    @Override
    public GLFadeInOutModel getGLFadeInOutModel() {
        return glFadeInOutModel;
    }

    @Override
    public GLNoEffectModel getGLNoEffectModel() {
        return glNoEffectModel;
    }

    @Override
    public void onTurnFinished() {
        if (curlHandler instanceof SlideTurnHandler) {
            ((SlideTurnHandler) curlHandler).setMiddleX(getMiddleX());
        }
        requestRender();
        // The model is reset before the current bitmap is read, so the bitmap matches the
        // post-turn page.
        resetModel();
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        if (pageTurningMode == PageTurningMode.FADEIN) {
            if (canTurnPage() && curlHandler != null) {
                curlHandler.setFinished(true);
            }
        }

        // Offset reset is queued so it runs on the GL thread, in order with the frame requested
        // above.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                if (curlHandler instanceof SlideTurnHandler) {
                    ((SlideTurnHandler) curlHandler).setOffsetX(0);
                }
            }
        });
        // resetAfterTurn clears animate before it queues anything, so what it queues sees the view
        // as idle.
        resetAfterTurn();
    }

    /**
     * The order matters: touchCancel is checked first while the handler may still report
     * animating, then animate is cleared, and the pending refresh and the pending update are
     * issued last, so the queued update sees the view as idle.
     */
    private void resetAfterTurn() {
        resetTouchCancel();
        setAnimate(false);
        Logger.d("GLES20ReadView", "--------mAnimate被置为false");
        refreshCurrentBitmapAfterAnimation();
        applyPendingUpdate();
    }

    /**
     * The flag is cleared before requeuing. If the view is busy again when the runnable runs, it
     * sets the flag afresh rather than losing the update.
     */
    private void applyPendingUpdate() {
        if (updatePending) {
            updatePending = false;
            queueRenderUpdate();
        }
    }

    private boolean isAnimating() {
        // False when no handler exists yet.
        return curlHandler != null && curlHandler.isAnimating();
    }

    private void resetTouchCancel() {
        // touchCancel is cleared here only if the handler still reports an animation; otherwise it
        // is left for the touch callbacks to clear.
        if (isAnimating() && touchCancel) {
            touchCancel = false;
        }

    }

    private void refreshCurrentBitmapAfterAnimation() {
        // Runs at most once per setRefreshPageAfterAnimation(true), and only while the context is
        // a live Activity.
        if (refreshAfterAnimation) {
            refreshAfterAnimation = false;
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        readerModel.refreshPage();
                    }
                }
            });
        }
    }

    private int getMiddleX() {
        // SIMULATION and NOEFFECT have no GL model here, so both yield 0; otherwise the float
        // middle line is truncated to an int.
        GLModel glModel = getCurrentGLModel();
        return glModel != null ? (int) glModel.getMiddleX() : 0;
    }

    @Override
    public boolean canTurnPage() {
        // With no handler, turning counts as allowed, so callers such as notifyPageReady still
        // proceed.
        return (curlHandler == null || curlHandler.canTurnPage());
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        Logger.d("GLES20ReadView", "~~~~~~~~setCurrentBitmap");
        currentBitmap = bitmap;
    }

    private void setNextBitmap(Bitmap bitmap) {
        Logger.d("GLES20ReadView", "~~~~~~~~setNextBitmap");
        nextBitmap = bitmap;
    }

    private void setPreBitmap(Bitmap bitmap) {
        Logger.d("GLES20ReadView", "~~~~~~~~setPreBitmap");
        preBitmap = bitmap;
    }


    /**
     * 得到手指滑动的距离
     */
    @Override
    public float getMoveX() {
        // -1 means no handler; getLastY, getDownX, getLastX and getDx below use the same sentinel.
        return curlHandler != null ? curlHandler.getMoveX() : -1;
    }

    @Override
    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public int getViewHeight() {
        return viewHeight;
    }

    public float getLastY() {
        return curlHandler != null ? curlHandler.getLastY() : -1;
    }

    @Override
    public PageTurningMode getPageTurningMode() {
        return pageTurningMode;
    }

    @Override
    public void setBusiness(ReaderBusiness business) {
        readerBusiness = business;
    }

    @Override
    public void setReaderModel(ReaderModel readerModel) {
        this.readerModel = readerModel;
        this.pageOverlay = new PageOverlay(mContext, this.readerModel);
        this.pageRenderer = this.readerModel.getPageRenderer();
        setPageTurningMode(PageTurningMode.getPageTurningMode(readerModel.getSettings().getPageTurnMode()));
        this.refHeight = readerModel.getSettings().getRefHeight();
        this.bitmapHeight = readerModel.getSettings().getBitmapHeight();
        onSettingsChanged();//第一次先调用一下
    }

    @Override
    public void onCurrentPageLoaded() {
        if (readerModel.getSettings().isPortrait() != ScreenUtils.isPortrait(mContext)) {
            return;
        }

        // Captured once so the reset and the update branch see the same answer even if the handler
        // changes state in between.
        final boolean animating = isAnimating();
        if (!animating && curlHandler != null) {
            curlHandler.resetTurn();
        }

        Logger.d("GLES20ReadView", "修改mNextBitmap和mCurrentBitmap的值------onCurrentPageLoaded");
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        setNextBitmap(readerModel.getNextPageBitmap());

        if (!animating) {
            if (curlHandler instanceof SimulationHandler) {
                ((SimulationHandler) curlHandler).onCurrentPageLoaded();
            }
            setAnimate(false);
            queueRenderUpdate();
        }
        needInvalidate = true;
    }

    /**
     * 清除图像数据的缓存
     */
    public void clearBufferData() {
        // Cleared on the GL thread so the release is ordered with rendering, which reads the
        // shadow buffer through getShadowBuffer.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                Logger.d("GLES20ReadView", "====清除缓存区数据====");
                clearShadowBuffer();
            }
        });
    }

    private void clearShadowBuffer() {
        if (shadowBuffer != null) {
            shadowBuffer.clear();
            shadowBuffer = null;
        }
    }

    private void refreshNoEffectPage() {
        // In NOEFFECT the page swaps with no animation, so the model is reset and the new current
        // bitmap drawn right away.
        if (pageTurningMode == PageTurningMode.NOEFFECT) {
            resetModel();
            currentBitmap = readerModel.getCurrentPageBitmap();
            requestRender();
        }
    }

    @Override
    public void onNextPageLoaded(boolean isPullRefresh) {
        Logger.d("GLES20ReadView", "onNextPageLoaded isNextPageLoaded:"+nextPageLoaded);

        if (nextPageLoaded)
            return;

        clearBufferData();
        if (isPullRefresh) {
            return;
        }

        Logger.d("GLES20ReadView", "修改mNextBitmap和mCurrentBitmap的值------onNextPageLoaded:nextbitmap:" + readerModel.getNextPageBitmap() + " curpage:" + readerModel.getCurrentPageBitmap());
        setNextBitmap(readerModel.getNextPageBitmap());
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        needInvalidate = true;
        refreshNoEffectPage();
        if (curlHandler != null)
            curlHandler.setWaitingPage(false);

        scheduleTextureChange();

        // Set before notifyPageReady, so a turn completed there already sees the next page as
        // loaded.
        setNextPageLoaded(true);
        notifyPageReady();

    }

    private void scheduleTextureChange() {
        // textureChange and the renderer refresh happen together on the GL thread, so the renderer
        // sees both before its next frame.
        queueEvent(new Runnable() {

            @Override
            public void run() {
                setTextureChange(true);
                curlRender.refreshTexture();
            }
        });
    }

    private void notifyPageReady() {
        // Does nothing while the handler forbids turning. Otherwise it completes the turn, queues
        // a frame and reports page stats.
        if (canTurnPage()) {
            if (curlHandler != null) {
                curlHandler.completeTurn();
            }
            queueEvent(renderRunnable);
            reportPageStats();
        }
    }

    public void setSyncTextureChange(final boolean b) {
        queueEvent(new Runnable() {

            @Override
            public void run() {
                setTextureChange(b);
            }
        });
    }

    @Override
    public void onPreviousPageLoaded(boolean isPullRefresh) {
        Logger.d("GLES20ReadView", "onPreviousPageLoaded isPreviousPageLoaded:"+previousPageLoaded);

        if (previousPageLoaded) {
            return;
        }

        Logger.d("GLES20ReadView", "修改mPreBitmap和mCurrentBitmap的值------onPreviousPageLoaded");

        setPreviousPageLoaded(true);
        setPreBitmap(readerModel.getPrevPageBitmap());

        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        scheduleTextureChange();
        refreshNoEffectPage();
        needInvalidate = true;
        if (curlHandler != null)
            curlHandler.setWaitingPage(false);
        notifyPageReady();

    }

    @Override
    public void setNeedInvalidate(boolean needInvalidate) {
        this.needInvalidate = needInvalidate;
    }

    /**
     * 触点是否落于左侧区域
     *
     * @param x 触点X坐标
     * @param y 触点Y坐标
     *
     * @return true表示落于左侧区域；false表示不处于左侧区域
     */
    @Override
    public boolean isLeftArea(float x, float y) {
        // False until a page renderer exists; isRightArea below behaves the same.
        return pageRenderer != null && pageRenderer.isLeftArea(x, y);
    }

    /**
     * 触点是否落于右侧区域
     *
     * @param x 触点X坐标
     * @param y 触点Y坐标
     *
     * @return true表示落于右侧区域；false表示不处于右侧区域
     */
    @Override
    public boolean isRightArea(float x, float y) {
        return pageRenderer != null && pageRenderer.isRightArea(x, y);
    }

    @Override
    public void onEventTrigger(String s) {
        if (readerBusiness != null)
            readerBusiness.onEventTrigger(s);
    }

    @Override
    public void onPageEvent() {
        if (readerBusiness != null)
            readerBusiness.onPageEvent();
    }

    @Override
    public boolean isChapterEnd() {
        return readerModel.isChapterEnd();
    }

    @Override
    public void onMenuTriggered() {
        if (readerBusiness != null)
            readerBusiness.onMenuTriggered();
    }

    @Override
    public void onTurnBoundary() {
        if (readerBusiness != null)
            readerBusiness.onTurnBoundary();
    }

    @Override
    public void onChapterBoundary() {
        if (readerBusiness != null)
            readerBusiness.onChapterBoundary();
    }

    @Override
    public void onPageInfoUpdate(BookInfo info) {
        if (readerBusiness != null)
            readerBusiness.onPageInfoUpdate(info);
    }

    @Override
    public void onSettingsChanged() {
        bgColorDefault = mContext.getResources().getColor(readerModel.getSettings().getTheme().getBgColor());
        curlRender.setBackgroundColor(getBgColor());

        Logger.d("GLES20ReadView", "刷新当前页面后将方向置为初始值CURL_NONE");
        if (curlHandler instanceof SimulationHandler) {
            ((SimulationHandler) curlHandler).resetCurlState();
        }
        queueRenderUpdate();
    }

    /**
     * 根据mPageRenderer画出当前页面
     */
    @Override
    public void drawPage(ReaderTheme theme) {
        pageRenderer.drawPage(theme);
    }

    @Override
    public void onTouchCancel() {
        Logger.d("GLES20ReadView", "mTouchCancel = true");
        touchCancel = true;
        clearBufferData();
        if (curlHandler != null && curlHandler.isTurningNext()) {
            setCurrentBitmap(readerModel.getCurrentPageBitmap());
            setNextBitmap(readerModel.getPageBitmap(ReaderDirection.NEXT_PAGE));
            Logger.d("GLES20ReadView", "----无缓存的情况下开始加载下一章-----");
        } else if (curlHandler != null && curlHandler.isTurningPrevious()) {
            Logger.d("GLES20ReadView", "----无缓存的情况下开始加载上一章-----");
            setCurrentBitmap(readerModel.getCurrentPageBitmap());
            setPreBitmap(readerModel.getPageBitmap(ReaderDirection.PREV_CHAPTER));
        }
        if (curlHandler != null)
            curlHandler.setWaitingPage(false);
        scheduleTextureChange();
        refreshNoEffectPage();
        notifyPageReady();

        needInvalidate = true;
    }

    @Override
    public void onTouchEnd() {
        boolean isNext = curlHandler != null && curlHandler.isTurningNext();
        boolean isPrevious = curlHandler != null && curlHandler.isTurningPrevious();
        if (isNext) {
            setNextPageLoaded(true);
            setNextBitmap(readerModel.getNextPageBitmap());
        } else if (isPrevious) {
            setPreviousPageLoaded(true);
            setPreBitmap(readerModel.getPrevPageBitmap());
        }

        if (touchCancel) {
            if (canTurnPage() && !animate) {
                resetModel();
                Logger.d("GLES20ReadView", "isWhole && !mAnimate    -------    DIRECTION_LAST  reset");
            }
            // For a blocked simulation turn, forward bitmaps go on the right curl and backward
            // ones on pageCurl.
            if (curlHandler instanceof SimulationHandler && !canTurnPage()) {
                if (curlHandler.isTurningNext()) {
                    applyBitmap(rightPageCurl.getTexturePage(), nextBitmap);
                } else if (curlHandler.isTurningPrevious()) {
                    applyBitmap(pageCurl.getTexturePage(), preBitmap);
                }
            }
        }
        setSyncTextureChange(true);
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        if (curlHandler instanceof SimulationHandler) {
            ((SimulationHandler) curlHandler).onTouchEnd();
        }

        needInvalidate = true;
        Logger.d("GLES20ReadView", "mTouchCancel = FALSE");
        // Cleared after the cancel branch above has read it.
        touchCancel = false;
        // A blocked simulation turn only needs a fresh frame of the textures set above; every
        // other case rebuilds through queueRenderUpdate.
        if (curlHandler instanceof SimulationHandler && !canTurnPage()) {
            queueEvent(renderRunnable);
        } else {
            queueRenderUpdate();
        }
    }

    @Override
    public void onTouchCancelReset() {
        Logger.d("GLES20ReadView", "mTouchCancel = true");
        touchCancel = true;
        if (curlHandler != null)
            curlHandler.resetTurn();
        setCurrentBitmap(readerModel.getPageBitmap(ReaderDirection.CURRENT));
        queueRenderUpdate();
        Logger.d("GLES20ReadView", "requestRender----****--------------------18");
    }

    @Override
    public void onTouchUp() {
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
        Logger.d("GLES20ReadView", "mTouchCancel = FALSE");
        touchCancel = false;

        if (!isAnimating()) {
            if (curlHandler != null)
                curlHandler.resetTurn();
            queueRenderUpdate();
            queueEvent(renderRunnable);
            Logger.d("GLES20ReadView", "requestRender------------------------19");
        }
    }

    @Override
    public void requestRenderIfIdle() {
        boolean allowed = !(curlHandler != null && curlHandler.isScrolling())
                && !animate
                && needInvalidate
                && canTurnPage()
                && (!(curlHandler != null && curlHandler.isTurningNext()) || nextPageLoaded)
                && (!(curlHandler != null && curlHandler.isTurningPrevious()) || previousPageLoaded);

        if (allowed) {
            queueRenderUpdate();
        }
    }

    /**
     * 需要根据不同的pageTurningMode来处理不同的bitmap,SMOOTH、FADEIN和NoEffect模式是都是直接刷新纹理，而在SIMULATION模式，需要根据当前的Curl状态来设置不同的bitmap
     */
    private void queueRenderUpdate() {
        // No view size yet means the meshes have no geometry, so nothing is queued.
        if (viewHeight <= 0 || viewWidth <= 0)
            return;

        if (pageTurningMode == PageTurningMode.SIMULATION) {
            queueEvent(new Runnable() {

                @Override
                public void run() {
                    if (curlHandler instanceof SimulationHandler) {
                        // Idleness is tested when the runnable runs on the GL thread, not when it
                        // is queued; a busy view parks the update for applyPendingUpdate.
                        if (!isIdle()) {
                            updatePending = true;
                            return;
                        }
                        // Local cast that shadows the field for the rest of this runnable.
                        SimulationHandler curlHandler = (SimulationHandler) GLES20ReadView.this.curlHandler;
                        // The curl state chooses which neighbor to texture: right shows next, left
                        // shows previous, and neither shows current.
                        if (curlHandler.isCurlRight()) {
                            Logger.d("GLES20ReadView", "updatePages-------------------CURL_RIGHT == mTempCurlState");
                            updateCurlBitmap(nextBitmap);
                        } else if (curlHandler.isCurlLeft()) {
                            Logger.d("GLES20ReadView", "updatePages-------------------CURL_LEFT == mTempCurlState");
                            updateCurlBitmap(preBitmap);
                        } else {
                            Logger.d("GLES20ReadView", "updatePages-------------------CURL_NONE == mTempCurlState");
                            updateCurlBitmap(currentBitmap);
                        }
                        requestRender();
                    }
                }
            });

        } else if (pageTurningMode == PageTurningMode.SMOOTH || pageTurningMode == PageTurningMode.FADEIN || pageTurningMode == PageTurningMode.NOEFFECT) {
            queueEvent(new Runnable() {

                @Override
                public void run() {

                    // Non-curl modes just mark the texture dirty; the renderer rebuilds it from
                    // the bitmaps on the next frame.
                    setTextureChange(true);
                    requestRender();
                }
            });
        }
    }

    // 刷新当前页的展示
    @Override
    public void refreshCurrentPage() {
        if (pageRenderer != null) {
            // Nothing is refreshed when the model has no current bitmap.
            Bitmap bitmap = readerModel.getCurrentPageBitmap();
            if (bitmap != null) {
                pageRenderer.refreshPage(bitmap);
                requestRenderIfIdle();
            }
        }
    }

    @Override
    public void setTopMarginOffset(boolean isFullScreen) {
        // In full screen the negative top margin pulls the view up by the status bar height; this
        // expects RelativeLayout params.
        if (isFullScreen) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.topMargin = -ScreenUtils.getStatusBarHeight();
            this.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
            params.topMargin = 0;
            this.setLayoutParams(params);
        }
    }

    @Override
    public boolean isTouchCancelled() {
        return touchCancel;
    }

    @Override
    public int getTouchSlop() {
        return touchSlop;
    }

    @Override
    public ReaderBusiness getReaderBusiness() {
        return readerBusiness;
    }

    @Override
    public ReaderModel getReaderModel() {
        return readerModel;
    }

    @Override
    public void updateRenderBitmap(final Bitmap bitmap, final boolean needLoadTexture) {
        // The render page is looked up on the calling thread, so the queued update changes the
        // page current at call time.
        final RenderPage page = pageRenderer.getRenderPage(pageRenderer.getCurrentPage());
        queueRunnable(new Runnable() {
            @Override
            public void run() {
                pageRenderer.updatePageBitmap(bitmap, needLoadTexture, page);
            }
        });
        //提交一次更新作为响应
        queueRenderUpdate();
    }

    @Override
    public void requestRenderOnce() {
        queueEvent(renderRunnable);
    }

    @Override
    public float getDownX() {
        return curlHandler != null ? curlHandler.getDownX() : -1;
    }

    @Override
    public float getLastX() {
        return curlHandler != null ? curlHandler.getLastX() : -1;
    }

    @Override
    public void updateViewSize(int width, int height) {
        Logger.d("GLES20ReadView", "width--：" + width + ",height:" + height);

        final boolean pageMode = readerModel.getSettings().isPortrait();
        // Counts as land-space unless the portrait setting holds and width does not exceed height.
        boolean isLandSpace = !((pageMode && width <= height));
        float landBottomSpace = (float) readerModel.getSettings().getStatusBarHeight() / refHeight;
        if (pageMode && width > height) {
            landBottomSpace = 0;
        }
        int margin = bitmapHeight - (height > width ? height : width);
        Logger.d("GLES20ReadView", "margin----：" + margin + " ,landBottomSpace:" + landBottomSpace
                + ",mBitmapHeight:"
                + bitmapHeight + "  ,height:" + height + " ,width:"
                + width
        );

        // A bitmap shorter than the screen gives a negative margin, and the previous margins are
        // kept.
        if (margin >= 0) {
            setMargins((float) margin / bitmapHeight, landBottomSpace);
        }

        if (curlHandler instanceof SlideTurnHandler) {
            ((SlideTurnHandler) curlHandler).onViewSizeChanged();
        }

        // Buffer rebuilds run on the GL thread, since the renderer reads these buffers there.
        queueEvent(new Runnable() {

            @Override
            public void run() {

                if (pageTurningMode == PageTurningMode.FADEIN) {
                    fadeInOutBuffer = glFadeInOutModel.createBuffer(true);
                } else if (pageTurningMode == PageTurningMode.NOEFFECT) {
                    noEffectBuffer = glNoEffectModel.createBuffer(true);
                }
            }
        });

        pageCurl.setLandSpace(isLandSpace);
        leftPageCurl.setLandSpace(isLandSpace);
        rightPageCurl.setLandSpace(isLandSpace);

        Logger.d("CurlRenderer", "setHeightAndWidth-------------width：" + viewWidth
                + ",height:" + viewHeight + ", isLandSpace" + isLandSpace
        );

    }

    private void setMargins(float margin, float landBottomMargine) {

        Logger.d("GLES20ReadView", "====================margins：" + margin + " ，landBottomMargine = " + landBottomMargine);

        if (pageCurl != null)
            pageCurl.setMargins(margin, landBottomMargine);
        if (leftPageCurl != null)
            leftPageCurl.setMargins(margin, landBottomMargine);
        if (rightPageCurl != null)
            rightPageCurl.setMargins(margin, landBottomMargine);


        boolean pageMode = readerModel.getSettings().isPortrait();

        if (glSmoothModel != null) {
            glSmoothModel.setMargins(margin, landBottomMargine, !pageMode);
        }
        if (glFadeInOutModel != null) {
            glFadeInOutModel.setMargins(margin, landBottomMargine, !pageMode);
        }
        if (glNoEffectModel != null) {
            glNoEffectModel.setMargins(margin, landBottomMargine, !pageMode ? true : false);
        }

    }


    @Override
    public void onPageTurnPrepared() {

    }

    @Override
    public void onPageTurnCancelled() {

    }

    @Override
    public void setLandscape(boolean isLandscape) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (isLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        if (readerBusiness != null)
            readerBusiness.onOrientationChanged(isLandscape);
    }

    @Override
    public void onEdgeClick(boolean isLeft) {
        // A right-edge tap at the end of a chapter reports the chapter boundary instead of starting
        // a turn.
        if (!isLeft && readerModel.isChapterEnd()) {
            if (readerBusiness != null) {
                readerBusiness.onChapterBoundary();
            }
        } else {
            // Left maps to previous and right to next. A simulation handler first prepares its
            // click curl, then any handler runs prepareClick before startClick.
            ClickAction clickAction = isLeft ? ClickAction.PREV_PAGE : ClickAction.NEXT_PAGE;
            if (curlHandler instanceof SimulationHandler) {
                ((SimulationHandler) curlHandler).prepareClickCurl(clickAction == ClickAction.PREV_PAGE, 1);
            }
            if (curlHandler != null) {
                curlHandler.prepareClick(clickAction);
            }
            if (curlHandler != null) {
                curlHandler.startClick(clickAction);
            }
        }
    }

    @Override
    public void setAnimate(boolean animate) {
        this.animate = animate;
        Logger.d("GLES20ReadView", "设置mAnimate的值为：" + this.animate);
    }

    @Override
    public boolean isNextPageLoaded() {
        return nextPageLoaded;
    }

    @Override
    public boolean isPreviousPageLoaded() {
        return previousPageLoaded;
    }


    @Override
    public void queueRunnable(Runnable runnable) {
        // A null runnable is dropped instead of queued.
        if (runnable != null) {
            queueEvent(runnable);
        }

    }

    @Override
    public boolean isIdle() {
        return !animate;
    }

    @Override
    public void setRefreshPageAfterAnimation(boolean isRefresh) {
        refreshAfterAnimation = isRefresh;
    }

    @Override
    public int getViewMode() {
        return 1;
    }

    @Override
    public void resetModel() {
        readerModel.resetModel();
    }

    @Override
    public float getDx() {
        return curlHandler != null ? curlHandler.getDx() : -1;
    }

    @Override
    public FloatBuffer getFadeInOutBuffer() {
        return fadeInOutBuffer;
    }

    @Override
    public FloatBuffer getNoEffectBuffer() {
        return noEffectBuffer;
    }

    @Override
    public int getBufLength() {
        if (pageTurningMode == PageTurningMode.FADEIN) {
            return glFadeInOutModel.getBufLength();
        } else if (pageTurningMode == PageTurningMode.NOEFFECT) {
            return glNoEffectModel.getBufLength();
        } else {
            return 0;
        }
    }

    @Override
    public int getShadowLength() {
        return glSmoothModel != null ? glSmoothModel.getShadowLength() : 0;
    }

    @Override
    public FloatBuffer getShadowBuffer() {
        return shadowBuffer;
    }

    @Override
    public int getGLShadowColor() {
        return ReaderSettings.getInstance(mContext).isNightMode()
                ? 0x111111
                : 0x666666;
    }

    @Override
    public int getBgColor() {
        int color = readerModel.getSettings().getCustomBgColor();
        return color == 0 ? bgColorDefault : color;
    }


    @Override
    public void setNextPageLoaded(boolean isNextPageLoaded) {
        Logger.d("GLES20ReadView", "setNextPageLoaded isNextPageLoaded:" + isNextPageLoaded);

        nextPageLoaded = isNextPageLoaded;

    }

    @Override
    public void setPreviousPageLoaded(boolean isPreviousPageLoaded) {
        Logger.d("GLES20ReadView", "~~~~~~~~setPreviousPageLoaded isPreviousPageLoaded" + isPreviousPageLoaded);
        previousPageLoaded = isPreviousPageLoaded;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public GLModel getCurrentGLModel() {
        return PageTurningMode.SMOOTH == pageTurningMode
                ? glSmoothModel
                : PageTurningMode.FADEIN == pageTurningMode
                ? glFadeInOutModel
                : null;
    }

    @Override
    public GLInterpolationHelper getGLInterpolationHelper() {
        return glInterpolationHelper;
    }

    @Override
    public CurlRenderer getCurlRender() {
        return curlRender;
    }

    @Override
    public PageCurl getPageCurl() {
        return pageCurl;
    }

    @Override
    public PageCurl getLeftPageCurl() {
        return leftPageCurl;
    }

    @Override
    public PageCurl getRightPageCurl() {
        return rightPageCurl;
    }

    @Override
    public void setPageCurl(PageCurl pageCurl) {
        this.pageCurl = pageCurl;
    }

    @Override
    public void setLeftPageCurl(PageCurl leftPageCurl) {
        this.leftPageCurl = leftPageCurl;
    }

    @Override
    public void setRightPageCurl(PageCurl rightPageCurl) {
        this.rightPageCurl = rightPageCurl;
    }

    @Override
    public boolean isDoublePage() {
        return false;
    }

    @Override
    public void refreshCurrentBitmap() {
        setCurrentBitmap(readerModel.getCurrentPageBitmap());
    }

    @Override
    public boolean supportsCurl() {
        return true;
    }

    @Override
    public void setFixdYcoordinate(boolean fixdYcoordinate) {
        fixedYCoordinate = fixdYcoordinate;
    }

    @Override
    public void onAnimationEnd() {
        if (curlHandler instanceof SimulationHandler) {
            ((SimulationHandler) curlHandler).onAnimationEnd();
        }
        fixedYCoordinate = false;

        resetAfterTurn();
    }

    @Override
    public Bitmap getPreBitmap() {
        return preBitmap;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    @Override
    public void setTextureChange(boolean textureChange) {
        this.textureChange = textureChange;
    }

    @Override
    public boolean isTextureChange() {
        return textureChange;
    }

    @Override
    public int getDirection() {
        return curlHandler != null ? curlHandler.getDirection() : -1;
    }

    @Override
    public void setTurnDirection(int direction) {
        if (curlHandler instanceof SlideTurnHandler) {
            ((SlideTurnHandler) curlHandler).setDirection(direction);
        }
    }

    @Override
    public void setMoveTouchX(float x) {
        if (curlHandler instanceof SlideTurnHandler) {
            ((SlideTurnHandler) curlHandler).setMoveTouchX(x);
        }
    }

    @Override
    public Scroller getScroller() {
        Scroller scroller;
        if (pageTurningMode == PageTurningMode.FADEIN) {
            if (fadeInScroller == null) {
                fadeInScroller = new Scroller(mContext, new FadeInInterpolator());
            }
            scroller = fadeInScroller;
        } else {
            if (smoothScroller == null) {
                smoothScroller = new Scroller(mContext, new SmoothInterpolator());
            }
            scroller = smoothScroller;
        }

        return scroller;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return curlHandler != null
                && curlHandler.onTouch(view, motionEvent);
    }

    public void setPageTurningMode(PageTurningMode mode) {
        // The three apply calls compare the old field with the new mode, so they must run before
        // the field is updated. Example: SMOOTH to FADEIN releases the smooth model, prepares the
        // fade model and leaves NOEFFECT alone; a new handler follows.
        if (this.pageTurningMode != mode) {
            applySmoothMode(mode);
            applyFadeInMode(mode);
            applyNoEffectMode(mode);

            pageTurningMode = mode;

            curlHandler = TurnHandlerFactory.create(mContext, this, mode);
        } else if (curlHandler == null) {
            curlHandler = TurnHandlerFactory.create(mContext, this, mode);
        }
    }

    private void applyNoEffectMode(PageTurningMode mode) {
        // Leaving NOEFFECT releases its model, and entering it prepares it; the two other apply
        // methods follow the same pattern.
        if (pageTurningMode == PageTurningMode.NOEFFECT) {
            glNoEffectModel.release();
        } else if (mode == PageTurningMode.NOEFFECT) {
            glNoEffectModel.prepare();
        }
    }

    private void applyFadeInMode(PageTurningMode mode) {
        if (pageTurningMode == PageTurningMode.FADEIN) {
            glFadeInOutModel.release();
        } else if (mode == PageTurningMode.FADEIN) {
            glFadeInOutModel.prepare();
        }
    }

    private void applySmoothMode(PageTurningMode mode) {
        if (pageTurningMode == PageTurningMode.SMOOTH) {
            glSmoothModel.release();
        } else if (mode == PageTurningMode.SMOOTH) {
            glSmoothModel.prepare();
        }
    }

    @Override
    public void onScrollEnd() {

    }
    @Override
    public void onPageLocked() {
        if (readerBusiness != null)
            readerBusiness.onPageLocked();
    }

    @Override
    public void onStatsRequested() {
        reportPageStats();
    }

    private void reportPageStats() {
        // Nothing is reported without a renderer or a current page.
        if (pageRenderer == null || pageRenderer.getCurrentPage() == null) {
            return;
        }

        DrawType type = pageRenderer.getCurrentPage().getDrawType();
        // Text pages report their content length, or 0 when no content is available. Pay pages
        // report 0 with the flag true, and any other draw type reports 0 with it false.
        if (type == DrawType.DRAW_PAGE_TYPE) {
            if (readerModel != null) {
                ReaderPageInfo pageInfo = readerModel.getCurrentPageInfo();
                if (pageInfo != null && pageInfo.getContent() != null) {
                    AppLogger.onPageShow(pageInfo.getContent().length(), false);
                    return;
                }
            }
            AppLogger.onPageShow(0, false);
        } else if (type == DrawType.DRAW_PAY_PAGE_TYPE) {
            AppLogger.onPageShow(0, true);
        } else {
            AppLogger.onPageShow(0, false);
        }
    }
}
