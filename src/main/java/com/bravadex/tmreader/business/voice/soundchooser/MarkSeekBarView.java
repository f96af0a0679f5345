/*
 * Combines a seek bar, two side labels and a TextMarksView into one control inflated from a
 * layout, with the mark texts drawn under the seek bar's mark points. setMarkText stores the texts
 * and also sets the seek bar's maximum. The texts and the bar's positions reach TextMarksView only
 * in a layout pass that reports a change, so the texts should be set before the view is first laid
 * out.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.menu.widget.PointedSeekBar;
import com.melnetro.android.main.R;

public class MarkSeekBarView extends RelativeLayout {

    private TextView leftText;
    private TextView rightText;
    private PointedSeekBar seekBar;
    private TextMarksView markTextsView;

    private String[] markTexts;

    public MarkSeekBarView(Context context) {
        this(context, null);
    }

    public MarkSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MarkSeekBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // The layout must contain these ids with these view types, or the casts fail or later
        // calls on the fields throw.
        LayoutInflater.from(context).inflate(R.layout.voice_sound_chooser_mark_seek_bar, this);
        leftText = (TextView) findViewById(R.id.mark_seek_bar_text_left);
        rightText = (TextView) findViewById(R.id.mark_seek_bar_text_right);
        seekBar = (PointedSeekBar) findViewById(R.id.voice_sound_speed_seek_bar);
        markTextsView = (TextMarksView) findViewById(R.id.mark_seek_bar_mark_texts);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on a changed layout, the seek bar's left edge becomes the x offset so each text
        // lines up with its point; if markTexts is still null or its count differs from the
        // positions, TextMarksView keeps its previous marks.
        if (changed) {
            markTextsView.setOffsetX(seekBar.getLeft());
            markTextsView.setMarks(seekBar.getMarkPositons(), markTexts);
        }
    }

    public PointedSeekBar getPointedSeekBar() {
        return seekBar;
    }

    public void setTextColor(int textColor, int markTextColor) {
        leftText.setTextColor(textColor);
        rightText.setTextColor(textColor);
        markTextsView.setTextColor(markTextColor);
    }

    public void setSeekBarLineColor(int color) {
        seekBar.setLineColor(color);
    }

    public void setMarkText(String[] markText) {
        if (markText != null) {
            // With n texts the maximum becomes n; a null array is ignored and leaves both the
            // maximum and the texts unchanged.
            seekBar.setMax(markText.length);
            this.markTexts = markText;
        }
    }
}
