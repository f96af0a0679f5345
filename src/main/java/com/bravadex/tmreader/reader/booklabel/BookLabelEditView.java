/*
 * Drives the pull-down panel that adds or removes a book label in one of three colours, indexed 0
 * to 2 as red, yellow and blue. A caller sets the helper label view and reader service, calls
 * prepare, then setCurrentLabelIndex to choose add mode (-1) or remove mode, then feeds each drag
 * step to onDragging and finishes with onDragReleased. While the user drags, the panel slides down
 * with the finger and the tip text and arrow flip once the drag passes labelMaxHeight. In add
 * mode, horizontal movement picks the colour. Release commits the change through ReaderService,
 * and BookLabelController remembers the last colour used.
 */
package com.bravadex.tmreader.reader.booklabel;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.R;
import com.bravadex.android.utils.ScreenUtils;
import com.bravadex.tmreader.reader.api.ReaderApi;
import com.bravadex.tmreader.reader.api.ReaderService;
import com.bravadex.tmreader.reader.util.BatteryLevelListener;

public class BookLabelEditView extends RelativeLayout {

    private TextView tipView, colorTipView;
    private ImageView tipViewArrow, helperLabelView,
            yellowLabelView, blueLabelView, redLabelView;
    private View tipLayout, selectedLabelView;
    private ReaderService readerService;
    private boolean nightMode;
    /**
     * Accumulated horizontal drag in pixels, starting at the centre of the selected colour's slot;
     * divided by labelStep it gives the colour index.
     */
    private float dragOffset;
    private float labelStep;
    /**
     * Collapsed and expanded label heights; labelMinHeight is also how far the panel starts
     * hidden, and labelMaxHeight is the drag distance that flips the tip.
     */
    private int labelMinHeight;
    private int labelMaxHeight;
    /**
     * Lowest point the bottom of the tip layout follows the finger to.
     */
    private int tipLayoutMaxY;
    private int labelIndex;
    /**
     * True when setCurrentLabelIndex received an existing label's index, so release removes a
     * label instead of adding one.
     */
    private boolean isRemoving;
    /**
     * True while the drag is at or above labelMaxHeight; release only acts when it is false.
     */
    private boolean tipCollapsed;
    private BookLabelController labelController;
    /**
     * Posted by hideHelperLabelDelayed and cancelled in updateHelperLabel, so a pending hide
     * cannot remove a helper label that has just been shown again.
     */
    private Runnable hideHelperRunnable = new Runnable() {
        @Override
        public void run() {
            helperLabelView.setVisibility(GONE);
        }
    };

    public BookLabelEditView(Context context) {
        this(context, null);
    }

    public BookLabelEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookLabelEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BookLabelEditView(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Sizes are computed first because labelMaxHeight also sets tipLayoutMaxY and the colour tip's
     * top margin; in the non-fixed case an expanded label reaches the page's top padding plus one
     * text size. The theme is applied last because it needs the inflated views.
     */
    private void init(Context context) {
        labelController = new BookLabelController();
        if (BatteryLevelListener.useFixedLabelSize()) {
            labelMinHeight = ScreenUtils.dip2px(context, 36);
            labelMaxHeight = ScreenUtils.dip2px(context, 54);
        } else {
            labelMinHeight = ScreenUtils.dip2px(context, 24);
            labelMaxHeight = (int) (context.getResources().getDimension(R.dimen.page_padding_top) + context.getResources().getDimension(R.dimen.page_text_size));
        }
        tipLayoutMaxY = labelMaxHeight;
        // Each colour slot is a ninth of the screen width, so the three slots together span a
        // third of it.
        labelStep = ScreenUtils.getScreenWidth(getContext()) / 9;
        inflate(context, R.layout.reader_view_book_label_edit, this);
        tipView = (TextView) findViewById(R.id.tip_view);
        tipViewArrow = (ImageView) findViewById(R.id.tip_view_arrow);
        colorTipView = (TextView) findViewById(R.id.color_tip_view);
        tipLayout = findViewById(R.id.tip_layout);
        blueLabelView = (ImageView) findViewById(R.id.blue_book_label);
        yellowLabelView = (ImageView) findViewById(R.id.yellow_book_label);
        redLabelView = (ImageView) findViewById(R.id.red_book_label);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) colorTipView.getLayoutParams();
        layoutParams.topMargin = labelMaxHeight;
        setTheme(ReaderApi.getInstance(context).isNightMode());
    }

