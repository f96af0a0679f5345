/*
 * Pull-down panel for adding or removing a page label, with three coloured slot icons that grow
 * and shrink during a drag, an arrow with a hint text, and a colour-choice tip. Callers call
 * show() to reset from the model, then feed scroll deltas and the pull distance through onScroll
 * and updateDragPosition, and finish with onDragRelease. A selected index in the model switches to
 * remove mode; otherwise the pending index seeds the selected slot, and vertical drag moves the
 * selection across slots in bands of dragStep. Methods that touch the shared animators are
 * synchronized on the view.
 */
package com.bravadex.reader.label;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.widget.PageCanvasView;
import com.bravadex.android.readsdk.widget.ScalableImageView;
import com.bravadex.android.readsdk.widget.TextLayoutView;
import com.bravadex.tmreader.reader.label.R;

public class AddLabelView extends PageCanvasView {
    private ScalableImageView[] slotImages;
    private ScalableImageView arrowImage;
    private ValueAnimator[] slotAnimators;
    private ValueAnimator moveAnimator;
    /**
     * Height of one selection band, one ninth of the smaller screen dimension; for example, 1080
     * gives 120.
     */
    private float dragStep;
    /**
     * True while the pull distance is at or below the label height; onDragRelease commits only
     * when it is false.
     */
    private boolean expanded;
    private int selectedSlot;
    private TextLayoutView addTextView;
    private ScalableImageView colorTipImage;
    private TextLayoutView colorTextView;
    private final LabelContract.LabelModel labelModel;
    private boolean removeMode;
    private LabelStyle labelStyle;
    private float dragOffset;

    public AddLabelView(Context context, LabelContract.LabelModel labelModel,
            LabelStyle labelStyle) {
        super(context);
        this.labelModel = labelModel;
        this.labelStyle = labelStyle;
        initData();
        initViews();
        applyNightMode(false);
    }

    private void initData() {
        slotAnimators = new ValueAnimator[3];
        dragStep = SdkUtils.getMinScreenSize(getContext()) / 9;
    }

    private void initViews() {
        initAddSlots();
        initAddViews();
    }

    private void initAddSlots() {
        slotImages = new ScalableImageView[3];
        for (int i = 0; i < 3; i++) {
            slotImages[i] = new ScalableImageView(getContext());
            addChildView(slotImages[i]);
        }
    }

    private void initAddViews() {
        //初始化添加view
        arrowImage = new ScalableImageView(getContext());
        addTextView = new TextLayoutView(getContext());
        addTextView.setText(R.string.label_drag_add_tip);
        addTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelStyle.getTextSize());
        addChildView(arrowImage);
        addChildView(addTextView);

