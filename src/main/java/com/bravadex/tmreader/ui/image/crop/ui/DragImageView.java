/*
 * Moves and resizes an image view by changing its layout frame directly, driven by one-finger
 * drags and two-finger pinches. A drag starts only outside the crop window plus a touch padding.
 * Each move shifts the frame by the finger delta, then shifts it back so it still covers the crop
 * window. A pinch grows or shrinks the frame around its centre by a quarter of the size change.
 * Shrinking is limited by the crop window and by a minimum of 90% of the drag area. Every frame
 * change passes through setFrame, which reports it to the listener. The parent size, insets and
 * crop window must be set by the container before gestures act. captureView renders the current
 * look into a bitmap.
 */
package com.bravadex.tmreader.ui.image.crop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.bravadex.tmreader.ui.image.crop.util.CropUtils;
import com.melnetro.android.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("FloatMath")
public class DragImageView extends AppCompatImageView {

	/**
	 * The & true leaves the app-wide debug flag unchanged.
	 */
	private static final boolean DEBUG = AppConfig.DEBUG & true;

	private static final String TAG = "DragImageView";

	private static enum MODE {
		NONE, DRAG, ZOOM
	};

	private int imageWidth, imageHeight;
	/**
	 * Five times the bitmap size; zoom-in stops once the current width exceeds maxWidth.
	 */
	private int maxWidth, mMaxHeight;
	private float lastDistance;
	private float currentDistance;
	private int topInset, bottomInset;
	private int parentWidth;
	private int parentHeight;
	/**
	 * Only set by the attribute constructor used in layout inflation; the one-argument constructor
	 * leaves it 0.
	 */
	private int hotspotPadding;
	/**
	 * Crop window in the parent's coordinates, the same space as this view's frame and the touch
	 * events forwarded by the container.
	 */
	private Rect cropWindowRect;
	private OnDragViewLayoutChangedListener layoutChangedListener;
	
	private PointF lastPoint = new PointF();
	private PointF currentPoint = new PointF();
	