    /**
     * Records the mode so that prepare can skip reapplying an unchanged theme, then sets day or
     * night colours and drawables on each child view.
     */
    private void setTheme(boolean isNightMode) {
        nightMode = isNightMode;
        Context context = getContext();
        setBackgroundColor(ContextCompat.getColor(context,
                isNightMode ? R.color.reader_add_label_background_night
                        : R.color.reader_add_label_background_day));
        tipView.setTextColor(ContextCompat.getColor(context,
                isNightMode ? R.color.reader_add_label_text_night
                        : R.color.reader_add_label_text_day));
        tipViewArrow.setImageResource(
                isNightMode ? R.drawable.reader_drag_label_arrow_night
                        : R.drawable.reader_drag_label_arrow_day);
        colorTipView.setTextColor(ContextCompat.getColor(context,
                isNightMode ? R.color.reader_add_label_text_night
                        : R.color.reader_add_label_text_day));
        colorTipView.setCompoundDrawablesWithIntrinsicBounds(
                isNightMode ? R.drawable.reader_label_color_tip_image_night
                        : R.drawable.reader_label_color_tip_image_day,
                0, 0, 0);
        blueLabelView.setImageResource(isNightMode
                ? R.drawable.reader_drag_label_blue_night
                : R.drawable.reader_drag_label_blue_day);
        yellowLabelView.setImageResource(isNightMode
                ? R.drawable.reader_drag_label_yellow_night
                : R.drawable.reader_drag_label_yellow_day);
        redLabelView.setImageResource(isNightMode
                ? R.drawable.reader_drag_label_red_night
                : R.drawable.reader_drag_label_red_day);
    }

    public void setReaderService(ReaderService readerService) {
        this.readerService = readerService;
    }

    /**
     * The helper label lives outside this view and must be set before setCurrentLabelIndex,
     * onDragging or the hide methods, which all use it directly.
     */
    public void setHelperLabelView(ImageView view) {
        helperLabelView = view;
    }

    public void hideHelperLabel() {
        helperLabelView.setVisibility(GONE);
    }

    /**
     * Runs before a new drag: the theme is reapplied only if night mode has changed, and the arrow
     * is reset to 180 degrees with the tip collapsed, so the threshold check in onDragging starts
     * from the collapsed state.
     */
    public void prepare() {
        boolean newNightMode = ReaderApi.getInstance(getContext()).isNightMode();
        if (nightMode != newNightMode) {
            setTheme(newNightMode);
        }
        tipViewArrow.setRotation(180);
        tipCollapsed = true;
    }

    /**
     * -1 means the page has no label, so the colour saved by the controller is preselected and all
     * three choices are shown. Any other value is an existing label to remove, so the choices are
     * hidden and the helper label stands in for it.
     */
    public void setCurrentLabelIndex(int labelIndex) {
        if (labelIndex == -1) {
            this.labelIndex = labelController.getLastLabelIndex();
            isRemoving = false;
        } else {
            this.labelIndex = labelIndex;
            isRemoving = true;
        }
        if (!isRemoving) {
            blueLabelView.setVisibility(VISIBLE);
            yellowLabelView.setVisibility(VISIBLE);
            redLabelView.setVisibility(VISIBLE);
            blueLabelView.setAlpha(1f);
            yellowLabelView.setAlpha(1f);
            redLabelView.setAlpha(1f);
            blueLabelView.setMinimumHeight(labelMinHeight);
            yellowLabelView.setMinimumHeight(labelMinHeight);
            redLabelView.setMinimumHeight(labelMinHeight);
            // Starts dragOffset at the centre of the selected slot: with labelStep 120, yellow
            // gives 60 + 120 = 180, and 180 / 120 = 1 maps back to yellow in onDragging.
            dragOffset = labelStep / 2f;
            switch (this.labelIndex) {
                case 0:
                    selectedLabelView = redLabelView;
                    break;
                case 1:
                    selectedLabelView = yellowLabelView;
                    dragOffset += labelStep;
                    break;
                case 2:
                    selectedLabelView = blueLabelView;
                    dragOffset += labelStep * 2f;
                    break;
            }
            helperLabelView.setVisibility(GONE);
        } else {
            blueLabelView.setVisibility(INVISIBLE);
            yellowLabelView.setVisibility(INVISIBLE);
            redLabelView.setVisibility(INVISIBLE);
            updateHelperLabel(this.labelIndex);
        }
        // Hides the panel labelMinHeight above its place and puts the tip layout's bottom at
        // labelMinHeight, the same state updateTipTranslation produces for a drag of zero.
        setTranslationY(-labelMinHeight);
        tipLayout.setTranslationY(labelMinHeight - tipLayout.getHeight());
        tipView.setText(isRemoving ? R.string.reader_remove_label_drag_tip
                : R.string.reader_add_label_drag_tip);
        colorTipView.setVisibility(isRemoving ? GONE : VISIBLE);
        requestLayout();
    }

