/*
 * Drives a pull-down overlay for adding or removing a label in one of three colours. The caller
 * runs a drag as a sequence: prepare and setCurrentLabelIndex before it, onDragMove on each move,
 * onDrop on release, then hideHelperDelayed. setHelperLabelView must be called first, because
 * helperLabelView is used without null checks. Dragging past expandedHeight switches the overlay
 * from collapsed to expanded, which turns the arrow and changes the tip text. In add mode, the
 * accumulated dy offset picks which label is enlarged. On drop, the choice goes to ReaderService,
 * and the caller-owned helper ImageView stands in for the chosen label on screen.
 */
package com.melnetro.android.reader.booklabel;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetro.android.reader.api.ReaderService;
import com.melnetro.android.reader.api.ReaderSettings;
import com.melnetro.android.reader.util.DensityUtil;
import com.melnetro.android.reader.util.DeviceUtil;
import com.melnetro.android.readerlib.R;

/**
 * 添加、删除书签的浮层
 */
public class BookLabelEditView extends RelativeLayout {

    private TextView tipView;
    private ImageView tipArrow;
    private TextView colorTipView;
    private View tipLayout;
    private ImageView blueLabel;
    private ImageView yellowLabel;
    private ImageView redLabel;
    private ImageView helperLabelView;

    private ReaderService readerService;
    private BookLabelRecorder labelRecorder;
    private boolean collapsed; // 是否处于折叠状态
    private boolean nightMode; // 是否处于夜间模式
    private View activeLabel; // 当前正在扩大的书签
    /**
     * Running sum of dy from onDragMove. Divided by labelSpacing, it selects the label in add
     * mode. setCurrentLabelIndex seeds it at the middle of the current label's slot.
     */
    private float dragOffset;
    private boolean removeMode; // 是否处于移除书签的模式
    /**
     * One ninth of the screen width, used as the width of each dragOffset slot that maps to one
     * label.
     */
    private float labelSpacing;
    /**
     * Label heights in px. Collapsed is the resting height. Expanded is both the enlarged label
     * height and the absY beyond which the overlay counts as expanded.
     */
    private int collapsedHeight;
    private int expandedHeight;
    private int maxTopOffset;
    /**
     * Selected label: 0 red, 1 yellow, 2 blue, matching getLabelView.
     */
    private int currentLabelIndex;

