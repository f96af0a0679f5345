/*
 * Drives a sliding page turn: gestures pick a turn direction and move a horizontal offset, and
 * each frame draws the moving page shifted by that offset over the page beneath, with a shadow
 * strip at its edge. onScroll and onFling start a turn through prepareForward or prepareBackward
 * and record the finger's direction. A tap or onLongPress starts a ValueAnimator that slides the
 * offset to 0 or a full view width. onBeforeDraw copies the animated value into offset, draws, and
 * clears the direction once finishIfDone reports the turn finished.
 */
package com.bravadex.android.readsdk.flip.slide;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.MotionEvent;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.content.Reader;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.ViewHost;
import com.bravadex.android.readsdk.view.render.PageGeometry;
import com.bravadex.android.readsdk.view.render.PageRenderer;
import com.bravadex.android.readsdk.view.render.QuadBuffers;

class SlideFlipHandler extends BaseTurnHandler {
    /**
     * 页面水平方向的位移
     */
    private float offset;
    /**
     * 阴影区域
     */
    private final RectF shadowRect = new RectF();
    private final QuadBuffers shadowRenderer = new QuadBuffers();
    private final RectF pageRect = new RectF();
    /**
     * 绘制区域
     */
    private final PageGeometry pageRegion = new PageGeometry();

    SlideFlipHandler(Reader reader, ViewHost viewHost) {
        super(reader, viewHost);
        // Set once, since only the shadow strip's position changes between frames.
        shadowRenderer.setColorRect(0x44000000, 0x00000000, 0x44000000, 0x00000000);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        offset = 0;
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        if (isBlocked()) {
            return false;
        }
        // distanceX is the previous x minus the current x, so subtracting it makes the page follow
        // the finger; e.g. offset 100 and distanceX 30 give 70 before clamping.
        if (isTurning()) {
            // 设置方向
            setFlipDirection(distanceX);
            // 累计滑动页面
            offset = clampOffset(offset - distanceX);
            requestRedraw();
            return true;
        }
        // Zero distance starts nothing, and the return reports whether a turn actually began.
        if (distanceX > 0) {
            // 准备向前翻页
            prepareForward();
        } else if (distanceX < 0) {
            // 准备向后翻页
            prepareBackward();
        }
        return isTurning();
    }

    /**
     * 限制滑动页面范围
     */
    private float clampOffset(float offset) {
        // Forward keeps 0..viewWidth and backward keeps -viewWidth..0; e.g. forward in a 1080 px
        // view turns 1200 into 1080 and -40 into 0.
        if (isForward()) {
            if (offset < 0) {
                offset = 0f;
            } else if (offset > viewWidth) {
                offset = viewWidth;
            }
        } else if (isBackward()) {
            if (offset < -viewWidth) {
                offset = -viewWidth;
            } else if (offset > 0) {
                offset = 0f;
            }
        }
        return offset;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap exactly on the middle turns no page but is still consumed.
        final float diff = event.getX() - viewWidth / 2;
        if (diff > 0) {
            turnToPrevPage(event);
        } else if (diff < 0) {
            turnToNextPage(event);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        if (isBlocked()) {
            return false;
        }
        if (!isTurning()) {
            // Fling velocity has the opposite sign of a scroll distance, so velocity is negated
            // below to reuse the scroll direction rule.
            if (velocityX < 0) {
                prepareForward();
            } else if (velocityX > 0) {
                prepareBackward();
            }
        } else {
            setFlipDirection(-velocityX);
        }
        return isTurning();
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        if (!isAnimating()) {
            settleOffset();
        }
        return true;
    }

    /**
     * 设置滑动翻页的方向
     */
    private void setFlipDirection(float dx) {
        // 1 records leftward finger movement and 2 rightward; zero keeps the previous value.
        if (dx > 0) {
            setLastDirection(1);
        } else if (dx < 0) {
            setLastDirection(2);
        }
    }

    /**
     * 手指抬起时页面回弹
     */
    private void settleOffset() {
        if (isBackward()) {
            // When directionChanged reports the finger reversed, the page slides back to 0;
            // otherwise it goes on to a full width. With no direction set, nothing animates.
            if (directionChanged()) {
                // 改变方向
                animateOffset(offset, 0);
            } else {
                animateOffset(offset, -viewWidth);
            }
        } else if (isForward()) {
            if (directionChanged()) {
                animateOffset(offset, 0);
            } else {
                animateOffset(offset, viewWidth);
            }
        }
    }

    @Override
    protected int turnToPrevPage(MotionEvent e) {
        if (prepareForward()) {
            animateOffset(0, -viewWidth);
        }
        return getPageIndex();
    }

    @Override
    protected int turnToNextPage(MotionEvent e) {
        if (prepareBackward()) {
            animateOffset(0, viewWidth);
        }
        return getPageIndex();
    }

    private void animateOffset(float start, float end) {
        // 400 ms per full view width with a 200 ms floor; e.g. 270 px of a 1080 px view gives 100,
        // raised to 200.
        float duration = Math.max(200f,
                400f * Math.abs(start - end) / viewWidth);
        // No update listener is attached; onBeforeDraw reads the value through getAnimatedValue on
        // each draw.
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration((long) duration);
        animator.start();
        requestRedraw();
        setAnimator(animator);
    }

    @Override
    public boolean onBeforeDraw(PageRenderer renderer) {
        final Float value = (Float) getAnimatedValue();
        // Null means no animation, so the finger-driven offset stays.
        if (value != null) {
            offset = value;
        }
        boolean computed = drawPage(renderer);
        // Checked after drawing, so the last frame shows the end value before the direction
        // resets.
        if (finishIfDone()) {
            resetDirection();
        }
        return computed;
    }

    private boolean drawPage(PageRenderer renderer) {
        final int direction = getDirection();
        if (SdkConfig.DEBUG) {
            SdkUtils.log("draw====" + direction);
        }
        if (direction == 1) {
            // 左滑，显示下一页
            pageRect.set(offset, 0, viewWidth + offset, viewHeight);
            pageRegion.setRect(pageRect);
            renderer.drawNextPage();
            renderer.drawCurrentPageTo(pageRegion);
            drawShadow(offset + viewWidth);
            return true;
        } else if (direction == 2) {
            // 右滑，显示上一页
            pageRect.set(offset - viewWidth, 0, offset, viewHeight);
            pageRegion.setRect(pageRect);
            renderer.drawCurrentPage();
            renderer.drawPrevPageTo(pageRegion);
            drawShadow(offset);
            return true;
        } else {
            return super.onBeforeDraw(renderer);
        }
    }

    /**
     * 绘制阴影
     *
     * @param x 位于绘制区域X轴的区域
     */
    private void drawShadow(float x) {
        // A fixed 30 px strip, starting at x and spanning the full height.
        shadowRect.set(x, 0, x + 30f, viewHeight);
        shadowRenderer.setPositionRect(shadowRect, viewWidth, viewHeight);
        shadowRenderer.draw();
    }
}