    /**
     * Cancels any pending hide, then shows the helper at full height in the chosen colour and
     * aligns its left margin with the window x of the matching colour view. INVISIBLE views keep
     * their layout position, so this lookup also works in remove mode. An index outside 0 to 2
     * leaves the margin at 0.
     */
    private void updateHelperLabel(int labelIndex) {
        helperLabelView.removeCallbacks(hideHelperRunnable);
        helperLabelView.setVisibility(VISIBLE);
        helperLabelView.setAlpha(1f);
        helperLabelView.setMinimumHeight(labelMaxHeight);
        int[] position = new int[2];
        switch (labelIndex) {
            case 0:
                redLabelView.getLocationInWindow(position);
                helperLabelView.setImageResource(nightMode ?
                        R.drawable.reader_drag_label_red_night
                        : R.drawable.reader_drag_label_red_day);
                break;
            case 1:
                yellowLabelView.getLocationInWindow(position);
                helperLabelView.setImageResource(nightMode ?
                        R.drawable.reader_drag_label_yellow_night
                        : R.drawable.reader_drag_label_yellow_day);
                break;
            case 2:
                blueLabelView.getLocationInWindow(position);
                helperLabelView.setImageResource(nightMode ?
                        R.drawable.reader_drag_label_blue_night
                        : R.drawable.reader_drag_label_blue_day);
                break;
        }
        ViewGroup.LayoutParams layoutParams = helperLabelView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = position[0];
        }
    }

    /**
     * dragOffset is the horizontal change since the last call, and dragPosition is the vertical
     * distance pulled. The tip switches text and arrow once per crossing of labelMaxHeight in
     * either direction, and in remove mode the helper fades to half alpha past the threshold.
     */
    public void onDragging(float dragOffset, float dragPosition) {
        updateTipTranslation(dragPosition);
        if (isRemoving) {
            helperLabelView.setVisibility(VISIBLE);
        }
        if (dragPosition > labelMaxHeight && tipCollapsed) {
            tipCollapsed = false;
            animateTipArrow(180, 360);
            tipView.setText(isRemoving ? R.string.reader_remove_label_relax_tip
                    : R.string.reader_add_label_relax_tip);
            if (isRemoving) {
                helperLabelView.setAlpha(0.5f);
            }
        } else if (dragPosition <= labelMaxHeight && !tipCollapsed) {
            tipCollapsed = true;
            tipView.setText(isRemoving ? R.string.reader_remove_label_drag_tip
                    : R.string.reader_add_label_drag_tip);
            animateTipArrow(0, 180);
            if (isRemoving) {
                helperLabelView.setAlpha(1f);
            }
        }
        this.dragOffset += dragOffset;
        // Colour selection only happens in add mode, past the threshold, and while the accumulated
        // offset is positive.
        if (!tipCollapsed && !isRemoving && this.dragOffset > 0) {
            // With labelStep 120, an offset of 250 gives 2 (blue); any offset of 360 or more is
            // clamped to 2.
            int newLabelIndex = (int) (this.dragOffset / labelStep);
            if (newLabelIndex == 0) {
                newLabelIndex = 0;
            } else if (newLabelIndex == 1) {
                newLabelIndex = 1;
            } else {
                newLabelIndex = 2;
            }
            // Animations run only when the slot changes: the old colour shrinks and the new one
            // expands. selectedLabelView is updated so that updateTipTranslation resizes the right
            // view.
            if (labelIndex != newLabelIndex) {
                shrinkLabel(getLabelView(labelIndex));
                selectedLabelView = getLabelView(newLabelIndex);
                expandLabel(selectedLabelView);
                this.labelIndex = newLabelIndex;
            }
        }
        requestLayout();
    }

    /**
     * Until the drag reaches labelMinHeight, the panel slides in while the tip stays fixed; after
     * that, the panel stays at zero and the tip follows the finger down to tipLayoutMaxY. Example
     * with heights 108 and 162: dragPosition 130 gives panel translation min(22, 0) = 0, puts the
     * tip bottom at 130, and makes the selected label 130 tall.
     */
    public void updateTipTranslation(float dragPosition) {
        float translationY = Math.min(-labelMinHeight + dragPosition, 0f);
        setTranslationY(translationY);
        if (translationY >= 0f) {
            tipLayout.setTranslationY(Math.min(dragPosition, tipLayoutMaxY)
                    - tipLayout.getHeight());
            // isShown is false in remove mode because the colour views are INVISIBLE, so only a
            // label being added grows here.
            if (selectedLabelView != null && selectedLabelView.isShown()) {
                selectedLabelView.setMinimumHeight((int) Math.min(dragPosition,
                        labelMaxHeight));
            }
        } else {
            tipLayout.setTranslationY(labelMinHeight - tipLayout.getHeight());
        }
        requestLayout();
    }

    /**
     * Acts only when released past the threshold with a service set. On removal, the removed
     * colour is shown half-faded at full height in place of the helper. On adding, the helper
     * shows the new colour, and the colour is saved so the next add preselects it.
     */
    public void onDragReleased() {
        if (readerService != null && !tipCollapsed) {
            if (isRemoving) {
                readerService.removeBookLabel();
                View labelView = getLabelView(labelIndex);
                labelView.setVisibility(VISIBLE);
                labelView.setAlpha(0.5f);
                labelView.setMinimumHeight(labelMaxHeight);
                helperLabelView.setVisibility(GONE);
            } else {
                readerService.addBookLabel(labelIndex);
                updateHelperLabel(labelIndex);
                labelController.saveLastLabelIndex(labelIndex);
            }
        }
    }

    /**
     * The helper is hidden 100 ms later rather than at once; updateHelperLabel cancels the hide if
     * the helper is needed again first.
     */
    public void hideHelperLabelDelayed() {
        if (helperLabelView.isShown()) {
            helperLabelView.postDelayed(hideHelperRunnable, 100);
        }
    }

    /**
     * Draws a saved label straight onto a page canvas, reading night mode fresh rather than from
     * the cached field. Red's right edge sits 16 dp from the screen's right edge, and each next
     * colour sits one icon width plus 8 dp further left. Each icon is labelMaxHeight tall from the
     * top. Indices outside 0 to 2 draw nothing.
     */
    public void drawLabelIcon(Canvas canvas, int labelIndex) {
        Context context = getContext();
        boolean nightMode = ReaderApi.getInstance(context).isNightMode();
        int iconResId;
        switch (labelIndex) {
            case 0:
                iconResId = nightMode ? R.drawable.reader_drag_label_red_night
                        : R.drawable.reader_drag_label_red_day;
                break;
            case 1:
                iconResId = nightMode ? R.drawable.reader_drag_label_yellow_night
                        : R.drawable.reader_drag_label_yellow_day;
                break;
            case 2:
                iconResId = nightMode ? R.drawable.reader_drag_label_blue_night
                        : R.drawable.reader_drag_label_blue_day;
                break;
            default:
                return;
        }
        Drawable icon = ContextCompat.getDrawable(context, iconResId);
        int marginRight;
        int iconWidth = icon.getIntrinsicWidth();
        switch (labelIndex) {
            case 0:
                marginRight = ScreenUtils.getScreenWidth(context)
                        - ScreenUtils.dip2px(context, 16) - iconWidth;
                break;
            case 1:
                marginRight = ScreenUtils.getScreenWidth(context)
                        - ScreenUtils.dip2px(context, 24) - iconWidth * 2;
                break;
            case 2:
                marginRight = ScreenUtils.getScreenWidth(context)
                        - ScreenUtils.dip2px(context, 32) - iconWidth * 3;
                break;
            default:
                return;
        }
        icon.setBounds(marginRight, 0, marginRight + iconWidth, labelMaxHeight);
        icon.draw(canvas);
    }

    /**
     * An unknown index falls back to red, so callers always receive a view.
     */
    private View getLabelView(int labelIndex) {
        View labelView;
        switch (labelIndex) {
            case 0:
                labelView = redLabelView;
                break;
            case 1:
                labelView = yellowLabelView;
                break;
            case 2:
                labelView = blueLabelView;
                break;
            default:
                labelView = redLabelView;
                break;
        }
        return labelView;
    }

    /**
     * Sets the start angle explicitly; the 180 to 360 turn on expanding and the 0 to 180 turn on
     * collapsing each flip the arrow by half a turn over 200 ms.
     */
    private void animateTipArrow(int rotationFrom, int rotationTo) {
        tipViewArrow.setRotation(rotationFrom);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tipViewArrow,
                "rotation", rotationFrom, rotationTo);
        animator.setDuration(200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Animates minimumHeight from the collapsed to the expanded size with a slight overshoot,
     * requesting layout on each update so the parent remeasures the label.
     */
    private void expandLabel(final View labelView) {
        ObjectAnimator animator = ObjectAnimator.ofInt(labelView,
                "minimumHeight", labelMinHeight, labelMaxHeight);
        animator.setDuration(200);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                labelView.requestLayout();
            }
        });
    }

    /**
     * The reverse of expandLabel, animating from labelMaxHeight back down to labelMinHeight.
     */
    private void shrinkLabel(final View labelView) {
        ObjectAnimator animator = ObjectAnimator.ofInt(labelView,
                "minimumHeight", labelMaxHeight, labelMinHeight);
        animator.setDuration(200);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                labelView.requestLayout();
            }
        });
    }
}
