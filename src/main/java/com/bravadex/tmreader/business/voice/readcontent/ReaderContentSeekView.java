/*
 * Turns touches on the listening content into seek drags and zone taps. onTouchEvent records the
 * press and starts a drag once the finger moves more than 50 px vertically. On each later move it
 * draws a thin line and a nine-patch at the finger's height and reports the position to
 * SeekChangeListener. A GestureDetector fed the same events classifies taps by where they land: 1
 * for the left 100 dp, 8 for the right 100 dp and 4 for the middle. Drags happen only while seek
 * is enabled.
 */
package com.bravadex.tmreader.business.voice.readcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bravadex.android.utils.DensityUtils;

/**
 * 听书中央滑块view
 */
public class ReaderContentSeekView extends View implements GestureDetector.OnGestureListener {

    private SeekChangeListener seekListener;
    private Paint mPaint;
    private float height = 2;
    private Rect lineRect;
    private Rect seekBounds;
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here.
     */
    private float boundsHeight = DensityUtils.dip2px(getContext(), 15f);
    private float edgeWidth;
    /**
     * Reset to -1 between gestures; during a drag downY follows the finger, while downX keeps the
     * press position.
     */
    private float downX = -1, downY = -1;
    private float rawDownX=-1,rawDownY=-1;
    private boolean dragging;
    private int horizontalInset;
    private NinePatch seekLine;
    private boolean seekEnabled;
    private GestureDetector gestureDetector;
    private int touchZone;

    public ReaderContentSeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public ReaderContentSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ReaderContentSeekView(Context context) {
        this(context, null);
    }

    public ReaderContentSeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSeekChangeListener(SeekChangeListener listener) {
        seekListener = listener;
    }

    public void setLineColor(int lineColor) {
        mPaint.setColor(lineColor);
        postInvalidate();
    }

    public void setSeekLineRes(int res) {
        try {
            Bitmap b = BitmapFactory.decodeResource(getResources(), res);
            seekLine = new NinePatch(b, b.getNinePatchChunk(), null);
        } catch (Exception e) {
        }
    }

    public void setSeekEnable(boolean seekEnable) {
        this.seekEnabled = seekEnable;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(76, 0, 0, 0));
        edgeWidth=DensityUtils.dip2px(getContext(), 100f);
        gestureDetector=new GestureDetector(getContext(),this);
        gestureDetector.setIsLongpressEnabled(false);
        lineRect = new Rect();
        seekBounds = new Rect();
        horizontalInset = DensityUtils.dip2px(getContext(), 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        boolean zone=false;
        int action = event.getAction();
        // Touches within edgeWidth of either side are claimed even while seek is disabled, so edge
        // taps still reach the detector.
        if (event.getX()<edgeWidth||event.getX()>getWidth()-edgeWidth) {
            zone=true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                rawDownX=event.getRawX();
                rawDownY=event.getRawY();
                dragging = false;
                // onSeekStart fires on every press, whether a tap or a drag follows, and onSeekEnd
                // fires on every up or cancel.
                if (seekListener != null) {
                    seekListener.onSeekStart();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A drag ends with one last report flagged releaseFinger, using the position from
                // the final move.
                if (dragging) {
                    notifySeekChange(downX, downY, rawDownX,rawDownY,true);
                }
                dragging = false;
                downY = -1;
                downX = -1;
                rawDownX = -1;
                rawDownY = -1;
                if (seekListener != null) {
                    seekListener.onSeekEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With seek disabled, moves only feed the detector and are not consumed.
                if (!isSeekEnabled()) {
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
                // The first drag step needs a vertical move of over 50 px from the press: from y
                // 300, a move to 340 is ignored and not passed to the detector, while one to 360
                // starts the drag with downY 360. Once dragging, every move reports.
                boolean validate = Math.abs(event.getY() - downY) > 50;
                if (!dragging && !validate) {
                    return false;
                }
                downY = event.getY();
                rawDownY = event.getRawY();
                // Both the line and the nine-patch bounds are centered on the finger's y; the line
                // is inset horizontalInset from each side.
                lineRect.set(horizontalInset, (int) (downY - height / 2), getWidth() - horizontalInset, (int) (downY + height / 2));
                seekBounds.set(0, (int) (downY - boundsHeight / 2), getWidth(), (int) (downY + boundsHeight / 2));
                notifySeekChange(downX, downY, rawDownX,rawDownY,false);
                dragging = true;
                // while dragging, edge zones no longer claim the event
                zone = false;
                break;
        }
        gestureDetector.onTouchEvent(event);
        invalidate();
        // Under Android's touch rules, returning false for a press outside the edge zones while
        // seek is disabled means this view gets no further events of that gesture, so middle taps
        // register only while seek is enabled.
        handle=zone||isSeekEnabled();
        return handle;
    }

    private void notifySeekChange(float downX, float downY, float upX, float upY, boolean releaseFinger) {
        if (seekListener != null) {
            seekListener.onSeekChanged(downX, downY,upX,upY, releaseFinger);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only during an active drag with seek enabled; downY > 0 skips positions at or
        // above the view's top.
        if (downY > 0 && isSeekEnabled() && dragging) {
            canvas.drawRect(lineRect, mPaint);
        }
        if (downY > 0 && seekLine != null && isSeekEnabled() && dragging) {
            seekLine.draw(canvas, seekBounds);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if(e.getX()<edgeWidth){
            touchZone = 1;
        }else if(e.getX()>getWidth()-edgeWidth){
            touchZone=8;
        }else{
            touchZone=4;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A tap fires onZoneTap only if it ends in the zone it started in. An x exactly at
        // edgeWidth or width - edgeWidth matches no branch, so nothing fires and false is
        // returned.
        if (event.getX()< edgeWidth) {
            if(seekListener !=null && touchZone == 1){
                seekListener.onZoneTap(1);
            }
            return true;
        } else if (event.getX() > getWidth() - edgeWidth) {
            if(seekListener !=null && touchZone == 8){
                seekListener.onZoneTap(8);
            }
            return true;
        } else if(event.getX() < getWidth() - edgeWidth && event.getX() > edgeWidth){
            if(seekListener !=null && touchZone == 4){
                seekListener.onZoneTap(4);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private boolean isSeekEnabled() {
        return seekEnabled;
    }

    /**
     * onZoneTap receives 1 for the left edge, 4 for the middle and 8 for the right edge.
     * onSeekChanged receives the press X and current Y, in view coordinates and then raw screen
     * coordinates.
     */
    interface SeekChangeListener {

        void onSeekStart();

        void onSeekEnd();

        void onSeekChanged(float downX, float downY, float rawDownX,float rawDownY,boolean releaseFinger);

        void onZoneTap(int edge);
    }
}
