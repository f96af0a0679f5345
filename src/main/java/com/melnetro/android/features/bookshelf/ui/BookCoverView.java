/*
 * Shows one book cover with a selection mask and checkbox, a discount label, an update flag and a
 * circular download progress control, all inflated from a layout. A border and a pressed-state
 * overlay are painted on top of the children in dispatchDraw, and their bounds are refreshed in
 * onLayout. onMeasure forces a 92:120 width-to-height ratio, driven by the width when the width is
 * bounded and by the height otherwise. A click routed through clickListener reads downloadState
 * and asks the shared DownloadManager either to pause or to start the download of the current
 * bookItem.
 */
package com.melnetro.android.features.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.utils.DensityUtils;
import com.bravadex.android.utils.Logger;
import com.melnetro.android.AppConfig;
import com.melnetro.android.features.bookdownload.DownloadManager;
import com.melnetro.android.features.bookshelf.model.BookItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.OnSingleClickListener;

/**
 * 书籍封面
 */
public class BookCoverView extends RelativeLayout {
    /**
     * Gates every Logger call in toggleDownload.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    private BookItem bookItem;
    private NetImageView coverImage;
    private View maskLayer;
    private BookProgressView downloadButton;
    private CheckBox checkBox;
    private View updateFlag;
    private View discountText;


    /**
     * Numeric download state read by toggleDownload: 3 leads to a pause, 4 or 5 to a start, and
     * any other value, including the initial 0, does nothing.
     */
    private int downloadState = 0;

    /**
     * Painted over the children in dispatchDraw only while borderVisible is true.
     */
    private Drawable borderDrawable = null;
    private boolean borderVisible = true;

    /**
     * Solid colour overlay painted over everything while the view is pressed and enabled.
     */
    private Drawable pressedDrawable;

    public BookCoverView(Context context) {
        super(context);
        init(context);
    }

    public BookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this. The layout is inflated into this view first so that the
     * findViewById lookups below can succeed. The progress wheel gets no thumb, a progress colour
     * plus a background that has the same RGB with an added alpha byte, a 2dp stroke converted to
     * pixels, and a starting progress of zero.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bookmark_cover, this);
        int wheelSize = DensityUtils.dip2px(getContext(), 2f);

        coverImage = (NetImageView) findViewById(R.id.bookmark_cover_imageview);
        maskLayer = findViewById(R.id.bookmark_cover_mask_layer);
        checkBox = (CheckBox) findViewById(R.id.bookmark_checkbox);
        discountText = findViewById(R.id.bookmark_discount_text);

        downloadButton = (BookProgressView) findViewById(R.id.bookmark_download_btn);
        downloadButton.setThumbEnabled(false);
        downloadButton.setProgressColor(Color.parseColor("#fea03c"));
        downloadButton.setProgressBackgroundColor(Color.parseColor("#66fea03c"));
        downloadButton.setWheelSize(wheelSize);
        downloadButton.setProgress(0f);

        updateFlag = findViewById(R.id.bookmark_update_flag);

        coverImage.setDefaultImage(R.drawable.img_bookmark_def);

        // A drawable keeps empty bounds until onLayout sizes it, so nothing of it is visible
        // before the first layout.
        borderDrawable = context.getResources().getDrawable(R.drawable.img_bookmark_border);

        pressedDrawable = new ColorDrawable(getResources().getColor(R.color.common_item_color_p));
    }

    /**
     * The mask layer is visible only while the checkbox is checked, so both always change
     * together.
     */
    public void setChecked(boolean check) {
        checkBox.setChecked(check);
        maskLayer.setVisibility(check ? VISIBLE : GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border lands above them, and the pressed overlay, drawn
        // last, covers the border as well.
        super.dispatchDraw(canvas);

        if (borderVisible && borderDrawable != null)
            borderDrawable.draw(canvas);

        if (isPressed() && isEnabled() && pressedDrawable != null)
            pressedDrawable.draw(canvas);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // 重绘以刷新按下状态的前景
        invalidate();
    }

    /**
     * Sends clicks to toggleDownload through the onSingleClick callback of OnSingleClickListener.
     */
    private OnClickListener clickListener = new OnSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            toggleDownload();
        }
    };

    /**
     * Needs bookItem to be set before a click arrives in state 3, 4 or 5, because those branches
     * read its id and priority.
     */
    private void toggleDownload() {
        if (DEBUG) {
            Logger.d("BookCoverView", "  BookCoverView, progress view clicked, mCurDownloadState = " + downloadState);
        }

        if (downloadState == 3) {
            String bookId = bookItem.getBookId();
            DownloadManager.getInstance().pauseDownload(bookId);
            if (DEBUG) {
                Logger.d("BookCoverView", "    pause download, bookId = " + bookId);
            }
        } else if (downloadState == 4 || downloadState == 5) {
            String bookId = bookItem.getBookId();
            int priority = bookItem.getPriority();
            DownloadManager.getInstance().startDownload(bookId, priority);
            if (DEBUG) {
                Logger.d("BookCoverView", "    start download, bookId = " + bookId);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // r - l and b - t are this view's own width and height, so both drawables cover it from
        // its top-left corner; for example, l=10 and r=110 give a width of 100.
        if (pressedDrawable != null)
            pressedDrawable.setBounds(0, 0, r - l, b - t);

        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        boolean widthExactly;
        // Width governs whenever its mode is EXACTLY or AT_MOST. Height governs only when the
        // width is UNSPECIFIED and the height is bounded. When both are unspecified there is no
        // size to derive from, and the method throws.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            widthExactly = true;
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            widthExactly = false;
        } else {
            throw new IllegalStateException("width or height needs to be set to match_parent or a specific dimension");
        }

        // 封面宽高比为 92:120
        int desiredWidth = 0;
        int desiredHeight = 0;
        if (widthExactly) {
            desiredWidth = widthSize;
            // For example, a width of 184 gives a height of 184*120/92 = 240.
            desiredHeight = desiredWidth * 120 / 92;
            // A height limit of 0 skips the clamp. Otherwise, for a width of 184 and a limit of
            // 200, the height becomes 200 and the width becomes (int)(200*92/120 + 0.5) = 153,
            // which is rounded to the nearest pixel.
            if (heightSize > 0 && desiredHeight > heightSize) {
                desiredHeight = heightSize;
                desiredWidth = (int) ((float) desiredHeight * 92 / 120 + 0.5f);
            }
        } else {
            desiredHeight = heightSize;
            // Integer division truncates here, with no rounding; for example, a height of 240
            // gives a width of 184.
            desiredWidth = desiredHeight * 92 / 120;
        }

        desiredWidth += 0;
        desiredHeight += 0;
        // Measure Width
        int width = desiredWidth;
        // Measure Height
        int height = desiredHeight;
        // Both sizes are passed as EXACTLY, so the RelativeLayout takes exactly the cover size and
        // lays out its children inside it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