	private MODE mode = MODE.NONE;
	/**
	 * Working frame that translateImage and setScale build up before applying it with layout or
	 * setFrame.
	 */
	private int frameLeft;
	private int frameTop;
	private int frameRight;
	private int frameBottom;
	/**
	 * Set only on zoom-in, from the new frame against the 90% minimums.
	 */
	private boolean heightAtLeastMin = false;
	private boolean widthAtLeastMin = false;
	private int centerX, centerY;
	private float scale;
	
	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Floored so pixel comparisons with integer rect edges use a whole-number padding.
		hotspotPadding = (int)Math.floor(CropUtils.getTouchPadding(getContext()));
	}

	public DragImageView(Context context) {
		super(context);
	}

	public void setParentWidth(int parentWidth) {
		this.parentWidth = parentWidth;
	}

	public void setParentHeight(int parentHeight) {
		this.parentHeight = parentHeight;
	}

	public void setInsets(int top, int bottom) {
		topInset = top;
		bottomInset = bottom;
	}

	private void calculateMidPoint(PointF point, MotionEvent event) {
		// Needs at least two pointers; only called once a second pointer is down.
		float x = (event.getX(0) + event.getX(1)) / 2;
		float y = (event.getY(0) + event.getY(1)) / 2;
		point.set(x, y);
	}

	public void setCropWindowRect(Rect rect) {
		cropWindowRect = rect;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		
		// bm is dereferenced, so a null bitmap throws here after super.setImageBitmap has run.
		imageWidth = bm.getWidth();
		imageHeight = bm.getHeight();
		maxWidth = imageWidth * 5;
		mMaxHeight = imageHeight * 5;
		centerX = imageWidth / 2;
		centerY = imageHeight / 2;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DEBUG) Log.d(TAG, "onMeasure");

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Every frame change, whether from a layout pass, translateImage's layout call or
		// setScale's direct calls, is reported with the new bounds.
		boolean changed = super.setFrame(l, t, r, b);
		if(layoutChangedListener != null) {
			if (DEBUG) Log.d(TAG, "onLayout mOnDragViewLayoutChangedListener");
			layoutChangedListener.onLayoutChanged(changed, l, t, r, b);
		}
		return changed;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (DEBUG) Log.d(TAG, "onTouchEvent action = " + event.getAction());
		
		// Masking strips the pointer index, so a second finger arrives as ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; a new drag needs a fresh ACTION_DOWN.
			mode = MODE.NONE;
			break;
		}
		return true;
	}

	void onTouchDown(MotionEvent event) {
		if (isTouchInHotspot(event)) {
			// The anchor for the first move delta; without a DRAG mode, later moves are ignored.
			lastPoint.set(event.getX(), event.getY());
			mode = MODE.DRAG;
		}
	}

	void onPointerDown(MotionEvent event) {
		// Only the second finger starts a zoom; a third finger is ignored.
		if (event.getPointerCount() == 2) {
			mode = MODE.ZOOM;
			lastDistance = getPointerDistance(event);
			// lastPoint becomes the midpoint, so during a zoom the frame also follows the midpoint
			// of both fingers.
			calculateMidPoint(lastPoint, event);
		}
	}

	void onTouchMove(MotionEvent event) {
		if (mode == MODE.DRAG) {
			currentPoint.set(event.getX(), event.getY());
			
			translateImage();
			// The anchor moves after each step so each delta is only the distance since the last
			// event.
			lastPoint.x = currentPoint.x;
			lastPoint.y = currentPoint.y;
			
		} else if (mode == MODE.ZOOM) {
			currentDistance = getPointerDistance(event);
			
			// Changes of 5 px or less are ignored to stop jitter, and lastDistance is kept, so
			// small changes add up. Example: 200 to 220 gives a scale of 1.1.
			if (Math.abs(currentDistance - lastDistance) > 5f) {
				scale = currentDistance / lastDistance;
				setScale(scale);
				
				lastDistance = currentDistance;
			}
			
			calculateMidPoint(currentPoint, event);
			
			translateImage();
			lastPoint.x = currentPoint.x;
			lastPoint.y = currentPoint.y;
		}
	}
	
	private boolean isTouchInHotspot(MotionEvent event) {
		// With no crop window yet, false is returned and no drag can start.
		if (cropWindowRect != null) {
			if (DEBUG) Log.d(TAG, "event.x = " + event.getX() + ", event.y = " + event.getY());
			Point touchDownPoint = new Point(); // 按下的点
			touchDownPoint.set((int)Math.floor(event.getX()), (int)Math.floor(event.getY()));
			
			// 按下的点在这个矩形范围外才可以进行拖动图片
			Rect hotspotRect = new Rect(); 
			hotspotRect.left = cropWindowRect.left - hotspotPadding;
			hotspotRect.top = cropWindowRect.top - hotspotPadding;
			hotspotRect.right = cropWindowRect.right + hotspotPadding;
			hotspotRect.bottom = cropWindowRect.bottom + hotspotPadding;
			
			if (DEBUG) {
				Log.d(TAG, "touchDownPoint.x = " + touchDownPoint.x + ", touchDownPoint.y = " + touchDownPoint.y);
				Log.d(TAG, "hotspotRect left = " + hotspotRect.left + ", right = " + hotspotRect.right + ", top = " + hotspotRect.top + ", bottom = " + hotspotRect.bottom);
			}
			
			// Example: padding 20 and window left 100 give a hotspot from 80; a touch at x = 79 is
			// outside and may drag the image.
			boolean inHotspotX = touchDownPoint.x >= hotspotRect.left &&
					touchDownPoint.x <= hotspotRect.right;
			boolean inHotspotY = touchDownPoint.y >= hotspotRect.top &&
					touchDownPoint.y <= hotspotRect.bottom;
			
			if (!inHotspotX || !inHotspotY) {
				return true;
			}
		}
		return false;
	}
	
	
	// 获取双指的距离
	float getPointerDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line distance between the first two pointers.
		return (float) Math.sqrt(x * x + y * y);
	}

	// 对图片进行布局
	private void layoutFrame(int l, int t, int r, int b) {
		layout(l, t, r, b);
	}
	
	/**
	 * 图片跟随手势移动
	 */
	void translateImage() {
		
		// 调整图片左右上下的位置
		final int dx = (int)(currentPoint.x - lastPoint.x);
		final int dy = (int)(currentPoint.y - lastPoint.y);
		final int left = getLeft() + dx;
		final int right = getRight() + dx;
		final int top = getTop() + dy;
		final int bottom = getBottom() + dy;

		// 1.计算能拖动的边界
		// 拖动的边界 = 父容器的宽度高度 - 裁剪窗口距离父容器左右上下的距离
		int dragWidth = parentWidth;
		// The drag area is the parent's full width and its height minus both insets.
		int dragHeight = parentHeight - topInset - bottomInset;
		
		// 图片的最小范围 
		int minHeight = (int) Math.floor(dragHeight * 0.9f);
		int minWidth = (int) Math.floor(dragWidth * 0.9f);

		// Example: parent 1080x1920 with no insets needs width at least 972 or height at least
		// 1728 before the image moves.
		if (getWidth() >= minWidth || getHeight() >= minHeight) {
			
			// 因为只要拖动图片, 就需要进行裁剪, 所以, 直接赋值到 frameLeft
			// 就表示图片应该绘制到的位置
			frameLeft = left;
			frameTop = top;
			frameRight = right;
			frameBottom = bottom;

			// Applied before layout so the image never stops covering the crop window, even for
			// one frame.
			clampToCropWindow();
			layoutFrame(frameLeft, frameTop, frameRight, frameBottom);
		}
		
	}

	void setScale(float scale) {
		final int dragHeight = parentHeight - topInset - bottomInset;
		final int dragWidth = parentWidth;

		final int minHeight = (int) Math.floor(dragHeight * 0.9f);
		final int minWidth = (int) Math.floor(dragWidth * 0.9f);
		
		final int originalWidth = getWidth();
		final int originalHeight = getHeight();
		
		frameLeft = getLeft();
		frameTop = getTop();
		frameRight = getRight();
		frameBottom = getBottom();
		
		// A quarter of the size change per side; width 1000 and scale 1.5 give dw = 500/4 = 125,
		// so 250 wider in total.
		int dw = (int) (getWidth() * Math.abs((1 - scale))) / 4;
		int dh = (int) (getHeight() * Math.abs((1 - scale))) / 4;
		// Zoom-in is not clamped to the crop window and stops once the width passes maxWidth.
		if (scale > 1.0f && getWidth() <= maxWidth) {
			// scale up
			int left = getLeft() - dw;
			int top = getTop() - dh;
			int right = getRight() + dw;
			int bottom = getBottom() + dh;
			
			frameLeft = left;
			frameTop = top;
			frameRight = right;
			frameBottom = bottom;
			
			setFrame(frameLeft, frameTop, frameRight, frameBottom);
			
			if (frameBottom - frameTop >= minHeight) {
				heightAtLeastMin = true;
			} else {
				heightAtLeastMin = false;
			}
			if (frameRight - frameLeft >= minWidth) {
				widthAtLeastMin = true;
			} else {
				widthAtLeastMin = false;
			}
		} else if (scale < 1.0f) {
			if (!widthAtLeastMin && heightAtLeastMin) {
			}
			
			float rentalAspectRatio = (float) minWidth / minHeight;
			float aspectRatio = (float) originalWidth / originalHeight;
			
			int deltaX = 0;
			int deltaY = 0;
			int cropWindowWidth = 0;
			int cropWindowHeight = 0;
			
			if (cropWindowRect != null) {
				cropWindowWidth = cropWindowRect.right - cropWindowRect.left;
				cropWindowHeight = cropWindowRect.bottom - cropWindowRect.top;
				float cropWndaspectRatio = (float) cropWindowWidth / cropWindowHeight;
				// The image is relatively wider than the crop window, so height limits the shrink;
				// the else branch handles width the same way.
				if (aspectRatio >= cropWndaspectRatio) {
					// Example: height 600, crop height 500, dh 80 leaves 440, so dh becomes
					// (600-500)/2 = 50, the most that keeps the window covered.
					if (originalHeight - dh * 2 < cropWindowHeight) {
						
						int newHeight = (int)Math.floor((originalHeight - cropWindowHeight) / 2f);
						int newWidth = (int)Math.floor(newHeight * aspectRatio);
						// The limit applies only when it shrinks by less than dw, so the frame
						// keeps getting smaller and never grows back.
						if (newWidth < dw) {  // 保证逐渐收缩
							dh = newHeight;
							dw = newWidth;
						}
					}
				} else {
					if (originalWidth - dw * 2 < cropWindowWidth) {
						int newWidth = (int)Math.floor((originalWidth - cropWindowWidth) / 2f);
						int newHeight = (int)Math.floor(newWidth / aspectRatio);
						if (newWidth < dw) { // 保证逐渐收缩
							dw = newWidth;
							dh = newHeight;
						}
					}
				}
			}
			
			int left = getLeft() + dw;
			int top = getTop() + dh;
			int right = getRight() - dw;
			int bottom = getBottom() - dh;
			
			// Compares the image shape with the 90% minimum area's shape to pick which side is
			// held at its minimum.
			if (aspectRatio <= rentalAspectRatio) {
				// limit shrinking below minHeight
				int childHeight = bottom - top;
				// Applies only between the minimum and the crop window height; the shrink becomes
				// half the gap to minHeight if that is smaller than dw.
				if (childHeight < minHeight
						&& childHeight > cropWindowHeight) {
					deltaY = (int)Math.floor(Math.abs(minHeight - originalHeight) / 2f);
					deltaX = (int)Math.floor(deltaY * aspectRatio);
					
					if (deltaX < dw && dw > 0) {
						left = getLeft() + deltaX;
						top = getTop() + deltaY;
						right = getRight() - deltaX;
						bottom = getBottom() - deltaY;
					}
				}
			} else {
				// limit shrinking below minWidth
				int childWidth = right - left;
				if (childWidth < minWidth
						&& childWidth > cropWindowWidth) {
					deltaX = (int)Math.floor(Math.abs(minWidth - originalWidth) / 2f);
					deltaY = (int)Math.floor(deltaX / aspectRatio);
					
					if (deltaX < dw && dw > 0) {
						left = getLeft() + deltaX;
						top = getTop() + deltaY;
						right = getRight() - deltaX;
						bottom = getBottom() - deltaY;
					}
				}
			}
			
			frameLeft = left;
			frameTop = top;
			frameRight = right;
			frameBottom = bottom;
			
			// Set directly, without a layout request; the setFrame override still sends the new
			// bounds to the listener.
			setFrame(frameLeft, frameTop, frameRight, frameBottom);
		}
	}

	public void setOnDragViewLayoutChangedListener(
			OnDragViewLayoutChangedListener listener) {
		layoutChangedListener = listener;
	}

	private void clampToCropWindow() {
		if (cropWindowRect != null) {
			// Each check shifts the frame without resizing it; example: frameLeft 120 with window
			// left 100 moves both edges 20 left.
			if (frameLeft > cropWindowRect.left) {
				frameRight -= frameLeft - cropWindowRect.left;
				frameLeft = cropWindowRect.left;
			}
			// For a frame narrower than the window, this later check wins, leaving the right edges
			// aligned.
			if (frameRight < cropWindowRect.right) {
				frameLeft += cropWindowRect.right - frameRight;
				frameRight = cropWindowRect.right;
			}
			if (frameTop > cropWindowRect.top) {
				frameBottom -= frameTop - cropWindowRect.top;
				frameTop = cropWindowRect.top;
			}
			if (frameBottom < cropWindowRect.bottom) {
				frameTop += cropWindowRect.bottom - frameBottom;
				frameBottom = cropWindowRect.bottom;
			}
		}
	}

	public interface OnDragViewLayoutChangedListener {
		public void onLayoutChanged(boolean changed, int l, int t, int r, int b);
	}

	private void setImageDrawableNoMeasure(Drawable drawable) {
		// Fields are looked up by name only on the immediate superclass.
		Class superClazz = this.getClass().getSuperclass();
		if (DEBUG) {
			Log.d(TAG, "super class = " + superClazz.toString());
		}
		Field[] fields = superClazz.getDeclaredFields();
		Field drawableField = null;
		Field uriField = null;
		Field drawableResourceField = null;
		for (Field field : fields) {
			String filedName = field.getName();
			if (TextUtils.equals(filedName, "mResource")) {
				drawableResourceField = field;
			}
			if (TextUtils.equals(filedName, "mUri")) {
				uriField = field;
			}
			if (TextUtils.equals(filedName, "mDrawable")) {
				drawableField = field;
			}
		}
		try {
			drawableField.setAccessible(true);
			if (drawableField.getType() == Drawable.class) {
				Drawable oldDrawable = (Drawable) drawableField.get(this);
				// Nothing changes when the same drawable is already set.
				if (oldDrawable != drawable) {
					if (uriField != null) {
						uriField.setAccessible(true);
						uriField.set(this, null);
						uriField.setAccessible(false);
					}
					if (drawableResourceField != null) {
						drawableResourceField.setAccessible(true);
						drawableResourceField.set(this, 0);
						drawableResourceField.setAccessible(false);
					}
					Method updateDrawableMethod = superClazz.getDeclaredMethod(
							"updateDrawable", Drawable.class);
					updateDrawableMethod.setAccessible(true);
					updateDrawableMethod.invoke(this, drawable);
					this.invalidate();
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public Bitmap captureView() {
		// Sized to the current frame, so the crop uses on-screen pixels; RGB_565 keeps no alpha,
		// and a zero-sized view makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		// draw renders the drawable stretched by FIT_XY, matching what the user sees.
		draw(canvas);
		return bitmap;
	}
}
