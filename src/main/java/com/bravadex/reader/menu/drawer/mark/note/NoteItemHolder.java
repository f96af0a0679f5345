/*
 * Shows one note row with its text, digest, info line, visibility label and edit and delete
 * actions. bind stores the NoteItem, the note and the theme, fills the texts, picks the visibility
 * label from the note type and review status, and applies theme colors. One shared click listener
 * dispatches on the tapped view to a presenter method and a stats log. Long note text is clamped
 * to six lines with an expand icon. The line count is known only after layout, so
 * updateContentLines defers to a pre-draw listener while the count is still zero.
 */
package com.bravadex.reader.menu.drawer.mark.note;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.reader.menu.drawer.mark.MarkDrawerContract;
import com.bravadex.reader.menu.drawer.mark.MarkItem;
import com.bravadex.reader.menu.drawer.mark.MarkItemViewHolder;
import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视图实现——书评项
 *
 */
public class NoteItemHolder extends MarkItemViewHolder {
    /**
     * Shared by formatInfo, which is synchronized because SimpleDateFormat keeps mutable state.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    private final MarkDrawerContract.DrawerPresenter callback;
    private BookNote note;

    private Context context;

    private TextView infoView;
    private TextView contentView;
    private ImageView spreadIcon;
    private TextView digestView;
    private View verticalLine;

    private TextView typeView;
    private TextView editView;
    private TextView deleteView;
    private ThemePalette theme;
    /**
     * Kept beside note so that the expand icon can write the expanded flag back to the list item.
     */
    private NoteItem noteItem;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps rejected by ClickUtils.isValidClick are ignored for every view.
            if (ClickUtils.isValidClick()) {
                // Mapping: the row goes to deselectNote, the type label to editNote, edit to
                // selectNote and delete to showNote. Each call passes the note and theme from the
                // latest bind.
                if (view == itemView) {
                    callback.deselectNote(note);
                    ReaderStats.logCatalogNoteJump(note.getUuid());
                } else if (view == typeView) {
                    callback.editNote(context, note, theme);
                    ReaderStats.logCatalogNotePublic(note.getUuid(), note.getNoteType() == 1);
                } else if (view == editView) {
                    callback.selectNote(note);
                    ReaderStats.logCatalogNoteEdit(note.getUuid());
                } else if (view == deleteView) {
                    callback.showNote(context, note, theme);
                    ReaderStats.logCatalogNoteDelete(note.getUuid());
                } else if (view == spreadIcon) {
                    // Expansion only goes one way here, since no path collapses the text again.
                    // Setting the flag makes later binds of this item show the full text without
                    // the icon.
                    spreadIcon.setVisibility(View.GONE);
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    noteItem.setExpanded(true);
                }
            }
        }
    };

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updateContentLines();

            // Returning false skips this frame's draw, so the next frame uses the max lines and
            // icon visibility just set.
            return false;
        }
    };

    public NoteItemHolder(Context context,
                          ViewGroup container,
                          MarkDrawerContract.DrawerPresenter callback) {
        super(context, container, R.layout.menu_note_item);
        this.context = context;
        this.callback = callback;

        infoView = (TextView) itemView.findViewById(R.id.note_info);
        contentView = (TextView) itemView.findViewById(R.id.note_content);
        spreadIcon = (ImageView) itemView.findViewById(R.id.spread_text);
        digestView = (TextView) itemView.findViewById(R.id.note_digest);
        typeView = (TextView) itemView.findViewById(R.id.note_type);
        editView = (TextView) itemView.findViewById(R.id.note_edit);
        deleteView = (TextView) itemView.findViewById(R.id.note_delete);

        verticalLine = itemView.findViewById(R.id.line_v);

        itemView.setOnClickListener(clickListener);
        typeView.setOnClickListener(clickListener);
        editView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        spreadIcon.setOnClickListener(clickListener);
    }

    @Override
    public void bind(MarkItem item, int index, int size, ThemePalette theme, boolean isLandscape) {
        noteItem = (NoteItem) item;
        note = item.getValue();
        this.theme = theme;

        infoView.setText(formatInfo(note.getUpdateTime(), note.getLikeCount()));
        contentView.setText(note.getNote());
        updateContentLines();
        // A null or empty digest hides the digest view entirely.
        if (TextUtils.isEmpty(note.getDigest())) {
            digestView.setVisibility(View.GONE);
        } else {
            digestView.setVisibility(View.VISIBLE);
            digestView.setText(note.getDigest());
        }
        // Re-enabled on every bind because a recycled holder may still be disabled from a note
        // under review.
        editView.setEnabled(true);
        // For note type 2: review status 2 gives the reviewing label, not clickable, with edit
        // disabled; status 3 gives the failed label in private colors, not clickable; any other
        // status gives the public label, clickable. Any other note type gives the private label,
        // clickable.
        if (note.getNoteType() == 2) {
            int status = note.getReviewStatus();
            switch (status) {
                case 2: {
                    setTypeLabel(R.string.note_reviewing, false, false, isLandscape);
                    editView.setEnabled(false);
                    break;
                }
                case 3:
                    setTypeLabel(R.string.note_review_fail, false, true, isLandscape);
                    break;
                default:
                    setTypeLabel(R.string.note_visible_public, true, false, isLandscape);
                    break;
            }
        } else {
            setTypeLabel(R.string.note_visible_private, true, true, isLandscape);
        }

        if (size == -1 || size == 1) {
            verticalLine.setVisibility(View.GONE);
        } else {
            verticalLine.setVisibility(View.VISIBLE);
        }

        applyTheme(theme, isLandscape);
    }

    private void updateContentLines() {
        // Removing the listener first means each bind or pre-draw pass keeps at most one
        // registration, so the deferred check runs once per deferral.
        contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

        if (noteItem.isExpanded()) {
            spreadIcon.setVisibility(View.GONE);
            contentView.setMaxLines(Integer.MAX_VALUE);
        } else {
            // Example: 4 lines hide the icon; 8 lines, or exactly 6, clamp the text to 6 lines and
            // show the icon; 0 means layout has not happened yet, so the check waits for pre-draw.
            int lines = contentView.getLineCount();
            if (lines == 0) {
                // 尚未布局，等绘制前再计算行数
                contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            } else if (lines < 6) {
                spreadIcon.setVisibility(View.GONE);
            } else {
                contentView.setMaxLines(6);
                spreadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyTheme(ThemePalette theme, boolean isLandscape) {
        verticalLine.setBackgroundColor(ContextCompat.getColor(context, theme.getButtonColor()));
        infoView.setTextColor(ContextCompat.getColor(getContext(), theme.getLinkColor()));
        contentView.setTextColor(ContextCompat.getColor(getContext(), theme.getShadowColor()));

        // this.theme is the same object as the parameter here, because bind assigns it before
        // calling applyTheme.
        TintUtils.setImageTintListRes(spreadIcon, this.theme.getButtonColor());
        TintUtils.setBackgroundTintRes(spreadIcon, theme.getTintColor());

        digestView.setTextColor(ContextCompat.getColor(getContext(), theme.getLinkColor()));
        digestView.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getHintColor()));

        editView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getIconColor()));
        // The delete text uses the private color resources rather than a theme color.
        deleteView.setTextColor(ContextCompat.getColorStateList(getContext(),
                isLandscape ? R.color.book_note_private_night : R.color.book_note_private_day));
    }

    private void setTypeLabel(int text, boolean clickable, boolean isPrivate, boolean isLandscape) {
        int color;
        if (isPrivate) {
            color = isLandscape ? R.color.book_note_private_night : R.color.book_note_private_day;
        } else {
            color = isLandscape ? R.color.book_note_public_night : R.color.book_note_public_day;
        }
        typeView.setText(text);
        typeView.setEnabled(clickable);
        Drawable drawable = ContextCompat.getDrawable(getContext(),
                isPrivate ? R.drawable.note_visible_private : R.drawable.note_visible_public);
        drawable = TintUtils.tintDrawableRes(drawable, color);
        // setCompoundDrawables draws using the bounds already on the drawable, so the intrinsic
        // size has to be set first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        typeView.setCompoundDrawables(drawable, null, null, null);
        typeView.setTextColor(ContextCompat.getColorStateList(getContext(), color));
    }

    private synchronized String formatInfo(long updateTime, int likeCount) {
        String dateStr = dateFormat.format(new Date(updateTime * 1000L));
        // The like count appears only when the note type is 2 and the review status is 1; every
        // other note shows the date alone. This reads the note field, so bind must assign it
        // before calling here.
        if (note.getNoteType() != 2
                || note.getReviewStatus() != 1) {
            return dateStr;
        } else {
            return getContext().getString(R.string.note_info, dateStr, likeCount);
        }
    }
}