    /**
     * Posted by hideHelperDelayed and cancelled in showHelperLabel, so an older pending hide
     * cannot undo a new show.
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

    public BookLabelEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BookLabelEditView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        labelRecorder = new BookLabelRecorder();
        // On large screens the heights are fixed dp values. Otherwise the expanded height is the
        // page's top padding plus one text size.
        if (DeviceUtil.isLargeScreen()) {
            collapsedHeight = DensityUtil.dip2px(context, 36);
            expandedHeight = DensityUtil.dip2px(context, 54);
        } else {
            collapsedHeight = DensityUtil.dip2px(context, 24);
            expandedHeight = (int) (context.getResources().getDimension(R.dimen.page_padding_top)
                    + context.getResources().getDimension(R.dimen.page_text_size));
        }
        maxTopOffset = expandedHeight;
        labelSpacing = DensityUtil.getScreenWidth(getContext()) / 9;
        inflate(context, R.layout.reader_view_book_label_edit, this);
        tipView = (TextView) findViewById(R.id.tip_view);
        tipArrow = (ImageView) findViewById(R.id.tip_view_arrow);
        colorTipView = (TextView) findViewById(R.id.color_tip_view);
        tipLayout = findViewById(R.id.tip_layout);
        blueLabel = (ImageView) findViewById(R.id.blue_book_label);
        yellowLabel = (ImageView) findViewById(R.id.yellow_book_label);
        redLabel = (ImageView) findViewById(R.id.red_book_label);
        MarginLayoutParams lp = (MarginLayoutParams) colorTipView.getLayoutParams();
        // Places the colour tip just below the fully expanded labels.
        lp.topMargin = expandedHeight;
        setTheme(ReaderSettings.getInstance(context).isNightMode());
    }

    private void setTheme(boolean nightMode) {
        this.nightMode = nightMode;
        Context context = getContext();
        setBackgroundColor(context.getResources().getColor(
                nightMode ? R.color.reader_add_label_background_night : R.color.reader_add_label_background_day));
        tipView.setTextColor(context.getResources().getColor(
                nightMode ? R.color.reader_add_label_text_night : R.color.reader_add_label_text_day));
        tipArrow.setImageResource(nightMode ? R.drawable.reader_drag_label_arrow_night
                : R.drawable.reader_drag_label_arrow_day);
        colorTipView.setTextColor(context.getResources().getColor(
                nightMode ? R.color.reader_add_label_text_night : R.color.reader_add_label_text_day));
        colorTipView.setCompoundDrawablesWithIntrinsicBounds(
                nightMode ? R.drawable.reader_label_color_tip_image_night : R.drawable.reader_label_color_tip_image_day,
                0, 0, 0);
        blueLabel.setImageResource(nightMode ? R.drawable.reader_drag_label_blue_night
                : R.drawable.reader_drag_label_blue_day);
        yellowLabel.setImageResource(nightMode ? R.drawable.reader_drag_label_yellow_night
                : R.drawable.reader_drag_label_yellow_day);
        redLabel.setImageResource(nightMode ? R.drawable.reader_drag_label_red_night
                : R.drawable.reader_drag_label_red_day);
    }

    public void setReaderService(ReaderService service) {
        readerService = service;
    }

    public void setHelperLabelView(ImageView view) {
        helperLabelView = view;
    }

    public void hideHelperLabel() {
        helperLabelView.setVisibility(GONE);
    }

    public void prepare() {
        boolean nightMode = ReaderSettings.getInstance(getContext()).isNightMode();
        if (this.nightMode != nightMode) {
            setTheme(nightMode);
        }
        // Each drag starts collapsed with the arrow at 180 degrees, the start angle that
        // rotateArrow uses when collapsing.
        tipArrow.setRotation(180);
        collapsed = true;
    }

    public void setCurrentLabelIndex(int currentLabelIndex) {
        // -1 means add mode. It starts from the colour the recorder last saved and shows all three
        // labels collapsed and fully opaque.
        if (currentLabelIndex == -1) {
            this.currentLabelIndex = labelRecorder.getLastLabelIndex();
            removeMode = false;
            blueLabel.setVisibility(VISIBLE);
            yellowLabel.setVisibility(VISIBLE);
            redLabel.setVisibility(VISIBLE);
            blueLabel.setAlpha(1f);
            yellowLabel.setAlpha(1f);
            redLabel.setAlpha(1f);
            blueLabel.setMinimumHeight(collapsedHeight);
            yellowLabel.setMinimumHeight(collapsedHeight);
            redLabel.setMinimumHeight(collapsedHeight);
            // Seeds dragOffset at the centre of the current label's slot, so the same label stays
            // selected until dy moves half a slot. Example: index 1 with labelSpacing 120 gives 60
            // + 120 = 180, which is level 1, yellow.
            dragOffset = labelSpacing / 2f;
            switch (this.currentLabelIndex) {
                case 0:
                    activeLabel = redLabel;
                    break;
                case 1:
                    activeLabel = yellowLabel;
                    dragOffset += labelSpacing;
                    break;
                case 2:
                    activeLabel = blueLabel;
                    dragOffset += 2 * labelSpacing;
                    break;
                default:
                    break;
            }
            helperLabelView.setVisibility(GONE);
        } else {
            this.currentLabelIndex = currentLabelIndex;
            removeMode = true;
            blueLabel.setVisibility(INVISIBLE);
            yellowLabel.setVisibility(INVISIBLE);
            redLabel.setVisibility(INVISIBLE);
            showHelperLabel(this.currentLabelIndex);
        }
        // Shifts the overlay up by collapsedHeight so it starts hidden; updateTranslation pulls it
        // down as absY grows.
        setTranslationY(-collapsedHeight);
        tipLayout.setTranslationY(collapsedHeight - tipLayout.getHeight());
        tipView.setText(removeMode ? R.string.reader_remove_label_drag_tip : R.string.reader_add_label_drag_tip);
        colorTipView.setVisibility(removeMode ? View.GONE : View.VISIBLE);
        requestLayout();
	}

    /**
     * 显示被拖拽的标签
     * 
     * @param index 拖拽的标签的索引
     */
    private void showHelperLabel(int index) {
        helperLabelView.removeCallbacks(hideHelperRunnable);
        helperLabelView.setVisibility(VISIBLE);
        helperLabelView.setAlpha(1f);
        helperLabelView.setMinimumHeight(expandedHeight);
        // Only the x position of the matching label is copied. An index outside 0 to 2 leaves
        // tmpLocation at 0 and the image unchanged.
        int[] tmpLocation = new int[2];
        switch (index) {
            case 0:
                redLabel.getLocationInWindow(tmpLocation);
                helperLabelView.setImageResource(nightMode ? R.drawable.reader_drag_label_red_night
                        : R.drawable.reader_drag_label_red_day);
                break;
            case 1:
                yellowLabel.getLocationInWindow(tmpLocation);
                helperLabelView.setImageResource(nightMode ? R.drawable.reader_drag_label_yellow_night
                        : R.drawable.reader_drag_label_yellow_day);
                break;
            case 2:
                blueLabel.getLocationInWindow(tmpLocation);
                helperLabelView.setImageResource(nightMode ? R.drawable.reader_drag_label_blue_night
                        : R.drawable.reader_drag_label_blue_day);
                break;
            default:
                break;
        }
        ViewGroup.LayoutParams lp = helperLabelView.getLayoutParams();
        // The left margin is set only when the parent supplies MarginLayoutParams.
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) lp;
            layoutParams.leftMargin = tmpLocation[0];
        }
    }

    /**
     * 标签发生拖拽的回调
     * 
     * @param dy   拖拽的偏移量
     * @param absY eventY坐标值
     */
    public void onDragMove(float dy, float absY) {
        // Translation is updated before the threshold checks, so the overlay follows the finger
        // even when the state does not change.
        updateTranslation(absY);
        if (removeMode) {
            helperLabelView.setVisibility(VISIBLE);
        }
        // Crossing expandedHeight in either direction toggles collapsed once. The arrow turns 180
        // to 360 when expanding and 0 to 180 when collapsing. In remove mode the helper shows at
        // half opacity while a drop would remove it.
        if (absY > expandedHeight && collapsed) {
            collapsed = false;
            rotateArrow(180, 360);
            int resId = (removeMode ? R.string.reader_remove_label_relax_tip : R.string.reader_add_label_relax_tip);
            tipView.setText(resId);
            if (removeMode) {
                helperLabelView.setAlpha(0.5f);
            }
        } else if (absY <= expandedHeight && !collapsed) {
            collapsed = true;
            int resId = (removeMode ? R.string.reader_remove_label_drag_tip : R.string.reader_add_label_drag_tip);
            tipView.setText(resId);
            rotateArrow(0, 180);
            if (removeMode) {
                helperLabelView.setAlpha(1f);
            }
        }
        dragOffset += dy;
        // Label choice runs only while expanded in add mode. Example: labelSpacing 120 and
        // dragOffset 250 give level 2, blue; any level above 2 also picks blue. A non-positive
        // offset keeps the current label.
        if (!collapsed && !removeMode && dragOffset > 0) {
            int index;
            int level = (int) (dragOffset / labelSpacing);
            switch (level) {
                case 0:
                    index = 0;
                    break;
                case 1:
                    index = 1;
                    break;
                default:
                    index = 2;
                    break;
            }
            // Animates only when the index changes, shrinking the old label and enlarging the new
            // one.
            if (currentLabelIndex != index) {
                shrinkLabel(getLabelView(currentLabelIndex));
                activeLabel = getLabelView(index);
                expandLabel(activeLabel);
                currentLabelIndex = index;
            }
        }
        requestLayout();
    }

    /**
     * 更新标签UI效果的显示
     * 
     * @param absY eventY坐标值
     */
    public void updateTranslation(float absY) {
        // Slides the overlay down with the finger until it is fully shown. Example:
        // collapsedHeight 72 and absY 40 give -32, and any absY of 72 or more gives 0.
        float tmpY = Math.min(-collapsedHeight + absY, 0);
        setTranslationY(tmpY);
        // Once the overlay is fully shown, the tip follows the finger down to maxTopOffset and the
        // active label grows with absY up to expandedHeight. Before that, the tip stays at its
        // start position.
        if (tmpY >= 0) {
            tipLayout.setTranslationY(Math.min(absY, maxTopOffset) - tipLayout.getHeight());
            if (activeLabel != null && activeLabel.isShown()) {
                activeLabel.setMinimumHeight((int) Math.min(absY, expandedHeight));
            }
        } else {
            tipLayout.setTranslationY(collapsedHeight - tipLayout.getHeight());
        }
        requestLayout();
    }

    public void onDrop() {
        // A drop acts only after the drag has passed expandedHeight and a service is set;
        // otherwise nothing is sent.
        if (readerService != null && !collapsed) {
            if (removeMode) {
                // After removal, the real label is shown faded and expanded in place of the
                // helper.
                readerService.removeBookLabel();
                View labelView = getLabelView(currentLabelIndex);
                labelView.setVisibility(VISIBLE);
                labelView.setAlpha(0.5f);
                labelView.setMinimumHeight(expandedHeight);
                helperLabelView.setVisibility(GONE);
            } else {
                // The helper keeps the added colour on screen, and the index is saved so the next
                // add mode starts on this colour.
                readerService.addBookLabel(currentLabelIndex);
                showHelperLabel(currentLabelIndex);
                labelRecorder.saveLastLabelIndex(currentLabelIndex);
            }
        }
    }

    public void hideHelperDelayed() {
        if (helperLabelView.isShown()) {
            // Hides after 100 ms, and only if the helper is currently shown.
            helperLabelView.postDelayed(hideHelperRunnable, 100);
        }
    }

    /**
     * Draws the given colour's label onto a canvas at the top right, using only expandedHeight
     * from this view's state. An unknown index draws nothing.
     */
    public void drawLabelIcon(Canvas canvas, int currentLabelIndex) {
        Context context = getContext();
        boolean nightMode = ReaderSettings.getInstance(context).isNightMode();
        int resId;
        switch (currentLabelIndex) {
            case 0:
                resId = nightMode ? R.drawable.reader_drag_label_red_night : R.drawable.reader_drag_label_red_day;
                break;
            case 1:
                resId = nightMode ? R.drawable.reader_drag_label_yellow_night : R.drawable.reader_drag_label_yellow_day;
                break;
            case 2:
                resId = nightMode ? R.drawable.reader_drag_label_blue_night : R.drawable.reader_drag_label_blue_day;
                break;
            default:
                return;
        }
        Drawable drawable = getResources().getDrawable(resId);
        int labelWidth = drawable.getIntrinsicWidth();
        int left;
        // Labels sit right to left starting with red, 16 dp from the screen edge and 8 dp apart.
        // Example: a 1080 px screen, 16 dp = 48 px and width 60 give left 972 for red.
        switch (currentLabelIndex) {
            case 0:
                left = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 16) - labelWidth;
                break;
            case 1:
                left = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 24) - labelWidth * 2;
                break;
            case 2:
                left = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 32) - labelWidth * 3;
                break;
            default:
                return;
        }
        // Uses expandedHeight rather than the drawable's own height, so the icon matches an
        // expanded label.
        drawable.setBounds(left, 0, left + labelWidth, expandedHeight);
        drawable.draw(canvas);
	}

	/**
	 * 得到对应的书签ImageView
	 *
	 * @param index 书签的索引值。0-红色；1-黄色；2-蓝色
	 * @return 书签的ImageView
	 */
	private View getLabelView(int index) {
		switch (index) {
			case 0:
				return redLabel;
			case 1:
				return yellowLabel;
			case 2:
				return blueLabel;
		}
		// Any index outside 0 to 2 falls back to red.
		return redLabel;
	}

	/**
	 * 旋转顶部按钮的动画
	 *
	 * @param start 起始的角度
	 * @param end   终止的角度
	 */
	private void rotateArrow(int start, int end) {
		// Sets the start angle first, so the animation begins from the given angle rather than the
		// arrow's current one.
		tipArrow.setRotation(start);
		ObjectAnimator animator = ObjectAnimator.ofFloat(tipArrow, "rotation", start, end);
		animator.setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}

	private void expandLabel(final View view) {
		// Animates minimumHeight through setMinimumHeight over 200 ms. The overshoot interpolator
		// briefly passes expandedHeight before settling.
		ObjectAnimator animator = ObjectAnimator.ofInt(
				view, "minimumHeight", collapsedHeight, expandedHeight);
		animator.setDuration(200);
		animator.setInterpolator(new OvershootInterpolator());
		animator.start();
		// Each frame requests layout so the changed minimum height is measured again.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				view.requestLayout();
			}
		});
	}

	private void shrinkLabel(final View view) {
		// Mirrors expandLabel, from expandedHeight down to collapsedHeight; the overshoot briefly
		// dips below collapsedHeight.
		ObjectAnimator animator = ObjectAnimator.ofInt(
				view, "minimumHeight", expandedHeight, collapsedHeight);
		animator.setDuration(200);
		animator.setInterpolator(new OvershootInterpolator());
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				view.requestLayout();
			}
		});
	}
}
