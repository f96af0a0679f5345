/*
 * Shows a themed empty-state placeholder made of an image, a message and a tappable text, and
 * forwards taps on that text to an EmptyNoteListener supplied from outside. Construction inflates
 * the layout and looks up the child views before the click listener is wired. applyTheme pushes
 * the palette's colors and a matching image into those children; PublicNoteAdapter calls it both
 * when the row is created and on every bind.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.main.R;

public class EmptyNoteView extends RelativeLayout implements View.OnClickListener {

    private ImageView emptyImage;
    private TextView emptyText;
    private TextView exceptionButton;
    private ThemePalette theme;
    private View fullContentView;
    private EmptyNoteListener controlListener;

    public EmptyNoteView(Context context) {
        this(context, null);
    }

    public EmptyNoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must run before setupListeners, because exceptionButton is only assigned in initView and
        // wiring the listener first would dereference null.
        initView(context);

        setupListeners();
    }

    public void setControlListener(EmptyNoteListener controlListener) {
        this.controlListener = controlListener;
    }

    public void applyTheme(ThemePalette theme) {
        this.theme = theme;
        ReaderSettings.getInstance(getContext()).isNightMode();
        emptyImage.setImageResource(getEmptyImageRes(theme));
        emptyText.setTextColor(ContextCompat.getColor(getContext(), this.theme.getIconColor()));
        exceptionButton.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getDividerColor()));
        // Selected state makes the button draw with the selected entry of the color state list set
        // just above.
        exceptionButton.setSelected(true);
        // Tints the whole content container's background with the palette's tint color resource.
        TintUtils.setBackgroundTintRes(fullContentView, theme.getTintColor());
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout as children of this
        // RelativeLayout, so the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.chapter_note_empty_item_layout,
                this);

        fullContentView = findViewById(R.id.full_content);
        // ViewGroups skip their own onDraw by default; clearing this flag makes the container draw
        // itself.
        fullContentView.setWillNotDraw(false);

        emptyImage = (ImageView) findViewById(R.id.chapter_empty_image);
        emptyText = (TextView) findViewById(R.id.chapter_empty_text);
        exceptionButton = (TextView) findViewById(R.id.exception_button);
    }

    // Picks the empty-state image matching the theme type.
    public int getEmptyImageRes(ThemePalette palette) {
        // Background color values 0 and 4 both pick the night image, 1 picks white, 2 yellow and 3
        // blue; any other value also falls back to white, so for example 7 yields the white
        // drawable.
        int imgId;
        int backgroundColor = palette.getBackgroundColor();
        switch (backgroundColor) {
            case 0:
            case 4:
                imgId = com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_night;
                break;
            case 1:
                imgId = com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_white;
                break;
            case 2:
                imgId = com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_yellow;
                break;
            case 3:
                imgId = com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_blue;
                break;
            default:
                imgId = com.bravadex.tmreader.reader.menu.R.drawable.mark_view_empty_white;
        }
        return imgId;
    }

    private void setupListeners() {
        exceptionButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id check limits this to the retry text, and a null listener means taps are silently
        // ignored.
        if (id == R.id.exception_button && controlListener != null) {
            controlListener.onRetryClick();
        }
    }

    public interface EmptyNoteListener {
        void onRetryClick();
    }

}
