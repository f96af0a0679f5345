/*
 * A placeholder row shown when the user has no notes on the chapter. It inflates its layout in the
 * constructor and wires the retry button to an optional EmptyNoteListener. setTheme must run
 * before the view is shown: it picks the image for the palette's background and colours the text,
 * button and background tint. Clicks are filtered by ClickGuard before the listener is told.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.utils.ClickGuard;
import com.melnetro.android.main.R;

/**
 * 我的笔记为空时
 */

public class EmptyNoteView extends RelativeLayout implements View.OnClickListener {

    private ImageView emptyImage;
    private TextView emptyText;
    private TextView retryButton;

    private View fullContent;
    private EmptyNoteListener listener;
    private ThemePalette palette;

    public EmptyNoteView(Context context) {
        this(context, null);
    }

    public EmptyNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListeners();
    }

    public void setControlListener(EmptyNoteListener listener) {
        this.listener = listener;
    }

    /**
     * The palette must be non-null. The adapter calls this on every bind so recycled rows follow
     * theme changes.
     */
    public void setTheme(ThemePalette palette) {
        this.palette = palette;
        emptyImage.setImageResource(getEmptyImageRes(this.palette));
        emptyText.setTextColor(ContextCompat.getColor(getContext(), this.palette.getIconColor()));
        retryButton.setTextColor(ContextCompat.getColorStateList(getContext(), this.palette.getDividerColor()));
        // The retry button is kept in the selected state, so its colour-state list shows the
        // selected colour.
        retryButton.setSelected(true);
        TintUtils.setBackgroundTintRes(fullContent, this.palette.getTintColor());
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.chapter_my_note_empty_item_layout, this);
        fullContent = findViewById(R.id.full_content);
        // Clears the skip-draw flag so the container's own drawing pass runs.
        fullContent.setWillNotDraw(false);
        emptyImage = (ImageView) findViewById(R.id.chapter_empty_image);
        emptyText = (TextView) findViewById(R.id.chapter_empty_text);
        retryButton = (TextView) findViewById(R.id.exception_button);
    }

    /**
     * Maps the palette background index to an empty-state image. 0 and 4 give the night image, 1
     * gives white, 2 gives yellow and 3 gives blue. Any other value also gives white.
     */
    public int getEmptyImageRes(ThemePalette palette) {
        switch (palette.getBackgroundColor()) {
            case 0:
            case 4: {
                return com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_night;
            }
            case 2: {
                return com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_yellow;
            }
            case 1: {
                return com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_white;
            }
            case 3: {
                return com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_blue;
            }
            default:{
                return com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_white;
            }
        }
    }

    private void initListeners() {
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so one tap cannot start several retries.
        if (ClickGuard.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.exception_button) {
            if (null != listener) {
                listener.onRetryClick();
            }
        }
    }

    public interface EmptyNoteListener {
        void onRetryClick();
    }

}
