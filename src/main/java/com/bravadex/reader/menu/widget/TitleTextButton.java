/*
 * Button built from an inflated layout that holds a title, a divider, a dot and a number tip, each
 * set separately by the host. setThemeInfo colours all four from one ThemePalette.
 * setTextViewMargin moves the title and the divider together.
 */
package com.bravadex.reader.menu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

/**
 * 包含标题文字的Button
 */
public class TitleTextButton extends RelativeLayout {

    private TextView titleTextView;
    private View dividerView;
    private View dotView;
    private TextView numberTipView;

    public TitleTextButton(Context context) {
        this(context, null, 0);
    }

    public TitleTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.reader_title_text_button, this);
        // The view wraps its width and fills the parent's height.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleTextView = (TextView) findViewById(R.id.text);
        dividerView = findViewById(R.id.divider);
        dotView = findViewById(R.id.dot);
        numberTipView = (TextView) findViewById(R.id.number_tip);

        // The number tip uses the DIN typeface only when the loader returns one; otherwise it
        // keeps the layout's font.
        Typeface typeface = ReaderFontLoader.getDinTypeface();
        if (typeface != null) {
            numberTipView.setTypeface(typeface);
        }
    }

    public TextView getTextView() {
        return titleTextView;
    }

    public View getDivider() {
        return dividerView;
    }

    public void setText(String text) {
        titleTextView.setText(text);
    }

    public void setText(int textResId) {
        titleTextView.setText(textResId);
    }

    public void setDividerVisible(boolean visible) {
        // INVISIBLE keeps the divider's space, so the layout does not shift when it hides.
        dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDotVisible(boolean visible) {
        // GONE lets the dot's space collapse.
        dotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNumberTip(String number) {
        numberTipView.setText(number);
    }

    public void setThemeInfo(ThemePalette theme) {
        // The palette getters return resource ids; the text colours are resolved as state lists so
        // they can follow view state.
        titleTextView.setTextColor(ContextCompat.getColorStateList(getContext(),
                theme.getHighlightColor()));
        dividerView.setBackgroundColor(ContextCompat.getColor(getContext(),
                theme.getButtonColor()));
        TintUtils.setBackgroundTintListRes(dotView, theme.getTextColor());
        numberTipView.setTextColor(ContextCompat.getColorStateList(getContext(),
                theme.getTitleColor()));
    }

    public void setTextViewMargin(int margin) {
        ViewGroup.LayoutParams lParams = titleTextView.getLayoutParams();
        // The margin is applied only when the view's params support margins; otherwise that view
        // is left unchanged.
        if (lParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lParams).leftMargin = margin;
        }
        ViewGroup.LayoutParams dParams = dividerView.getLayoutParams();
        if (dParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) dParams).leftMargin = margin;
        }
        // Requests a layout so the changed margins take effect.
        requestLayout();
    }
}