        //初始化选择颜色view
        colorTipImage = new ScalableImageView(getContext());
        colorTextView = new TextLayoutView(getContext());
        colorTextView.setText(R.string.label_select_color);
        colorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelStyle.getTextSize());
        addChildView(colorTipImage);
        addChildView(colorTextView);
    }

    public void applyNightMode(boolean isNight) {
        setBackgroundColor(ContextCompat.getColor(getContext(), isNight ?
                R.color.reader_add_label_background_night :
                R.color.reader_add_label_background_day));
        // Sets the style's night flag before loading the slot icons, because getIconRes picks day
        // or night resources from that flag.
        labelStyle.setNight(isNight);
        for (int i = 0; i < 3; i++) {
            slotImages[i].setImageResource(labelStyle.getIconRes(i));
        }
        Context context = getContext();
        setBackgroundColor(ContextCompat.getColor(context, isNight ?
                R.color.reader_add_label_background_night :
                R.color.reader_add_label_background_day));
        addTextView.setTextColor(ContextCompat.getColor(context, isNight ?
                R.color.reader_add_label_text_night : R.color.reader_add_label_text_day));
        arrowImage.setImageResource(isNight ?
                R.drawable.label_drag_arrow_night : R.drawable.label_drag_arrow_day);
        colorTextView.setTextColor(ContextCompat.getColor(context,
                isNight ? R.color.reader_add_label_text_night : R.color.reader_add_label_text_day));
        colorTipImage.setImageResource(isNight ?
                R.drawable.label_color_tip_image_night : R.drawable.label_color_tip_image_day);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rows are laid out only when the view's bounds change; same-size passes keep the earlier
        // positions.
        if (!changed) {
            return;
        }
        layoutRow(arrowImage, addTextView, 0);
        layoutRow(colorTipImage, colorTextView, labelStyle.getTextTop());
    }

    // Centers an image followed by its text horizontally at the given top
    private void layoutRow(ScalableImageView image, TextLayoutView textView, int topMargin) {
        int margin = DisplayUtils.dip2px(getContext(), 5f);
        int imageWidth = image.getMeasuredWidth();
        int imageHeight = image.getMeasuredHeight();
        int textWidth = textView.measureTextWidth();
        int viewWidth = getWidth();
        // Centres image, gap and text as one block: a width of 1080, text 200, image 40 and a 15
        // px gap give a left edge of (1080 - 255) / 2 = 412.
        int layoutLeft = (viewWidth - (textWidth + imageWidth + margin)) / 2;
        // Offsetting by half the difference between text size and image height centres the image
        // vertically on the text line.
        image.layoutAt(layoutLeft, topMargin + (labelStyle.getTextSize() - imageHeight) / 2,
                imageWidth, image.getMeasuredHeight());
        textView.layoutAt(layoutLeft + imageWidth + margin, topMargin,
                textWidth, image.getMeasuredHeight());
    }

    public void show() {
        expanded = true;
        // Dropping the arrow animator makes getArrowRotation report 180 until the next rotation
        // starts.
        moveAnimator = null;
        cancelSlotAnimations();
        updateFromModel();
    }

    private void updateFromModel() {
        int selected = labelModel.getSelectedIndex();
        // Any selected index other than -1 switches to remove mode, which hides every slot icon
        // except the selected one; that one is shown half transparent at its label bounds.
        removeMode = selected != -1;
        for (int i = 0; i < 3; i++) {
            slotImages[i].setVisible(!removeMode);
            // Alpha is reset to fully opaque so that a half-transparent slot from an earlier
            // remove pass does not persist.
            slotImages[i].setAlpha(255);
        }
        colorTextView.setVisible(!removeMode);
        colorTipImage.setVisible(!removeMode);
        if (removeMode) {
            selectedSlot = selected;
            Rect labelBounds = labelStyle.getLabelBounds(selectedSlot);
            slotImages[selectedSlot].setVisible(true);
            slotImages[selectedSlot].setAlpha(128);
            slotImages[selectedSlot].layoutAt(labelBounds.left, labelBounds.top,
                    labelBounds.width(), labelBounds.height());
        } else {
            selectedSlot = labelModel.getPendingIndex();
            // Starts the offset in the middle of the pending slot's band: with dragStep 120 and
            // pending slot 1 it is 60 + 120 = 180, which maps back to slot 1.
            dragOffset = dragStep / 2;
            if (selectedSlot == 1) {
                dragOffset += dragStep;
            } else if (selectedSlot == 2) {
                dragOffset += dragStep * 2;
            }
        }
    }

    /**
     * For each scroll event, dy moves the slot selection and topMargin, the pull distance, decides
     * the expanded state and the arrow rotation.
     */
    public synchronized void onScroll(float dy, float topMargin) {
        updateSelectedSlot(dy);
        updateExpanded(topMargin);
    }

    private synchronized void updateExpanded(float topMargin) {
        // Crossing the label height flips expanded once per crossing; the arrow turns from 180 to
        // 360 when pulled past it and from 0 to 180 when pushed back.
        if (topMargin > labelStyle.getLabelHeight() && expanded) {
            expanded = false;
            animateArrow(180f, 360f);
        } else if (topMargin <= labelStyle.getLabelHeight() && !expanded) {
            expanded = true;
            animateArrow(0f, 180f);
        }
    }

    private synchronized void updateSelectedSlot(float dy) {
        if (removeMode) {
            return;
        }
        dragOffset += dy;
        // An offset at or below zero leaves the selection unchanged, and two bands or more map to
        // slot 2; for example, 300 / 120 truncates to 2.
        if (dragOffset > 0f) {
            int slot;
            switch ((int) (dragOffset / dragStep)) {
                case 0:
                    slot = 0;
                    break;
                case 1:
                    slot = 1;
                    break;
                default:
                    slot = 2;
                    break;
            }
            if (selectedSlot != slot) {
                cancelSlotAnimations();
                float innerSize = labelStyle.getLabelInnerSize();
                float labelHeight = labelStyle.getLabelHeight();
                // The new slot grows from the inner size to the full label height while the old
                // one shrinks back, both with overshoot.
                animateSlot(slot, innerSize, labelHeight);
                animateSlot(selectedSlot, labelHeight, innerSize);
                selectedSlot = slot;
            }
        }
    }

    private synchronized void animateArrow(float from, float to) {
        if (moveAnimator != null) {
            moveAnimator.cancel();
        }
        moveAnimator = ValueAnimator.ofFloat(from, to);
        moveAnimator.setDuration(200);
        moveAnimator.setInterpolator(new LinearInterpolator());
        moveAnimator.start();
    }

    private synchronized float getArrowRotation() {
        // With no animator the arrow reads 180; otherwise it reads the animator's current value,
        // which stays at the end value after the animator finishes.
        return moveAnimator == null ? 180f : (float) moveAnimator.getAnimatedValue();
    }

    private synchronized void animateSlot(int slot, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(200);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
        slotAnimators[slot] = animator;
    }

    private synchronized float getSlotPosition(int slot) {
        // A finished or missing animator falls back to the rest size: full height for the selected
        // slot and the inner size for the others.
        if (slotAnimators[slot] != null && slotAnimators[slot].isRunning()) {
            return (float) slotAnimators[slot].getAnimatedValue();
        }
        return selectedSlot == slot ?
                labelStyle.getLabelHeight() : labelStyle.getLabelInnerSize();
    }

    public synchronized boolean isAnimating() {
        if (moveAnimator != null && moveAnimator.isRunning()) {
            return true;
        }
        for (int i = 0; i < 3; i++) {
            if (slotAnimators[i] != null && slotAnimators[i].isRunning()) {
                return true;
            }
        }
        return false;
    }

    public synchronized void cancelAnimations() {
        if (moveAnimator != null && moveAnimator.isRunning()) {
            moveAnimator.cancel();
            moveAnimator = null;
        }
        cancelSlotAnimations();
    }

    private synchronized void cancelSlotAnimations() {
        for (int i = 0; i < 3; i++) {
            // Only running animators are cancelled and cleared; finished ones stay stored, but
            // getSlotPosition ignores them.
            if (slotAnimators[i] != null && slotAnimators[i].isRunning()) {
                slotAnimators[i].cancel();
                slotAnimators[i] = null;
            }
        }
    }

    public void updateDragPosition(float topMargin) {
        if (!removeMode) {
            for (int i = 0; i < 3; i++) {
                Rect labelBounds = labelStyle.getLabelBounds(i);
                // Each slot's height is the smaller of the pull distance and its animated size, so
                // icons stay cut off until the pull reaches their full size.
                slotImages[i].layoutAt(labelBounds.left, labelBounds.top, labelBounds.width(),
                        (int) Math.min(topMargin, getSlotPosition(i)));
            }
        }
        // The arrow follows the pull but stops 3 dp short of the label height, and the hint text
        // sits directly above the arrow's line.
        int arrowTop = (int) Math
                .min(labelStyle.getLabelHeight() - DisplayUtils.dip2px(getContext(), 3f), topMargin);
        Rect arrowFrame = arrowImage.getBounds();
        int top = arrowTop - arrowFrame.height() + (labelStyle.getTextSize() - arrowFrame.height()) / 2;
        arrowImage.layoutAt(arrowFrame.left, top,
                arrowFrame.width(), arrowFrame.height());
        arrowImage.setRotation(getArrowRotation());
        Rect addTextFrame = addTextView.getBounds();
        addTextView.layoutAt(addTextFrame.left, arrowTop - addTextFrame.height(),
                addTextFrame.width(), addTextFrame.height());
        updateHintText(topMargin);
    }

    private void updateHintText(float position) {
        if (removeMode) {
            // Beyond the label height the relax tip is shown, matching the point at which
            // onDragRelease acts; otherwise the drag tip is shown.
            if (position > labelStyle.getLabelHeight()) {
                addTextView.setText(R.string.label_relax_remove_tip);
            } else {
                addTextView.setText(R.string.label_drag_remove_tip);
            }
        } else {
            if (position > labelStyle.getLabelHeight()) {
                addTextView.setText(R.string.label_relax_add_tip);
            } else {
                addTextView.setText(R.string.label_drag_add_tip);
            }
        }
    }

    public void onDragCancel() {
    }

    public void onDragRelease() {
        // Commits only when the pull ended beyond the label height (expanded false); any other
        // release changes nothing.
        if (!expanded) {
            if (removeMode) {
                labelModel.removeSelected();
            } else {
                labelModel.addLabelAt(selectedSlot);
                labelModel.notifyLabelAdded(selectedSlot);
            }
        }
    }
}
