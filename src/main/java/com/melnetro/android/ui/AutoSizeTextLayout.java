/*
 * Splits a text across a stack of single-line TextViews whose widths come from widthArray, one
 * entry per line, and ellipsizes the last allowed line when the text does not fit. setText stores
 * the text and calls layoutText, which uses the shared TextPaint to measure how many characters
 * fit each line, reuses or creates a LineHolder per line, and places it at a fixed vertical
 * offset. updateLineVisibility then hides the holders past the last used line. startAnimation
 * grows each visible text view's width from 0 to its background's width, giving a load-in effect.
 * Layout values must be set before the text, because existing views keep the values they were
 * created with.
 */
package com.melnetro.android.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.tmreader.ui.R;

import java.util.ArrayList;

/**
 * 该控件实现的部分功能有：
 * 1:传递文字
 * 2:根据文字长度自动换行
 * 3.根据文字长度是否需要在最后加省略号（宽度有限，文字过长）
 * 4. 按行控制显示和隐藏行；并且有类似加载的动画效果
 */
public class AutoSizeTextLayout extends FrameLayout {
    /**
     * The holder at index i renders line i. The list only grows, so a later, shorter text hides
     * the extra holders instead of removing them.
     */
    private ArrayList<LineHolder> lineHolders = new ArrayList<>();
    /**
     * Animators started by the last startAnimation, kept so the next run can cancel them before
     * starting new ones.
     */
    private ArrayList<ValueAnimator> animators = new ArrayList<>();

    /**
     * Taken from the first TextView created and used for every breakText, measureText and
     * ellipsize call, so all lines are measured with that view's size and typeface.
     */
    private TextPaint textPaint;
    /**
     * 整体文字
     */
    private CharSequence text;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 文字大小
     */
    private float textSize;
    /**
     * 文字单位大小
     */
    private int textUnitSize;
    /**
     * 每行文字的显示宽度数组
     */
    private int[] widthArray;
    /**
     * 垂直距离
     */
    private int verticalMargin;
    /**
     * 一行文字的高度
     */
    private int textHeight;
    /**
     * 文字背景
     */
    private int textBackground;
    /**
     * 加载背景
     */
    private int loadingBackground;
    /**
     * Horizontal padding applied to each TextView. availableWidth subtracts it before text is
     * broken, and measureTextWidth adds it back to size the background.
     */
    private int paddingLeft;
    private int paddingRight;
    /**
     * 实际可见行数（default为0）
     */
    private int visibleLines;

