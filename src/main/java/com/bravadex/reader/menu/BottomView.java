/*
 * Builds the reader's bottom menu: a row of setting buttons, a chapter-jump panel with a progress
 * seek bar, a reset panel that shows the chapter title and percentage along with a jump-back
 * button, a note entry with a count, and a TTS player view. When the menu becomes visible it
 * records the current page count and bookmark. Seek-bar drags preview a catalog entry and jump to
 * it on release, and jump-back returns to the recorded position. Every action goes to the
 * MenuController. setTheme() has to run before the menu is hidden or the progress button is
 * tapped, because those paths read the stored palette.
 */
package com.bravadex.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DensityUtils;
import com.bravadex.reader.menu.widget.MiaoduPlayView;
import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the seek-bar listener itself, and each callback checks the bar's id before acting.
 */
public class BottomView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private MenuController presenter;

    /**
     * 朗读按钮
     */
    private ImageView voiceButton;

    /**
     * 进度按钮
     */
    private ImageView progressButton;

    /**
     * 目录按钮
     */
    private ImageView catalogButton;

    /**
     * 排版按钮
     */
    private ImageView fontStyleButton;

    /**
     * 昼夜模式按钮
     */
    private ImageView dayNightButton;

    /**
     * 上一章按钮
     */
    private ImageView prevButton;

    /**
     * 下一章按钮
     */
    private ImageView nextButton;

    /**
     * 设置布局
     */
    private LinearLayout settingLayout;

    /**
     * 章节跳转布局
     */
    private LinearLayout chapterJumpLayout;

    /**
     * 返回按钮布局
     */
    private LinearLayout resetLayout;

    /**
     * Enabled and given the click listener only while there is a position to return to.
     * disableJumpBack() removes both.
     */
    private ImageView jumpBackView;

    /**
     * 章节名称
     */
    private TextView chapterNameView;

    /**
     * 阅读进度
     */
    private TextView progressView;

    /**
     * 章节跳转进度条
     */
    private SeekBar progressSeekBar;

    /**
     * Shared by every open and close of the chapter-jump panel. hideAnim's end listener also
     * finishes the hide.
     */
    private Animation showAnim, hideAnim;

    /**
     * 菜单显示时所在的章节下标
     */
    private int lastChapterIndex = -1;
    /**
     * Bookmark recorded when the menu becomes visible, and the first choice for jump-back.
     */
    private Bookmark bookmark;

    /**
     * Chapter at the start of a seek-bar drag, reported as the origin when the drag ends. It may
     * be null.
     */
    private ChapterInfo trackingBookmark;

    /**
     * Null until setTheme() runs, and read by toggleChapterJump() and setVisibility(GONE).
     */
    private ThemePalette theme;

    /**
     * 笔记区
     */
    private View noteEntryView;
    private ImageView noteIcon;
    private TextView noteTipView;
    private TextView noteCountView;
    private TextView noteCountTipView;
    private View noteCountLayout;

    private View divider2;

    private MiaoduPlayView miaoduPlayView;

    private Context mContext;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Animations are created before the views are found, and the end listener reads those
        // views only when it fires. initData() needs the views that initView() assigns.
        initAnimations();
        initView(context);
        initData();
    }

    /**
     * 设置presenter
     */
    protected void setMenuPresenter(MenuController presenter) {
        this.presenter = presenter;
    }

    private void initAnimations() {
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_top_in);
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.setting_anim_top_out);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is set to GONE only after the slide-out ends, so it stays on screen
                // while the animation runs.
                chapterJumpLayout.setVisibility(View.GONE);
                // Restores the voice button and the TTS player that showProgress() or the player's
                // exit may have hidden, but only while the presenter still enables them.
                if (!voiceButton.isShown() && presenter.isSpeechEnabled()) {
                    voiceButton.setVisibility(VISIBLE);
                }
                if (!miaoduPlayView.isShown() && presenter.isTtsEnabled()) {
                    miaoduPlayView.setVisibility(VISIBLE);
                }
                setDivider2Visible(noteEntryView.getVisibility());
            }

        });
    }

    private void initView(Context context) {
        LayoutInflater
                .from(context).inflate(R.layout.reader_bottom, this);
        voiceButton = findViewById(R.id.real_voice);
        progressSeekBar = findViewById(R.id.sb_jumpchapter);
        settingLayout = findViewById(R.id.ll_setting);
        chapterJumpLayout = findViewById(R.id.ll_chapterJump);
        resetLayout = findViewById(R.id.ll_view_menu_bottom_reset);
        chapterNameView = findViewById(R.id.ll_view_menu_bottom_chapter_name);
        progressView = findViewById(R.id.ll_view_menu_bottom_progress);
        jumpBackView = findViewById(R.id.ll_view_menu_bottom_chapter_jumpback);

        catalogButton = findViewById(R.id.siv_catalog);
        fontStyleButton = findViewById(R.id.siv_fontstyle);
        progressButton = findViewById(R.id.siv_progress);
        prevButton = findViewById(R.id.btn_prev);
        nextButton = findViewById(R.id.btn_next);
        dayNightButton = findViewById(R.id.reader_day_night_switch);

        noteEntryView = findViewById(R.id.open_note_edit);
        divider2 = findViewById(R.id.divider_2);
        noteIcon = findViewById(R.id.note_icon);
        noteTipView = findViewById(R.id.note_tip);
        noteCountView = findViewById(R.id.note_count);
        noteCountTipView = findViewById(R.id.note_count_tip);
        noteCountLayout = findViewById(R.id.note_count_layout);
        noteCountView.setSelected(true);

        miaoduPlayView = findViewById(R.id.miaodu_palyer);
    }

    private void initData() {
        voiceButton.setOnClickListener(clickListener);
        // The seek bar uses 1000 steps, so read progress from 0 to 1 maps to steps from 0 to 1000.
        // For example, 0.4567 becomes 457.
        progressSeekBar.setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(this);
        catalogButton.setOnClickListener(clickListener);
        fontStyleButton.setOnClickListener(clickListener);
        dayNightButton.setOnClickListener(clickListener);
        progressButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        jumpBackView.setOnClickListener(clickListener);
        noteEntryView.setOnClickListener(clickListener);
        noteCountLayout.setOnClickListener(clickListener);
        miaoduPlayView.setOnViewClickListener(playListener);

        // Makes each panel take taps on its own background.
        resetLayout.setClickable(true);
        chapterJumpLayout.setClickable(true);
        settingLayout.setClickable(true);

        // Both panels start hidden. The progress button opens the jump panel, and showProgress()
        // opens the reset panel.
        resetLayout.setVisibility(View.GONE);
        chapterJumpLayout.setVisibility(View.GONE);
    }

    private void toggleDayNight() {
        ThemePalette theme;
        // In night mode this asks ReaderSettings for a theme through getThemeForNightMode(false).
        // Otherwise it takes the default provider's night theme. The theme is applied through the
        // presenter rather than by calling setTheme() here.
        if (ReaderSettings.getInstance(mContext).isNightMode()) {
            theme = ReaderSettings.getInstance(mContext).getThemeForNightMode(false);
        } else {
            theme = ThemeManager.DEFAULT_THEME_PROVIDER.getNightTheme();
        }
        presenter.applyThemeDeferred(theme, true);
    }

    private void toggleChapterJump() {
        if (!chapterJumpLayout.isShown()) {
            // The panel is made visible before the animation starts so the slide-in can be seen,
            // and the seek bar is then synced to the current progress.
            chapterJumpLayout.setVisibility(View.VISIBLE);
            setDivider2Visible(View.VISIBLE);
            chapterJumpLayout.startAnimation(showAnim);
            syncProgressFromPresenter();

            progressButton.setSelected(true);
            TintUtils.setImageTintListRes(progressButton, theme.getTitleColor());
        } else {
            // Hiding clears the reset panel at once and leaves chapterJumpLayout to hideAnim's end
            // listener.
            resetLayout.setVisibility(View.GONE);
            chapterJumpLayout.startAnimation(hideAnim);

            progressButton.setSelected(false);
            TintUtils.setImageTintListRes(progressButton, theme.getHighlightColor());
        }
    }

    private void syncProgressFromPresenter() {
        // Negative products are clamped to 0, while the upper end is not clamped here.
        int progress = Math.round(presenter.getReadProgress() * progressSeekBar.getMax());
        progressSeekBar.setProgress(progress <= 0 ? 0 : progress);
    }

    public void setTheme(ThemePalette theme, boolean nightMode) {
        this.theme = theme;
        settingLayout.setBackgroundResource(theme.getTintColor());
        chapterJumpLayout.setBackgroundResource(theme.getTintColor());

        noteEntryView.setBackgroundResource(theme.getTintColor());

        // Keeps the open or closed look of the progress button across theme changes.
        if (progressButton.isSelected()) {
            TintUtils.setImageTintListRes(progressButton, theme.getTitleColor());
        } else {
            TintUtils.setImageTintListRes(progressButton, theme.getHighlightColor());
        }

        TintUtils.setImageTintListRes(catalogButton, theme.getHighlightColor());
        TintUtils.setImageTintListRes(fontStyleButton, theme.getHighlightColor());
        dayNightButton.setImageResource(nightMode ? R.drawable.menu_day_mode : R.drawable.menu_night_mode);
        TintUtils.setImageTintListRes(dayNightButton, theme.getHighlightColor());
        TintUtils.setImageTintListRes(prevButton, theme.getHighlightColor());
        TintUtils.setImageTintListRes(nextButton, theme.getHighlightColor());

        Drawable seekBarThumb = ContextCompat.getDrawable(getContext(), getProgressThumbRes(theme.getBackgroundColor()));
        progressSeekBar.setThumb(seekBarThumb);
        Drawable seekBarStyle = ContextCompat.getDrawable(getContext(), getSeekbarStyleRes(theme.getBackgroundColor()));
        // The old drawable's bounds are copied onto the new one, so the track draws in the same
        // area before the next layout pass.
        Rect progressSeekbarBounds = progressSeekBar.getProgressDrawable().getBounds();
        progressSeekBar.setProgressDrawable(seekBarStyle);
        progressSeekBar.getProgressDrawable().setBounds(progressSeekbarBounds);

        resetLayout.setBackgroundResource(nightMode ? R.drawable.reader_btn_common_bg_night : R.drawable.reader_btn_common_bg_day);
        chapterNameView.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_jumpchapter_reset_txt_dark) : ContextCompat.getColor(mContext, R.color.reader_jumpchapter_reset_txt_day));
        progressView.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_jumpchapter_reset_txt_dark) : ContextCompat.getColor(mContext, R.color.reader_jumpchapter_reset_txt_day));
        jumpBackView.setImageResource(nightMode ? R.drawable.reader_menu_jumpback_night_selector : R.drawable.reader_menu_jumpback_day_selector);
        jumpBackView.setBackgroundResource(nightMode ? R.drawable.reader_jumpchapter_reset_btn_dark : R.drawable.reader_jumpchapter_reset_btn_day);

        divider2.setBackgroundColor(ContextCompat.getColor(getContext(), theme.getButtonColor()));
        TintUtils.setImageTintRes(noteIcon, theme.getLinkColor());
        noteTipView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getIconColor()));
        noteCountView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getDividerColor()));
        noteCountTipView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getHighlightColor()));

        miaoduPlayView.applyTheme(theme, nightMode);
        voiceButton.setImageResource(getVoiceIconRes(theme.getBackgroundColor()));
    }

    /**
     * Background values 1, 2 and 3 each get their own thumb, 0 and 4 share the night thumb, and
     * any other value falls back to white.
     */
    private int getProgressThumbRes(int theme) {
        switch (theme) {
            case 1:
                return R.drawable.reader_icon_progress_thumb_white;
            case 2:
                return R.drawable.reader_icon_progress_thumb_yellow;
            case 3:
                return R.drawable.reader_icon_progress_thumb_blue;
            case 0:
            case 4:
                return R.drawable.reader_icon_progress_thumb_night;
            default :
        }
        return R.drawable.reader_icon_progress_thumb_white;
    }

    /**
     * Follows the same mapping as getProgressThumbRes(), so any value the switch does not list
     * also falls back to white.
     */
    private int getVoiceIconRes(int theme) {
        switch (theme) {
            case 1:
                return R.drawable.menu_real_voice_white;
            case 2:
                return R.drawable.menu_real_voice_yellow;
            case 3:
                return R.drawable.menu_real_voice_blue;
            case 0:
            case 4:
                return R.drawable.menu_real_voice_night;
            default :
        }
        return R.drawable.menu_real_voice_white;
    }

    /**
     * Unlike the thumb mapping, 0 and 4 get different track styles here. Unlisted values fall back
     * to white.
     */
    private int getSeekbarStyleRes(int theme) {
        switch (theme) {
            case 1:
                return R.drawable.reader_seekbar_style_white;
            case 2:
                return R.drawable.reader_seekbar_style_yellow;
            case 3:
                return R.drawable.reader_seekbar_style_blue;
            case 0:
                return R.drawable.reader_seekbar_style_dark;
            case 4:
                return R.drawable.reader_seekbar_style_black;
            default:
        }
        return R.drawable.reader_seekbar_style_white;
    }
    /**
     * 显示章节名称和阅读进度。
     *
     * @param chapterTitle 章节名称
     * @param progress     阅读进度，范围为0~1，对应着0%~100%
     */
    private void showProgress(String chapterTitle, float progress) {
        // The first time the reset panel appears, the voice button is hidden. It comes back when
        // hideAnim ends or through updateVoiceVisibility().
        if (!resetLayout.isShown()) {
            resetLayout.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
        }
        chapterNameView.setText(chapterTitle);
        // Rounds to one decimal place before formatting. For example, 0.4567 gives round(456.7) =
        // 457, then 45.7, shown as "45.7%".
        progressView.setText(String.format(Locale.getDefault(), "%3.1f%%", Math.round(progress * 1000) / 10f));
    }

    private void updateProgress(String statisticsName) {
        TocItem catalogItem = presenter.getCurrentCatalogItem();
        // Without a current catalog item the text, seek bar and statistics are all left unchanged.
        if (catalogItem == null) {
            return;
        }
        float progress = presenter.getReadProgress();
        showProgress(catalogItem.getTitle(), progress);
        int prog = Math.round(progress * progressSeekBar.getMax());
        progressSeekBar.setProgress(prog <= 0 ? 0 : prog);
        // A null or empty name skips logging, which is how jumpToBookmark() refreshes the display
        // without recording an event.
        if (!TextUtils.isEmpty(statisticsName)) {
            ReaderStats.logChapterEvent(statisticsName, catalogItem.getTitle(), catalogItem.getChapterIndex());
        }
    }

    /**
     * 跳转回章节跳转前的位置。
     */
    private void jumpToBookmark() {
        // The recorded bookmark takes priority. Otherwise it falls back to the recorded chapter
        // index when that index is 0 or more, and with neither it only refreshes the display.
        if (bookmark != null) {
            presenter.saveBookmark(bookmark);
        } else if (lastChapterIndex >= 0) {
            presenter.jumpToChapter(lastChapterIndex);
        }
        updateProgress(null);
        disableJumpBack();
    }

    private void disableJumpBack() {
        jumpBackView.setEnabled(false);
        jumpBackView.setOnClickListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress() calls also arrive here and are ignored, so only the user's
        // drags preview.
        if (!fromUser) {
            return;
        }
        if (R.id.sb_jumpchapter == seekBar.getId()) {
            // For example, step 250 of 1000 gives 0.25.
            float currentPercent = ((float) progress) / seekBar.getMax();
            previewProgress(currentPercent);
        }
    }

    /**
     * 预览目录进度，不跳转。
     *
     * @param progress 阅读进度
     */
    public void previewProgress(float progress) {
        MenuController.CatalogInfo catalogItem = presenter.findCatalogByProgress(progress);
        // Shows the title and percentage of the matching catalog entry, not the raw drag position.
        showProgress(catalogItem.title, catalogItem.percent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The origin chapter is recorded before any jump so that onStopTrackingTouch() can log
        // where the drag started.
        trackingBookmark = presenter.getCurrentChapter();
        if (R.id.sb_jumpchapter == seekBar.getId()) {
            // A drag may move away from the recorded position, so jump-back is enabled at once and
            // the starting position is previewed.
            jumpBackView.setEnabled(true);
            jumpBackView.setOnClickListener(clickListener);
            previewProgress(((float) seekBar.getProgress()) / seekBar.getMax());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (R.id.sb_jumpchapter == seekBar.getId()) {
            float currentPercent = ((float) seekBar.getProgress()) / seekBar.getMax();//当前跳转的百分比
            MenuController.CatalogInfo catalogItem = presenter.findCatalogByProgress(currentPercent);
            // Only the matching catalog entry's chapter index is used for the jump, so the
            // position lands at that entry rather than at the exact percentage.
            presenter.jumpToChapter(catalogItem.index);
            updateJumpBackState();
            String orig = trackingBookmark == null?null : trackingBookmark.getTitle();
            // Without a recorded chapter the origin is logged as a null title and index -1.
            int origIndex = trackingBookmark == null?-1 : trackingBookmark.getChapterIndex();
            ReaderStats.logProgressAdjust(orig, origIndex, catalogItem.title, catalogItem.index);
        }
    }

    private void updateJumpBackState() {
        // Jump-back stays enabled unless both recorded values match the presenter's current ones.
        // Only a full match disables it, since there is then nothing to return to.
        if (lastChapterIndex != presenter.getPageCount() ||
                !isSameBookmark(bookmark, presenter.getCurrentBookmark())) {
            return;
        }
        disableJumpBack();
    }

    private boolean isSameBookmark(Bookmark b1, Bookmark b2) {
        // Two nulls count as the same and one null as different. Otherwise chapter index, type and
        // offset must all match.
        if (b1 == null || b2 == null) {
            return b1 == b2;
        }
        return b1.getChapterIndex() == b2.getChapterIndex() &&
                b1.getType() == b2.getType() &&
                b1.getOffset() == b2.getOffset();
    }

    private void enableJumpBack() {
        jumpBackView.setEnabled(true);
        jumpBackView.setOnClickListener(clickListener);
    }

    /**
     * 设置控件选择可见性
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE closes the panels and resets the progress button. Any other value, including
        // INVISIBLE, takes the refresh branch.
        if (GONE == visibility) {
            resetLayout.setVisibility(View.GONE);
            chapterJumpLayout.setVisibility(View.GONE);
            progressButton.setSelected(false);
            TintUtils.setImageTintListRes(progressButton, theme.getHighlightColor());
        } else {
            // Records the return position used by jump-back and updateJumpBackState(), and
            // refreshes the controls that depend on the presenter.
            lastChapterIndex = presenter.getPageCount();
            bookmark = presenter.getCurrentBookmark();
            setJumpChapterStatus(presenter.hasMultipleChapters());
            updateNoteCount();
            updateVoiceVisibility();
            updateMiaoduVisibility();
            setDivider2Visible(noteEntryView.getVisibility());
        }
    }

    /**
     * 是否显示笔记入口。
     */
    public void setNoteEntryVisible(boolean visible) {
        if (visible) {
            noteEntryView.setVisibility(VISIBLE);
            setDivider2Visible(VISIBLE);
            updateNoteCount();
        } else {
            noteEntryView.setVisibility(GONE);
            // When the note entry is hidden, the divider follows whether the settings row is on
            // screen.
            setDivider2Visible(settingLayout.isShown() ? VISIBLE : GONE);
        }
    }

    /**
     * 更新笔记/批注数量。
     */
    public void updateNoteCount() {
        // Returns quietly while the entry is hidden or before a presenter is set, so callers may
        // call it at any time.
        if (noteEntryView.getVisibility() != View.VISIBLE || presenter == null) {
            return;
        }
        // The number shown is getPageNoteCount(). Zero or less hides both count views.
        int noteCount = presenter.getPageNoteCount();
        if (noteCount <= 0) {
            noteCountView.setVisibility(View.GONE);
            noteCountTipView.setVisibility(View.GONE);
        } else {
            noteCountTipView.setVisibility(View.VISIBLE);
            noteCountView.setVisibility(View.VISIBLE);
            noteCountView.setText(noteCount + "");
        }
    }

    private void updateVoiceVisibility() {
        if (presenter.isSpeechEnabled()) {//显示真人朗读
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
    }

    private void updateMiaoduVisibility() {
        if (presenter.isTtsEnabled()) {//显示秒读懂
            miaoduPlayView.setVisibility(View.VISIBLE);
            // Play state and cover are re-read from the presenter each time. The voice name is
            // passed as the cover image URL.
            miaoduPlayView.setPlaying(presenter.isPlaying());
            miaoduPlayView.setCoverImageUrl(presenter.getTtsVoiceName());
        } else {
            miaoduPlayView.setVisibility(View.GONE);
            // Clearing the play state keeps a hidden player from showing as playing when it
            // reappears.
            miaoduPlayView.setPlaying(false);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every tap is ignored when ClickUtils.isValidClick() returns false.
            if (!ClickUtils.isValidClick()) {
                return;
            }
            if (voiceButton == v) {
                presenter.playBook();
                logMiaoduClick();
            } else if (progressButton == v) {
                toggleChapterJump();
                ReaderStats.logSimpleEvent("progress");
            } else if (catalogButton == v) {
                //目录
                presenter.onMenuClose();
                ReaderStats.logSimpleEvent("catalog");
            } else if (fontStyleButton == v) {
                //设置
                presenter.showPageSetting();
                ReaderStats.logSimpleEvent("page_setting");
            } else if (dayNightButton == v) {
                //昼夜模式
                toggleDayNight();
                ReaderStats.logSimpleEvent("day_night");
            } else if (prevButton == v) {
                //上一章
                enableJumpBack();
                // Jump-back is enabled before the move so the user can return.
                // updateJumpBackState() then disables it again if the move lands back on the
                // recorded position.
                presenter.gotoPrevPage();
                updateProgress("progress_prev");
                updateJumpBackState();
            } else if (nextButton == v) {
                //下一章
                enableJumpBack();
                presenter.gotoNextPage();
                updateProgress("progress_next");
                updateJumpBackState();
            } else if (jumpBackView == v) {
                //跳转回上一次的位置
                jumpToBookmark();
            } else if (noteEntryView == v) {
                //批阅模式
                presenter.openNoteEditor();
            } else if (noteCountLayout == v) {
                presenter.openPageNotes();
                // 点击-公共笔记入口
                ReaderStats.logMenuPublicNotes();
            }
        }
    };

    private MiaoduPlayView.OnPlayViewClickListener playListener = new MiaoduPlayView.OnPlayViewClickListener() {
        @Override
        public void onCoverClick() {
            // The cover tap is passed straight to the presenter without changing the view.
            presenter.openCurrentSong();
        }

        @Override
        public void onPlayClick() {
            // The view state flips before the presenter is told. Action 3 is sent when playback was
            // running and action 4 when it was not.
            if (presenter.isPlaying()) {
                miaoduPlayView.setPlaying(false);
                presenter.controlPlayer(3);
            } else {
                miaoduPlayView.setPlaying(true);
                presenter.controlPlayer(4);
            }
        }

        @Override
        public void onExitClick() {
            // Action 5 and hiding the player go together. hideAnim or reopening the menu can show
            // it again if TTS is still enabled.
            presenter.controlPlayer(5);
            miaoduPlayView.setPlaying(false);
            miaoduPlayView.setVisibility(GONE);
        }
    };

    private void setJumpChapterStatus(boolean isEPub) {
        // All three chapter-moving controls are enabled together from
        // presenter.hasMultipleChapters().
        prevButton.setEnabled(isEPub);
        nextButton.setEnabled(isEPub);
        progressSeekBar.setEnabled(isEPub);
    }

    public void refreshProgressText() {
        // The null checks allow calls before the presenter is set. Nothing changes unless the
        // percentage text is on screen.
        if (presenter == null || progressView == null || progressSeekBar == null) {
            return;
        }
        if (progressView.isShown()) {
            float progress = presenter.getReadProgress();
            // Uses the same one-decimal rounding as showProgress() and the same clamp at 0 as
            // syncProgressFromPresenter().
            progressView.setText(String.format(Locale.getDefault(), "%3.1f%%", Math.round(progress * 1000) / 10f));
            int prog = Math.round(progress * progressSeekBar.getMax());
            progressSeekBar.setProgress(prog <= 0 ? 0 : prog);
        }
    }

    private void setDivider2Visible(int visibility) {
        divider2.setVisibility(visibility);

        MarginLayoutParams lp = (MarginLayoutParams) settingLayout.getLayoutParams();
        // A visible divider gives a flat settings row with no top margin. A hidden divider gives
        // 20 dp of elevation and a 14 dp top margin, changed in place on the existing layout
        // params.
        if (visibility == VISIBLE) {
            settingLayout.setElevation(0);
            lp.topMargin = 0;
        } else {
            settingLayout.setElevation(DensityUtils.dip2px(getContext(), 20));
            lp.topMargin = DensityUtils.dip2px(getContext(), 14);
        }
    }

    private void logMiaoduClick() {
        // Records the listen click with the current book id as its only parameter.
        Map<String, String> params = new HashMap<>(8);
        params.put("book_id", presenter.getBookId());
        StatisticsHelper.UTRecordApi.recordEventWithParams(
                "page_miaodu_reader", "page_miaodu_reader_listen_clk", params);
    }

}
