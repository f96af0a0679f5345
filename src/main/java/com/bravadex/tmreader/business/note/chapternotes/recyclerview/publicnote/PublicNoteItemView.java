/*
 * Renders one public note row: avatar, nickname, relative update time, note text, like count and
 * like toggle. bind copies a ChapterNoteData into the child views and keeps a reference to it,
 * which onClick reads when the like hit area is tapped, to log an analytics event and to pass the
 * current like state to the LikeClickListener. The view never changes the like state itself; the
 * listener chain through PublicNoteViewHolder to the adapter updates the data and triggers a
 * rebind that redraws the count and icon. applyTheme colors every child from the palette and
 * shades the avatar in night mode.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.publicnote;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.tmreader.business.note.chapternotes.data.ChapterNoteData;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.HashMap;

public class PublicNoteItemView extends RelativeLayout implements View.OnClickListener {

    private NetImageView headerImage;
    private TextView nickNameText;
    private TextView updateTimeText;
    private TextView noteContentText;

    private ImageView likeIcon;
    private View likeIconHitArea;
    private TextView likeCountText;

    private View fullContentView;

    /**
     * The last note passed to bind; onClick reads its id and like state.
     */
    private ChapterNoteData note;
    private LikeClickListener likeListener;

    private ThemePalette theme;

    public PublicNoteItemView(Context context) {
        this(context, null);
    }

    public PublicNoteItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublicNoteItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

        setupListeners();
    }

    public void setControlListener(LikeClickListener likeListener) {
        this.likeListener = likeListener;
    }

    public void bind(ChapterNoteData note) {
        // A null note leaves the row showing whatever was bound before.
        if (note == null)
            return;
        this.note = note;
        setNickName(note.userNick);
        setNoteText(note.noteText);
        setHeaderUrl(note.userHeadPic);
        setLikeCount(note.likeNum);
        setLikeIconVisible(note.isShelfNote);
        setLikeIcon(note.myLike);
        setRelativeTime(note.updateTime, note.responseTime);
    }

    private void setLikeIconVisible(boolean isShelfNote) {
        // Shelf notes disable the like controls instead of hiding them, and a disabled hit area
        // does not dispatch clicks, so onClick is not reached for them.
        likeIconHitArea.setEnabled(!isShelfNote);
        likeIcon.setEnabled(!isShelfNote);
    }

    public void applyTheme(ThemePalette theme) {
        this.theme = theme;
        boolean isNightMode = ReaderSettings.getInstance(getContext()).isNightMode();
        // In night mode a dark shade color is laid over the avatar; otherwise the filter uses a
        // transparent color.
        headerImage.setColorFilter(ContextCompat.getColor(getContext(), isNightMode ? R.color.reader_bitmap_shade_color_dark : R.color.transparent));
        nickNameText.setTextColor(ContextCompat.getColor(getContext(), this.theme.getLinkColor()));
        noteContentText.setTextColor(ContextCompat.getColor(getContext(), this.theme
                .getShadowColor()));
        updateTimeText.setTextColor(ContextCompat.getColor(getContext(), this.theme
                .getLinkColor()));
        // A color state list lets the count's color follow the view's state.
        likeCountText.setTextColor(ContextCompat.getColorStateList(getContext(), this.theme.getHighlightColor()));
        likeIcon.setImageTintList(ContextCompat.getColorStateList(getContext(), this.theme
                .getDividerColor()));
        // Tints the row's background container with the palette's tint color resource.
        TintUtils.setBackgroundTintRes(fullContentView, theme.getTintColor());
    }

    private void initView(Context context) {
        // Inflates with this view as root, so the ids below are found among its own children.
        LayoutInflater.from(context).inflate(com.melnetro.android.main.R.layout.chapter_note_item_layout, this);

        fullContentView = findViewById(com.melnetro.android.main.R.id.full_content);
        headerImage = (NetImageView) findViewById(com.melnetro.android.main.R.id.user_header_pic);
        headerImage.setDefaultImage(com.melnetro.android.main.R.drawable.icon_account_head);
        nickNameText = (TextView) findViewById(com.melnetro.android.main.R.id.nick_name);
        updateTimeText = (TextView) findViewById(com.melnetro.android.main.R.id.update_time);
        noteContentText = (TextView) findViewById(com.melnetro.android.main.R.id.note_content);
        likeIcon = (ImageView) findViewById(com.melnetro.android.main.R.id.like_icon);
        likeIconHitArea = findViewById(com.melnetro.android.main.R.id.like_icon_hit_area);
        likeCountText = (TextView) findViewById(com.melnetro.android.main.R.id.like_count);
    }

    private void setupListeners() {
        // Clicks are taken on the hit-area view rather than on likeIcon; onClick matches this same
        // id.
        findViewById(com.melnetro.android.main.R.id.like_icon_hit_area).setOnClickListener(this);
    }

    private void setNickName(String nickName) {
        if (nickNameText != null) {
            // Blank or whitespace-only nicknames fall back to a fixed placeholder text.
            if (TextUtils.isEmpty(nickName.trim())) {
                nickName = "昵称";
            }
            nickNameText.setText(nickName);
        }
    }

    private void setRelativeTime(long timestamp, long responseTime) {

        String timeString = "";
        // A negative timestamp shows no time at all.
        if (timestamp < 0) {
            timeString = "";
        } else {
            //差值时间（秒）
            long interval = Math.abs(timestamp - responseTime);

            // Anything up to a minute, including 0, is shown as one minute.
            if (interval <= 60) {
                timeString = String.format(getResources().getString(com.melnetro.android.main.R.string
                        .note_min_before), 1);
            } else if (interval <= 60 * 60) {
                timeString = String.format(getResources().getString(com.melnetro.android.main.R.string
                        .note_min_before), (int) (interval / 60));
            } else if (interval <= 60 * 60 * 24) {
                timeString = String.format(getResources().getString(com.melnetro.android.main.R.string
                        .note_hour_before), (int) (interval / 3600));
            } else if (interval <= 60 * 60 * 24 * 365) {
                // Up to 365 days the count is in whole days, e.g. 259200 seconds shows 3.
                timeString = String.format(getResources().getString(com.melnetro.android.main.R.string
                        .note_day_before), (int) (interval / (3600 * 24)));
            } else {
                // Beyond a year, whole 365-day years are shown; the divisor 31536000 still fits in
                // an int.
                timeString = String.format(getResources().getString(com.melnetro.android.main.R.string
                        .note_year_before), (int) (interval / (3600 * 24 * 365)));
            }
        }
        updateTimeText.setText(timeString);
    }

    private void setNoteText(String noteText) {
        if (noteContentText != null) {
            noteContentText.setText(noteText);
        }
    }

    private void setHeaderUrl(String headerUrl) {
        if (headerImage != null) {
            headerImage.setImageUrl(headerUrl);
        }
    }

    private void setLikeCount(int likeCount) {
        if (likeCountText != null) {
            String text;
            // Negative counts are shown as "--" instead of a number.
            if (likeCount >= 0) {
                text = "" + likeCount;
            } else {
                text = "--";
            }
            likeCountText.setText(text);
        }
    }

    private void setLikeIcon(boolean isMeLike) {
        if (likeCountText != null) {
            // The selected state carries the liked look through the icon's tint list set in
            // applyTheme.
            likeIcon.setSelected(isMeLike);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.melnetro.android.main.R.id.like_icon_hit_area) {
            // Any exception while recording the event is swallowed so the listener call below
            // still runs; the event logs the state the tap would switch to, the inverse of myLike.
            try {
                HashMap<String, String> map = new HashMap<>(2);
                map.put("noteid", note.noteUuid);
                map.put("to_be_encorage", String.valueOf(!note.myLike));
                UTRecordApi.recordEventWithParams("ReaderActivity", "public_notes_cl_encorage", map);
            } catch (Exception e) {
                //ignore
            }
            // Passes the current state, not the new one; the adapter inverts it.
            if (likeListener != null)
                likeListener.onLikeClick(note.myLike);
        }
    }

    public interface LikeClickListener {
        void onLikeClick(boolean isCurrentMeLike);
    }

}
