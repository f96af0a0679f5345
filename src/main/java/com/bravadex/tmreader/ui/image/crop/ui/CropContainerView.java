/*
 * Shows a draggable, zoomable image under a crop overlay and cuts the selected region out of it.
 * onMeasure fits the bitmap into the height left between the insets, with a minimum size. It sizes
 * the drag view to match and gives the overlay a background rect and an image-bounds rect, each
 * kept half a corner handle inside the view. Every touch is intercepted here and passed to the
 * drag view first, then to the overlay. The two children are linked through listeners: crop-window
 * changes from the overlay go to the drag view so it can limit dragging, and every frame change of
 * the drag view is clamped and sent back to the overlay as the new limit for the crop window.
 * getCroppedImage renders the drag view and cuts out the crop window, translated into the drag
 * view's coordinates.
 */
package com.bravadex.tmreader.ui.image.crop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.tmreader.ui.image.crop.ui.edge.Edge;
import com.melnetro.android.AppConfig;
import com.melnetro.android.lib.R;

public class CropContainerView extends FrameLayout
		implements CropOverlayView.OnCropWindowChangedListener,
		DragImageView.OnDragViewLayoutChangedListener {

	public static final boolean DEBUG = AppConfig.DEBUG;

	private static final String TAG = "CropContainerView";

	private CropOverlayView cropOverlayView;
	private DragImageView dragView;
	private Bitmap mBitmap;
	private int minCropWindowSize;

	private int topInset;
	private int bottomInset;
	private int measuredImageWidth;
	private int measuredImageHeight;
	/**
	 * Total rotation applied through rotateImage, reduced modulo 360 and saved in the instance
	 * state.
	 */
	private int degreesRotated = 0;

	/**
	 * Guidelines setting passed to the crop overlay
	 */
	private int guidelines = 0;

	/**
	 * Fixed crop window flag
	 */
	private boolean fixedAspectRatio = false;

	/**
	 * Fixed crop window ratio X width
	 */
	private int aspectRatioX = 1;

	/**
	 * Fixed crop window ratio Y height
	 */
	private int aspectRatioY = 1;

	/**
	 * Reused on every measure pass to avoid allocating; it is the area between the top and bottom
	 * insets.
	 */
	final Rect backgroundRect = new Rect();

	/**
	 * On-screen bounds of the fitted image, clamped inside the view by half a corner handle, which
	 * the overlay uses as its limit.
	 */
	final Rect bitmapRect = new Rect();

	private int imageResource = 0;

	/**
	 * Given to the overlay when there is no bitmap, so it has no image area to work in.
	 */
	private static final Rect emptyRect = new Rect();

	/**
	 * Create crop container view<br>
	 * (Can be used programmatically only, no xml&attributes constructor)
	 */
	public CropContainerView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is wrapped under its own key so onRestoreInstanceState can unwrap
		// it before passing it on.
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		bundle.putInt("DEGREES_ROTATED", degreesRotated);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Rotation is only re-applied when a bitmap is already set; otherwise the saved angle
			// is dropped.
			if (mBitmap != null) {
				final int degrees = bundle.getInt("DEGREES_ROTATED");
				degreesRotated = degrees;
				rotateImage(degrees);
				// rotateImage adds to degreesRotated, so it is reset afterwards; with a saved 90
				// it would otherwise end as 180.
				degreesRotated = degrees;
			}
			super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DEBUG) {
			Log.d(TAG, "onMeasure");
		}

		MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mBitmap != null) {
			// A zero height, as an unspecified spec can give, falls back to the bitmap's own
			// height.
			if (heightSize == 0) {
				heightSize = mBitmap.getHeight();
			}

			// 可用于显示图片的高度
			int imageHeight = heightSize - topInset - bottomInset;
			// Height-to-width ratio of the bitmap, used to scale one side from the other; for
			// 2000x1000 it is 0.5.
			double heightFactor = (double) mBitmap.getHeight() / mBitmap.getWidth();
			int fitWidthHeight = (int) (widthSize * heightFactor);
			int imageWidth;

			// Too tall at full width, so the height fits the available space and the width
			// follows. If that width falls below the minimum, the width is raised and the height
			// recomputed, which may then exceed the available height.
			if (fitWidthHeight > imageHeight) {
				imageWidth = mBitmap.getWidth() * imageHeight / mBitmap.getHeight();
				if (imageWidth < minCropWindowSize) {
					imageWidth = minCropWindowSize;
					imageHeight = (int) (imageWidth * heightFactor);
				}
			} else if (fitWidthHeight < minCropWindowSize) {
				imageHeight = minCropWindowSize;
				imageWidth = mBitmap.getWidth() * imageHeight / mBitmap.getHeight();
			} else {
				imageWidth = widthSize;
				imageHeight = fitWidthHeight;
			}

			measuredImageWidth = imageWidth;
			measuredImageHeight = imageHeight;

			if (measuredImageWidth > 0 && measuredImageHeight > 0) {

				// The drag view is centred at the fitted size; its FIT_XY scale type stretches the
				// bitmap to exactly these bounds.
				LayoutParams lp = (LayoutParams) dragView
						.getLayoutParams();
				lp.width = measuredImageWidth;
				lp.height = measuredImageHeight;
				lp.gravity = Gravity.CENTER;

				dragView.setLayoutParams(lp);

				dragView.setParentWidth(widthSize);
				dragView.setParentHeight(heightSize);
			}

			// Runs after the layout params change, so the children are measured at the new image
			// size.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			backgroundRect.left = 0;
			backgroundRect.top = topInset;
			backgroundRect.right = widthSize;
			backgroundRect.bottom = heightSize - bottomInset;
			cropOverlayView.setBackgroundWindowRect(backgroundRect);

			// Half a corner handle is kept as a margin, so handles drawn on the image edges stay
			// inside the view.
			int cornerSize = cropOverlayView.getCropCornerSize() / 2;

			// Centred bounds, each clamped by the margin; for a 1080-wide image in a 1080-wide
			// view, left goes from 0 to cornerSize.
			bitmapRect.left = (widthSize - measuredImageWidth) / 2;
			if (bitmapRect.left < cornerSize) {
				bitmapRect.left = cornerSize;
			}
			bitmapRect.top = (heightSize - measuredImageHeight) / 2;
			if (bitmapRect.top < (topInset + cornerSize)) {
				bitmapRect.top = topInset + cornerSize;
			}
			bitmapRect.right = (widthSize + measuredImageWidth) / 2;
			if (bitmapRect.right > (widthSize - cornerSize)) {
				bitmapRect.right = widthSize - cornerSize;
			}
			bitmapRect.bottom = (heightSize + measuredImageHeight) / 2;
			if (bitmapRect.bottom > (heightSize - bottomInset - cornerSize)) {
				bitmapRect.bottom = heightSize - bottomInset - cornerSize;
			}

			cropOverlayView.setBitmapRect(bitmapRect);

			setMeasuredDimension(widthSize, heightSize);
		} else {
			cropOverlayView.setBitmapRect(emptyRect);
			setMeasuredDimension(widthSize, heightSize);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Claims every gesture, so children never get touches directly; onTouchEvent hands them
		// out.
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (isEnabled()) {
			// Both children get the same event in this view's coordinates; the drag view only
			// reacts outside the padded crop window.
			dragView.onTouchEvent(event);
			cropOverlayView.onTouchEvent(event);
		}
		return true;
	}

	public int getImageResource() {
		return imageResource;
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;

		// 拖动图片的时候, 用来裁剪图片所用的
		dragView.setImageBitmap(mBitmap);
		// Checked because init sets the image before the overlay has been looked up.
		if (cropOverlayView != null) {
			// 裁剪窗口的范围
			cropOverlayView.resetCropWindow();
		}
	}

	public void setImageResource(int resId) {
		// A zero id is ignored; init passes the default 0, so no image is shown until one is set.
		if (resId != 0) {
			setImageBitmap(BitmapFactory.decodeResource(
					getResources(), resId));
		}
	}
	
	public Bitmap getCroppedImage() {
		// Captures the drag view at its current on-screen size, not at the bitmap's pixel size.
		Bitmap bitmap = dragView.captureView();
		if (bitmap == null) {
			return null;
		}

		Point dragViewLocation = new Point(dragView.getLeft(), dragView.getTop());
		
		Rect edgeRect = new Rect();
		// Rounding inward (ceil for left and top, floor for right and bottom) keeps the cut inside
		// the crop window.
		edgeRect.left = (int) Math.ceil(Edge.LEFT.getCoordinate());
		edgeRect.top = (int) Math.ceil(Edge.TOP.getCoordinate());
		edgeRect.right = (int) Math.floor(Edge.RIGHT.getCoordinate());
		edgeRect.bottom = (int) Math.floor(Edge.BOTTOM.getCoordinate());
		
		Rect bitmapCropRect = new Rect();
		// Subtracting the drag view's position converts to its local pixels; window left 101 with
		// the view at -50 gives 151.
		bitmapCropRect.left = edgeRect.left - dragViewLocation.x;
		bitmapCropRect.right = edgeRect.right - dragViewLocation.x;
		bitmapCropRect.top = edgeRect.top - dragViewLocation.y;
		bitmapCropRect.bottom = edgeRect.bottom - dragViewLocation.y;
		
		bitmapCropRect.left = bitmapCropRect.left < 0 ? 0 : bitmapCropRect.left;
		bitmapCropRect.top = bitmapCropRect.top < 0 ? 0 : bitmapCropRect.top;
		
		int width = edgeRect.right - edgeRect.left;
		int height = edgeRect.bottom - edgeRect.top;

		// Width and height are capped at the captured size so createBitmap is not asked for more
		// pixels than exist.
		width = width > bitmap.getWidth() ? bitmap.getWidth() : width;
		height = height > bitmap.getHeight() ? bitmap.getHeight() : height;

		Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,
				bitmapCropRect.left, bitmapCropRect.top,
				width, height);

		// The capture is temporary and is freed, unless createBitmap returned that same object.
		if (bitmap != croppedBitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		
		return croppedBitmap;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		cropOverlayView.setFixedAspectRatio(fixAspectRatio);
	}

	public void setGuidelines(int guidelines) {
		cropOverlayView.setGuidelines(guidelines);
	}

	public void rotateImage(int degrees) {
		// rotate recycles the old bitmap when it makes a new one; setImageBitmap then also resets
		// the crop window.
		mBitmap = rotate(mBitmap, degrees);
		setImageBitmap(mBitmap);
		degreesRotated += degrees;
		// Example: 270 + 180 = 450 becomes 90; negative totals keep their sign under Java's %.
		degreesRotated = degreesRotated % 360;
	}

	public void setDrawCornerFlag(boolean needDraw) {
		cropOverlayView.setDrawCornerFlag(needDraw);
	}

	@Override
	public void onCropWindowRectChanged(Rect rect) {
		dragView.setCropWindowRect(rect);
	}

	@Override
	public void onLayoutChanged(boolean changed, int left, int top, int right,
			int bottom) {
		// Called from the drag view's setFrame on every move, zoom or layout, with coordinates in
		// this view.
		Rect newRect = new Rect(left, top, right, bottom);

		// 将图片的范围限制在可见区域内, 作为裁剪窗口的范围
		int halfCornerSize = cropOverlayView.getCropCornerSize() / 2;
		// The image bounds are clipped to the visible area minus half a handle and the insets
		// before being given to the overlay.
		newRect.left = left < halfCornerSize ? halfCornerSize : left;
		newRect.right = right > this.getWidth() - halfCornerSize ? this.getWidth() - halfCornerSize : right;
		newRect.top = top < (topInset + halfCornerSize) ? topInset + halfCornerSize : top;
		newRect.bottom = bottom > this.getHeight() - bottomInset - halfCornerSize ? this.getHeight() - bottomInset - halfCornerSize : bottom;

		cropOverlayView.updateCropWindowRect(newRect, false);
	}

	private void init(Context context) {
		// The insets are set before dragView.setInsets so both views use the same drag area.
		topInset = 0;
		bottomInset = 0;
		minCropWindowSize = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.edit_image_crop_window_min_size);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.edit_image_crop_view, this,
				true);

		// 拖动图片
		dragView = (DragImageView) v.findViewById(R.id.edit_image_drag_view);
		// FIT_XY makes the bitmap fill whatever frame drag and zoom give the view.
		dragView.setScaleType(ImageView.ScaleType.FIT_XY);
		dragView.setOnDragViewLayoutChangedListener(this);
		dragView.setInsets(topInset, bottomInset);
		// The overlay is not yet assigned here, which setImageBitmap allows for.
		setImageResource(imageResource);

		// 用来裁剪拖动过的图片
		cropOverlayView = (CropOverlayView) v.findViewById(R.id.edit_image_crop_overlay_view);
		// 控制裁剪窗口的比例, 宽带, 高度
		cropOverlayView.setInitialAttributeValues(guidelines, fixedAspectRatio,
				aspectRatioX, aspectRatioY);
		// Registered last, so crop-window callbacks only start once both children are wired.
		cropOverlayView.setOnCropWindowChangedListener(this);
	}

	public void setCropWindowChangeEnabled(boolean windowChangeEnabled) {
		cropOverlayView.setCropWindowChangeEnabled(windowChangeEnabled);
	}

	public void setMaxCropSize(int crop_max_width, int crop_max_height) {
		// Non-positive sizes are ignored and the overlay keeps its current maximum.
		if (crop_max_width > 0 && crop_max_height > 0) {
			cropOverlayView.setMaxCropWindowSize(crop_max_width, crop_max_height);
		}
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// A zero angle or a null bitmap returns the input unchanged.
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			// Rotates about the bitmap centre; createBitmap with the matrix sizes the result to
			// the rotated bounds, with filtering on.
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
				// When a new bitmap is made, the input is recycled, so callers must only use the
				// returned one.
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}
			} catch (OutOfMemoryError ex) {
				// We have no memory to rotate. Return the original bitmap.
				ex.printStackTrace();
			}
		}
		return bitmap;
	}
}
