/*
 * One row of the my-notes list. It shows a ChapterMyNoteData's text, author avatar, update date
 * and a sharing/review status label with edit and delete actions. The adapter must call setTheme
 * before bindNote. setTheme reads night mode, and bindNote's status styling depends on it. Taps on
 * the status, edit and delete views are passed to a MyNoteItemListener along with the bound note.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterMyNoteData;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 我的笔记item
 */

public class MyNoteItemView extends RelativeLayout implements View.OnClickListener {
    /**
     * Each view has its own formatter, and it is only used from this view's binding. The date
     * shows in the yyyy.MM.dd form with no time part.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
    // 笔记内容
    private TextView contentText;
    // 笔记公开/私有/审核状态
    private TextView statusText;
    // 编辑
    private TextView editButton;
    // 删除
    private TextView deleteButton;
    // 更新时间
    private TextView updateTimeText;
    // 用户头像
    private NetImageView headerPic;

    private MyNoteItemListener listener;
    private View fullContent;
    private ChapterMyNoteData note;
    private ThemePalette palette;
    private boolean nightMode;

    public MyNoteItemView(Context context) {
        this(context, null);
    }

    public MyNoteItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyNoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListeners();
    }

    public void setControlListener(MyNoteItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null note is ignored, so the row keeps showing and reporting whatever was bound before.
     */
    public void bindNote(ChapterMyNoteData note) {
        if (note == null) {
            return;
        }
        this.note = note;
        setNoteText(note.noteText);
        setHeaderUrl(note.userHeadPic);
        // updateTime is converted from seconds to milliseconds, for example 1000 becomes 1000000.
        setUpdateTime(note.updateTime * 1000);
        updateStatus(note.noteType, note.reviewStatus);
    }

    public void setTheme(ThemePalette palette) {
        this.palette = palette;
        // The night flag is cached here for updateStatus. It is refreshed only when setTheme runs.
        nightMode = ReaderSettings.getInstance(getContext()).isNightMode();
        // In night mode the avatar gets a dark shade filter. Otherwise the filter uses the
        // transparent colour.
        headerPic.setColorFilter(ContextCompat.getColor(getContext(), nightMode ? R.color.reader_bitmap_shade_color_dark : R.color.transparent));
        contentText.setTextColor(ContextCompat.getColor(getContext(), this.palette.getShadowColor()));
        updateTimeText.setTextColor(ContextCompat.getColor(getContext(), this.palette.getLinkColor()));
        editButton.setTextColor(ContextCompat.getColorStateList(getContext(), this.palette.getIconColor()));
        deleteButton.setTextColor(ContextCompat.getColorStateList(getContext(), this.palette.getIconColor()));
        TintUtils.setBackgroundTintRes(fullContent, palette.getTintColor());
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(com.melnetro.android.main.R.layout.chapter_my_note_item_layout, this);
        fullContent = findViewById(com.melnetro.android.main.R.id.chapter_my_note_full_content);
        contentText = (TextView) findViewById(com.melnetro.android.main.R.id.chapter_my_note_content);
        statusText = (TextView) findViewById(com.melnetro.android.main.R.id.chapter_my_note_status_text);
        editButton = (TextView) findViewById(com.melnetro.android.main.R.id.chapter_my_note_edit);
        deleteButton = (TextView) findViewById(com.melnetro.android.main.R.id.chapter_my_note_delete);
        headerPic = (NetImageView) findViewById(com.melnetro.android.main.R.id.chapter_my_user_header_pic);
        updateTimeText = (TextView) findViewById(com.melnetro.android.main.R.id.chapter_my_note_update_time);
    }

    private void initListeners() {
        statusText.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * A time of zero or less, such as an unset updateTime, shows an empty date.
     */
    private void setUpdateTime(long updateTimeValue) {
        String updateTimeStr = "";
        if(updateTimeValue > 0) {
            Date updateTime = new Date(updateTimeValue);
            try {
                updateTimeStr = dateFormat.format(updateTime);
            } catch (Exception ignore) {

            }
        }
        updateTimeText.setText(updateTimeStr);
    }

    private void setNoteText(String text) {
        if (null != contentText) {
            contentText.setText(text);
        }
    }

    private void setHeaderUrl(String url) {
        if (null != headerPic) {
            headerPic.setImageUrl(url);
        }
    }

    /**
     * Chooses the label, clickability and colour style for the status view. Public and reviewing
     * shows the reviewing label, is not clickable, disables editing and uses the public style.
     * Public and failed shows the failure label, is not clickable and uses the private style.
     * Public and success, or any unknown review value, shows the public label and is clickable.
     * Any non-public type shows the private label and is clickable.
     */
    private void updateStatus(int noteType, int reviewStatus) {
        int statusStringId;
        boolean canClickStatus = true;
        // true时使用私有样式的颜色和图标
        final boolean message;
        // Editing is re-enabled on every bind because recycled rows may still be disabled from an
        // earlier reviewing note.
        this.editButton.setEnabled(true);
        if (noteType == ChapterMyNoteData.NOTE_TYPE_PUBLIC) {
            switch (reviewStatus) {
                case ChapterMyNoteData.REVIEW_TYPE_REVIEWING: {
                    statusStringId = R.string.note_reviewing;
                    canClickStatus = false;
                    message = false;
                    this.editButton.setEnabled(false);
                    break;
                }
                case ChapterMyNoteData.REVIEW_TYPE_FAIL: {
                    statusStringId = R.string.note_review_fail;
                    canClickStatus = false;
                    message = true;
                    break;
                }
                case ChapterMyNoteData.REVIEW_TYPE_SUCCESS:
                default: {
                    statusStringId = R.string.note_visible_public;
                    message = false;
                    break;
                }
            }
        } else {
            statusStringId = R.string.note_visible_private;
            message = true;
        }

        final int color;
        if (message) {
            if (nightMode) {
                color = R.color.book_note_private_night;
            } else {
                color = R.color.book_note_private_day;
            }
        } else {
            if (nightMode) {
                color = R.color.book_note_public_night;
            } else {
                color = R.color.book_note_public_day;
            }
        }

        // The icon follows the same private or public choice as the colour, and is tinted with it.
        int iconId = message ? R.drawable.note_visible_private : R.drawable.note_visible_public;
        this.statusText.setText(statusStringId);
        this.statusText.setEnabled(canClickStatus);

        Drawable messageDrawable = ContextCompat.getDrawable(getContext(), iconId);
        messageDrawable = TintUtils.tintDrawableRes(messageDrawable, color);
        // Bounds must be set explicitly, because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws nothing without them.
        messageDrawable.setBounds(0, 0, messageDrawable.getIntrinsicWidth(), messageDrawable.getIntrinsicHeight());

        this.statusText.setCompoundDrawables(messageDrawable, null, null, null);
        this.statusText.setTextColor(ContextCompat.getColorStateList(getContext(), color));
    }

    /**
     * Each action passes the currently bound note, which is still null if bindNote never ran with
     * a note.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.melnetro.android.main.R.id.chapter_my_note_status_text) {
            if (null != listener) {
                listener.onPublicClick(note);
            }
        } else if (id == com.melnetro.android.main.R.id.chapter_my_note_edit) {
            if (null != listener) {
                listener.onEditClick(note);
            }
        } else if (id == com.melnetro.android.main.R.id.chapter_my_note_delete) {
            if (null != listener) {
                listener.onDeleteClick(note);
            }
        }
    }

    public interface MyNoteItemListener {
        void onPublicClick(ChapterMyNoteData note);

        void onEditClick(ChapterMyNoteData note);

        void onDeleteClick(ChapterMyNoteData note);
    }

}