    /**
     * With a null AttributeSet every attribute takes its default, widthArray stays null and the
     * default text is null, so setText returns without laying anything out.
     */
    public AutoSizeTextLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AutoSizeTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoSizeTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Reads the styled attributes and ends by calling setText with the XML text, so every layout
     * value must be read before that call. A widthArray resource is a typed array of dimensions,
     * converted to one pixel offset per line.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextLayout);
        int resourceId;
        TypedArray intArray;
        if (typedArray != null) {
            resourceId = typedArray.getResourceId(R.styleable.AutoSizeTextLayout_widthArray, -1);
            if (resourceId != -1) {
                intArray = getResources().obtainTypedArray(resourceId);
                this.widthArray = new int[intArray.length()];
                for (int i = 0; i < intArray.length(); i++) {
                    widthArray[i] = intArray.getDimensionPixelOffset(i, 0);
                }
                intArray.recycle();
            }
            textColor = typedArray.getColor(R.styleable.AutoSizeTextLayout_textLayoutTextColor, Color.BLACK);
            textSize = typedArray.getDimension(R.styleable.AutoSizeTextLayout_textLayoutTextSize, 0);
            verticalMargin = typedArray.getDimensionPixelOffset(R.styleable.AutoSizeTextLayout_verticalMargin, 0);
            textBackground = typedArray.getResourceId(R.styleable.AutoSizeTextLayout_textBackground, 0);
            loadingBackground = typedArray.getResourceId(R.styleable.AutoSizeTextLayout_loadingBackground, 0);
            paddingLeft = typedArray.getDimensionPixelOffset(R.styleable.AutoSizeTextLayout_textPaddingLeft, 0);
            paddingRight = typedArray.getDimensionPixelOffset(R.styleable.AutoSizeTextLayout_textTextPaddingRight, 0);
            // getLayoutDimension keeps WRAP_CONTENT as the default, and measureHeight later
            // replaces it with a measured height.
            textHeight = typedArray.getLayoutDimension(R.styleable.AutoSizeTextLayout_textHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            CharSequence defaultText = typedArray.getText(
                    R.styleable.AutoSizeTextLayout_textLayoutText);
            // Recycled before setText, which does not read the typed array.
            typedArray.recycle();
            setText(defaultText);
        }
    }

    /**
     * textUnitSize is not assigned anywhere in this class, so it stays 0, the value of
     * TypedValue.COMPLEX_UNIT_PX, which matches the pixel value returned by getDimension.
     */
    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(textUnitSize, textSize);
        textView.setTextColor(textColor);
        textView.setPadding(paddingLeft, textView.getPaddingTop(), paddingRight, textView.getPaddingBottom());
        // Single line, because layoutText already decides which characters go on each line.
        textView.setSingleLine();
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setBackgroundResource(textBackground);
        return textView;
    }

    /**
     * The background view shows loadingBackground at the line's full width, while the text view on
     * top of it is animated from width 0.
     */
    private View createBackgroundView() {
        View view = new View(getContext());
        view.setBackgroundResource(loadingBackground);
        return view;
    }

    /**
     * Both views of a line get the same top margin, and with START|TOP gravity that margin alone
     * sets the line's vertical position in the FrameLayout.
     */
    private LayoutParams createLayoutParams(int width, int height, int verticalMargin) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.topMargin = verticalMargin;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }

    /**
     * 对当前文字进行自适应换行
     *
     * @param text 文字内容
     */
    public void setText(CharSequence text) {
        // Null, empty and unchanged text are ignored, so repeating the same string neither relays
        // out nor restarts the animation.
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, this.text)) {
            return;
        }
        this.text = text;
        visibleLines = 0;
        layoutText(text);
    }

    /**
     * 该方法通过监测文字宽度，对文字进行换行处理；做了控件的复用。
     *
     * @param remainingText 需要显示的文字
     */
    private void layoutText(CharSequence remainingText) {
        TextView textView;
        View backgroundView;
        boolean reuseView;
        int textCount;
        CharSequence firstText;
        // 可复用的textview和backgroundview存於在集合中
        // 只要集合不为空，那么集合中始终第一对view是可复用的
        if (lineHolders.isEmpty()) {
            // The first TextView also supplies textPaint and, through measureHeight, the line
            // height, so this branch must run before any breakText call.
            textView = createTextView();
            textPaint = textView.getPaint();
            backgroundView = createBackgroundView();
            LineHolder lineHolder = new LineHolder(textView, backgroundView);
            lineHolders.add(lineHolder);
            measureHeight(textView);
            reuseView = false;
        } else {
            textView = lineHolders.get(0).textView;
            backgroundView = lineHolders.get(0).backgroundView;
            reuseView = true;
        }
        // 获取一行的文字的数量
        textCount = textPaint.breakText(remainingText, 0, remainingText.length(), true, availableWidth(widthArray[0]), null);
        Log.d("AutoSizeTextLayout", "autoSizeText--firstLineEnd=" + textCount);
        // 获取到完整的一行文字
        firstText = remainingText.subSequence(0, textCount);
        // measureTextWidth adds the padding back, so 250 px of glyphs with padding 10 and 10 gives
        // a 270 px background.
        int textWidth = (int) measureTextWidth(firstText);
        if (!reuseView) {
            // 添加到父控件中
            addLineViews(textView, backgroundView, textWidth, 0);
        } else {
            // A reused pair is already attached at the right offset, so only the background width
            // and its tag need updating.
            setViewWidth(backgroundView, textWidth);
        }
        if (textCount < remainingText.length()) {
            textView.setText(firstText);
            // 从第二行文字开始需要计算文字的换行
            for (int i = 1; i < widthArray.length; i++) {
                // 重新计算remainingText，将之前记录的字符移除，此时文字从0开始，但是实际已经被移除
                remainingText = remainingText.subSequence(textCount, remainingText.length());
                Log.d("AutoSizeTextLayout", "autoSizeText--remainText=" + remainingText);
                TextView _textView;
                View _backgroundView;
                visibleLines++;
                // 复用view
                if (lineHolders.size() <= i) {
                    _textView = createTextView();
                    _backgroundView = createBackgroundView();
                    LineHolder lineHolder = new LineHolder(_textView, _backgroundView);
                    lineHolders.add(lineHolder);
                    reuseView = false;
                } else {
                    _textView = lineHolders.get(i).textView;
                    _backgroundView = lineHolders.get(i).backgroundView;
                    reuseView = true;
                }
                // 计算对应宽度下的文字数量
                textCount = textPaint.breakText(remainingText, 0, remainingText.length(), true, availableWidth(widthArray[i]), null);
                CharSequence line = remainingText.subSequence(0, textCount);
                textWidth = (int) measureTextWidth(line);
                if (!reuseView) {
                    addLineViews(_textView, _backgroundView, textWidth, i * (verticalMargin + textHeight));
                } else {
                    setViewWidth(_backgroundView, textWidth);
                }
                // The rest fits on this line, so it is shown and the loop stops, leaving any later
                // holders for updateLineVisibility to hide.
                if (textCount >= remainingText.length()) {
                    _textView.setText(remainingText);
                    break;
                } else {
                    // 最后一行显示省略号
                    if (i == widthArray.length - 1) {
                        // On the last configured line the whole remainder is ellipsized to this
                        // line's glyph width (textWidth minus padding), so the ellipsis takes the
                        // place of the characters that do not fit.
                        _textView.setText(TextUtils.ellipsize(remainingText, textPaint, availableWidth(textWidth), TextUtils.TruncateAt.END));
                    } else {
                        _textView.setText(line);
                    }
                }
            }
        } else {
            textView.setText(text);
            visibleLines = 0;
        }
        updateLineVisibility();
    }

    /**
     * Also stores the width as the view's tag, which startAnimation reads as the end width of the
     * text reveal.
     */
    private void setViewWidth(View view, int width) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        view.setTag(width);
        view.setLayoutParams(layoutParams);
    }

    private void measureHeight(TextView textView) {
        // Runs only while textHeight is WRAP_CONTENT. It measures the single-line TextView with an
        // exact width of 0 and a height of at most the screen height, then keeps that height for
        // every line. A height from XML or from setTextHeight before the first layout skips this
        // step.
        if (textHeight == LayoutParams.WRAP_CONTENT) {
            // getContext() must be an Activity here for the screen height lookup.
            textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getScreenHeight((Activity) getContext()), MeasureSpec.AT_MOST));
            textHeight = textView.getMeasuredHeight();
        }
    }

    private int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * @param width 每一行文字对应的宽度
     * @return 刨除文字的paddingLeft、paddingRight之后的宽度
     */
    private int availableWidth(int width) {
        // Example: width 300 with padding 10 and 10 leaves 280 px for glyphs.
        return width - paddingLeft - paddingRight;
    }

    /**
     * 显示指定行数的文字，隐藏指定行数以外的文字
     * 使其产生一个展开收起的效果
     */
    private void updateLineVisibility() {
        // Walks down to index 1 and never touches index 0, so the first line keeps its current
        // visibility. Example: visibleLines 2 shows holders 1 and 2 and hides holder 3 and any
        // above it.
        for (int i = lineHolders.size() - 1; i > 0; i--) {
            if (i > visibleLines) {
                lineHolders.get(i).textView.setVisibility(View.GONE);
                lineHolders.get(i).backgroundView.setVisibility(View.GONE);
            } else {
                lineHolders.get(i).textView.setVisibility(View.VISIBLE);
                lineHolders.get(i).backgroundView.setVisibility(View.VISIBLE);
            }
        }
        startAnimation();
    }

    private void addLineViews(TextView textView, View backgroundView, int width, int verticalMargin) {
        backgroundView.setTag(width);
        addView(backgroundView, createLayoutParams(width, textHeight, verticalMargin));
        addView(textView, createLayoutParams(0, textHeight, verticalMargin));
    }

    private float measureTextWidth(CharSequence text) {
        // The glyph width plus both paddings, which is the full width a line's views need.
        return textPaint.measureText(text, 0, text.length()) + paddingLeft + paddingRight;
    }

    /**
     * 当前仅仅再显示的时候，才有展开的加载效果
     * 同时当前的动画是针对以行而言。
     */
    private void startAnimation() {
        // Cancels the previous run first, so a quick second setText does not leave old animators
        // writing widths.
        cancelAnimators();
        for (int i = 0; i < lineHolders.size(); i++) {
            final View backgroundView = lineHolders.get(i).backgroundView;
            if (backgroundView.getVisibility() == View.VISIBLE) {
                final TextView lineTextView = lineHolders.get(i).textView;
                // Animates over 300 ms from 0 to the width tag set by addLineViews or
                // setViewWidth. Each value is written into the text view's layout width, so the
                // text is revealed over its background.
                ValueAnimator animator = ValueAnimator.ofInt(0, (Integer) backgroundView.getTag());
                animators.add(animator);
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setAnimatedWidth(lineTextView, (Integer) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        }
    }

    private void cancelAnimators() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

    private void setAnimatedWidth(View textView, int width) {
        LayoutParams textParams = (LayoutParams) textView.getLayoutParams();
        textParams.width = width;
        textView.setLayoutParams(textParams);
    }

    /**
     * These setters only store values. They reach views created afterwards, or the next
     * layoutText, which runs only when setText gets a different text. Existing TextViews keep
     * their color, background and padding.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * New widths apply at the next layoutText, and the array's length sets the maximum number of
     * lines.
     */
    public void setWidthArray(int[] widthArray) {
        this.widthArray = widthArray;
    }

    public void setTextHeight(int height) {
        this.textHeight = height;
    }

    public void setTextBackGroundRes(int backGroundRes) {
        this.textBackground = backGroundRes;
    }

    public void setVerticalMargin(int margin) {
        this.verticalMargin = margin;
    }

    /**
     * 每一行的加载背景
     *
     * @param backgroundRes 加载背景资源
     */
    public void setLoadingBackgroundRes(int backgroundRes) {
        this.loadingBackground = backgroundRes;
    }

    /**
     * @param paddingLeft TextView的左内边距
     */
    public void setTextPadingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setTextPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * 该类对每一行的TextView和背景做了封装
     */
    private static class LineHolder {
        TextView textView;
        View backgroundView;

        LineHolder(TextView textView, View backgroundView) {
            this.textView = textView;
            this.backgroundView = backgroundView;
        }
    }
}
