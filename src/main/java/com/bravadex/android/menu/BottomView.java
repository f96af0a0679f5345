/*
 * Bottom menu of the reader, with catalog, font style, day/night, a progress panel with a seek
 * bar, previous and next chapter buttons, and a jump-back control. Panel actions go through
 * ReaderSettingService. Reading and navigation go through the SettingViewListener, and each use
 * checks it for null. When the view is shown, setVisibility saves the current chapter and reading
 * mark as the origin. Chapter buttons or seek drags enable jump-back. resetJumpStateIfAtOrigin
 * turns it off again once the reader is back at that origin. Stored book progress is divided by
 * 10000 to get a fraction, which is then scaled onto the seek bar's 0..1000 range.
 */
package com.bravadex.android.menu;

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

import com.bravadex.android.theme.ThemeManager;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderApi;
import com.bravadex.tmreader.reader.business.setting.ReaderSettingService;
import com.bravadex.tmreader.reader.model.BookChapterInfo;
import com.bravadex.tmreader.reader.model.ChapterItem;
import com.bravadex.tmreader.reader.model.ReadingMark;
import com.bravadex.tmreader.reader.theme.ThemeStyle;

import java.util.Locale;

public class BottomView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar progressSeekBar;

    private LinearLayout settingContainer, chapterJumpContainer, jumpBackContainer;
    private TextView chapterNameText, progressText;
    private ImageView jumpBackButton;

    private ImageView catalogButton;
    private ImageView fontStyleButton;
    private ImageView dayNightButton;
    private ImageView progressButton;

    private TextView nextButton, prevButton;

    private SettingViewListener settingCallback;
    private ReaderSettingService settingService;

    /**
     * Reading position saved when the view was last made visible. jumpBack prefers it over
     * savedChapterIndex.
     */
    private ReadingMark savedMark;

    /**
     * -1 means no chapter was saved, and jumpBack skips the chapter fallback while it stays
     * negative.
     */
    private int savedChapterIndex = -1;
    /**
     * Chapter reached by the latest jump. clearJumpBack resets it to -1, and
     * resetJumpStateIfAtOrigin compares it with savedChapterIndex.
     */
    private int jumpChapterIndex = -1;

    private Animation animIn, animOut;
    private Context mContext;
    /**
     * Chapter info captured when a drag starts and reported as the "from" side when the drag ends.
     * It is not cleared, so it keeps the last captured value.
     */
    private BookChapterInfo trackedChapter;

    public BottomView(Context context) {
        this(context, null);
    }

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Views must be found in initView before initData wires listeners on them. The animOut
        // listener only reads chapterJumpContainer later, when an animation ends.
        initAnimations();
        initView(context);
        initData();
    }

    private void initAnimations() {
        animIn = AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_anim_top_in);
        animOut = AnimationUtils.loadAnimation(getContext(),
                R.anim.setting_anim_top_out);
        // The progress panel is hidden only when the slide-out finishes, so the animation stays
        // visible. toggleProgressPanel relies on this, because it starts animOut without hiding
        // the panel itself.
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                chapterJumpContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setISettingView(SettingViewListener callback) {
        this.settingCallback = callback;
        // A null listener disables the chapter buttons and the seek bar. Otherwise the listener's
        // isJumpChapterEnabled decides.
        setJumpChapterStatus(settingCallback != null ? settingCallback
                .isJumpChapterEnabled() : false);
    }

    public void setSettingService(ReaderSettingService service) {
        this.settingService = service;
    }

    private void initData() {
        // A max of 1000 gives steps of 0.1 percent, matching the one-decimal percentage shown in
        // showProgressText.
        progressSeekBar.setMax(1000);
        progressSeekBar.setOnSeekBarChangeListener(this);

        catalogButton.setOnClickListener(clickListener);
        fontStyleButton.setOnClickListener(clickListener);
        dayNightButton.setOnClickListener(clickListener);
        progressButton.setOnClickListener(clickListener);

        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        jumpBackButton.setOnClickListener(clickListener);

        // Clickable containers take taps on their empty areas, so the taps do not fall through to
        // views beneath.
        jumpBackContainer.setClickable(true);
        chapterJumpContainer.setClickable(true);
        settingContainer.setClickable(true);

        // Both panels start hidden. The progress button reveals chapterJumpContainer, and
        // jumpBackContainer appears only when showProgressText runs.
        jumpBackContainer.setVisibility(View.GONE);
        chapterJumpContainer.setVisibility(View.GONE);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // All buttons share this listener and are told apart by identity. A click that
            // isClickAllowed rejects is dropped before any action.
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            if (progressButton == v) {
                toggleProgressPanel();
                ReaderStats.statMenuClick("progress");
            } else if (catalogButton == v) {
                if (settingService != null) {
                    settingService.openSettingPanel(1);
                }
                ReaderStats.statMenuClick("catalog");
            } else if (fontStyleButton == v) {
                if (settingService != null) {
                    settingService.openSettingPanel(2);
                }
                ReaderStats.statMenuClick("page_setting");
            } else if (dayNightButton == v) {
                toggleDayNight();
                ReaderStats.statMenuClick("day_night");
            } else if (prevButton == v) {
                // Order matters: jump-back is enabled first, then the chapter changes, then the
                // progress text updates and is reported. After that, jumpChapterIndex is
                // overwritten with the new chapter and compared with the origin. For example, with
                // a saved chapter of 5 and the reader at 6, pressing prev sets jumpChapterIndex to
                // 5, and jump-back clears if the current mark also equals savedMark.
                enableJumpBack();
                if (settingCallback != null) {
                    settingCallback.jumpToPrevChapter();
                }
                updateProgressAndReport("progress_prev");
                if (settingCallback != null) {
                    jumpChapterIndex = settingCallback
                            .getCurrentChapterIndex();
                }
                resetJumpStateIfAtOrigin();
            } else if (nextButton == v) {
                enableJumpBack();
                if (settingCallback != null) {
                    settingCallback.jumpToNextChapter();
                }
                updateProgressAndReport("progress_next");
                if (settingCallback != null) {
                    jumpChapterIndex = settingCallback
                            .getCurrentChapterIndex();
                }
                resetJumpStateIfAtOrigin();
            } else if (jumpBackButton == v) {
                jumpBack();
            }

        }

    };

    private void toggleDayNight() {
        // The mode is read before the switch, so isNightMode holds the old mode. Coming from day
        // applies the night style, and coming from night applies the day style.
        final boolean isNightMode = ReaderApi.getInstance(mContext)
                .isNightMode();
        if (settingService != null) {
            settingService.switchDayNightMode();
        }

        // The style change runs 300 ms later on the UI thread, through the button's message queue,
        // after the service has switched the mode.
        dayNightButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (settingCallback != null) {
                    settingCallback.beginThemeSwitch();
                    if (!isNightMode) {
                        ThemeStyle themeStyle = ReaderApi.getInstance(
                                mContext).getNightThemeStyle();
                        settingCallback.applyThemeStyle(themeStyle);
                    } else {
                        ThemeStyle themeStyle = ThemeManager.instance
                                .getDayThemeStyle();
                        settingCallback.applyThemeStyle(themeStyle);
                    }
                }
            }
        }, 300);
    }

    private void toggleProgressPanel() {
        // isShown is true only if the panel and all its ancestors are visible. On close,
        // jumpBackContainer hides at once while chapterJumpContainer waits for the end of animOut.
        if (!chapterJumpContainer.isShown()) {
            chapterJumpContainer.setVisibility(View.VISIBLE);
            chapterJumpContainer.startAnimation(animIn);
            syncSeekBarProgress();
            progressButton.setSelected(true);
        } else {
            jumpBackContainer.setVisibility(View.GONE);
            chapterJumpContainer.startAnimation(animOut);
            progressButton.setSelected(false);
        }
    }


    private void syncSeekBarProgress() {
        // Without a listener or chapter info the seek bar keeps its position. Example: a stored
        // progress of 2500 gives 0.25, and round(0.25 × 1000) sets 250. Negative results are
        // clamped to 0.
        if (settingCallback == null
                || settingCallback.getBookInfo() == null
                || settingCallback.getBookInfo().getBookChapterInfo() == null) {
            return;
        }
        float progress = settingCallback.getBookInfo().getBookChapterInfo()
                .getProgress() / 10000f;
        int newProgress = Math.round(progress * progressSeekBar.getMax());
        progressSeekBar.setProgress(newProgress <= 0 ? 0 : newProgress);
    }

    public void applyTheme(ThemeStyle themeStyle, boolean isNightTheme) {
        settingContainer.setBackgroundResource(themeStyle.getBackgroundRes());
        chapterJumpContainer.setBackgroundResource(themeStyle
                .getBackgroundRes());

        progressButton.setImageResource(themeStyle.getProgressIconRes());

        catalogButton
                .setImageResource(isNightTheme ? R.drawable.reader_catalog_selector_night
                        : R.drawable.reader_catalog_selector_day);
        fontStyleButton
                .setImageResource(isNightTheme ? R.drawable.reader_fontstyle_selector_night
                        : R.drawable.reader_fontstyle_selector_day);

        // The icons are swapped: the night theme gets the day-mode selector and the day theme gets
        // the night-mode selector.
        dayNightButton.setImageResource(isNightTheme ? R.drawable.reader_day_mode_selector
                : R.drawable.reader_night_mode_selector);

        prevButton.setTextColor(isNightTheme ? ContextCompat.getColorStateList(mContext,
                R.color.night_cl_bottom_func_text_color) : ContextCompat.getColorStateList(
                mContext, R.color.day_cl_bottom_func_text_color));
        nextButton.setTextColor(isNightTheme ? ContextCompat.getColorStateList(mContext,
                R.color.night_cl_bottom_func_text_color) : ContextCompat.getColorStateList(
                mContext, R.color.day_cl_bottom_func_text_color));

        Drawable thumbDrawable = ContextCompat.getDrawable(getContext(),
                isNightTheme ? R.drawable.reader_icon_progress_thumb_night
                        : R.drawable.reader_icon_progress_thumb_day);

        Drawable seekbarStyleDrawable = ContextCompat.getDrawable(getContext(),
                isNightTheme ? R.drawable.reader_seekbar_style_night
                        : R.drawable.reader_seekbar_style_day);

        if (thumbDrawable != null) {
            // The thumb's bounds are set to its intrinsic size before it is installed.
            thumbDrawable
                    .setBounds(new Rect(0, 0, thumbDrawable.getIntrinsicWidth(),
                            thumbDrawable.getIntrinsicHeight()));
            progressSeekBar.setThumb(thumbDrawable);
        }

        // The old track bounds are kept and applied to the new drawable, because a freshly loaded
        // drawable has empty bounds until the next layout.
        Rect progressBounds = progressSeekBar.getProgressDrawable().getBounds();

        progressSeekBar.setProgressDrawable(seekbarStyleDrawable);
        progressSeekBar.getProgressDrawable().setBounds(progressBounds);

        jumpBackContainer
                .setBackgroundResource(isNightTheme ? R.drawable.reader_btn_common_bg_night
                        : R.drawable.reader_btn_common_bg_day);

        chapterNameText.setTextColor(isNightTheme ? ContextCompat.getColor(
                mContext, R.color.reader_jumpchapter_reset_txt_dark) : ContextCompat
                .getColor(mContext,
                        R.color.reader_jumpchapter_reset_txt_day));
        progressText.setTextColor(isNightTheme ? ContextCompat.getColor(
                mContext, R.color.reader_jumpchapter_reset_txt_dark) : ContextCompat
                .getColor(mContext,
                        R.color.reader_jumpchapter_reset_txt_day));

        jumpBackButton
                .setImageResource(isNightTheme ? R.drawable.reader_menu_jumpback_night_selector
                        : R.drawable.reader_menu_jumpback_day_selector);

        jumpBackButton.setBackgroundResource(isNightTheme ? R.drawable.reader_jumpchapter_reset_btn_dark
                : R.drawable.reader_jumpchapter_reset_btn_day);

    }

    /**
     * progress is a fraction. Example: 0.12345 becomes round(123.45) = 123, then 12.3, shown as
     * "12.3%". Calling this also reveals the jump-back row.
     */
    private void showProgressText(String chapter, float progress) {
        if (!jumpBackContainer.isShown()) {
            jumpBackContainer.setVisibility(VISIBLE);
        }

        chapterNameText.setText(chapter);
        float percent = Math
                .round(progress * 1000f) / 10f;
        progressText.setText(String.format(Locale.getDefault(),
                "%3.1f%%", percent));
    }

    private void initView(Context context) {

        // Inflating with this view as the root attaches the layout's views as children, which the
        // following lookups depend on.
        LayoutInflater.from(context).inflate(R.layout.reader_bottom,
                this);

        progressSeekBar = (SeekBar) findViewById(R.id.sb_jumpchapter);

        settingContainer = (LinearLayout) findViewById(R.id.ll_setting);
        chapterJumpContainer = (LinearLayout) findViewById(R.id.ll_chapterJump);

        jumpBackContainer = (LinearLayout) findViewById(R.id.ll_view_menu_bottom_reset);
        chapterNameText = (TextView) findViewById(R.id.ll_view_menu_bottom_chapter_name);
        progressText = (TextView) findViewById(R.id.ll_view_menu_bottom_progress);
        jumpBackButton = (ImageView) findViewById(R.id.ll_view_menu_bottom_chapter_jumpback);

        catalogButton = (ImageView) findViewById(R.id.siv_catalog);
        fontStyleButton = (ImageView) findViewById(R.id.siv_fontstyle);
        progressButton = (ImageView) findViewById(R.id.siv_progress);

        prevButton = (TextView) findViewById(R.id.btn_prev);
        nextButton = (TextView) findViewById(R.id.btn_next);

        dayNightButton = (ImageView) findViewById(R.id.reader_day_night_switch);

    }

    /**
     * The chapter title comes from the chapter item at the current index and falls back to the
     * name in the book's chapter info. Example: a progress of 5000 shows "50.0%" and moves the
     * seek bar to 500. A null or empty eventCode, as passed by jumpBack, skips the stats report.
     */
    private void updateProgressAndReport(String eventCode) {
        if (settingCallback == null
                || settingCallback.getBookInfo() == null
                || settingCallback.getBookInfo().getBookChapterInfo() == null) {
            return;
        }
        BookChapterInfo bookChapterInfo = settingCallback.getBookInfo()
                .getBookChapterInfo();
        int chapterIndex = settingCallback.getCurrentChapterIndex();

        String chapterTitle;
        ChapterItem chapterItem = settingCallback.getChapterItem(chapterIndex);
        if (chapterItem != null) {
            chapterTitle = chapterItem.getName();
        } else {
            chapterTitle = bookChapterInfo.getName();
        }
        float progress = bookChapterInfo.getProgress() / 10000f;
        showProgressText(chapterTitle, progress);

        float bookProgress = bookChapterInfo.getProgress() / 10000f;
        int newProgress = Math.round(bookProgress * progressSeekBar.getMax());
        progressSeekBar.setProgress(newProgress <= 0 ? 0 : newProgress);
        if (!TextUtils.isEmpty(eventCode)) {
            ReaderStats.statChapterSwitch(eventCode, chapterTitle, bookChapterInfo.getChapterIndex());
        }

    }

    /**
     * 恢复模式：即跳回阅读界面，返回到拖动前的状态
     */
    private void jumpBack() {
        // savedMark takes priority. The chapter index is used only when no mark was saved and the
        // index is not negative. Without a listener nothing happens, and the jump-back state is
        // not cleared either.
        if (settingCallback != null) {
            if (savedMark != null) {
                settingCallback.jumpToMark(savedMark);
            } else if (savedChapterIndex >= 0) {
                settingCallback.jumpToSavedChapter(savedChapterIndex);
            }
            updateProgressAndReport(null);
            clearJumpBack();
        }
    }

    /**
     * Turns jump-back off until enableJumpBack or a new drag turns it on again by restoring the
     * shared listener.
     */
    private void clearJumpBack() {
        jumpChapterIndex = -1;
        jumpBackButton.setEnabled(false);
        jumpBackButton.setOnClickListener(null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Programmatic setProgress calls from syncSeekBarProgress and updateProgressAndReport are
        // ignored, so only drags refresh the preview. Example: progress 375 of 1000 previews the
        // fraction 0.375.
        if (!fromUser) {
            return;
        }

        if (seekBar.getId() == R.id.sb_jumpchapter) {
            seekToFraction((float) progress / seekBar.getMax());
        }

    }

    /**
     * Only updates the preview text, using the chapter name and progress that the listener works
     * out for the fraction.
     */
    public void seekToFraction(float fraction) {
        if (settingCallback != null) {
            String chapterName = settingCallback.getChapterNameAt(fraction);
            showProgressText(chapterName,
                    settingCallback.getProgressAt(fraction));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The starting chapter is captured for the stats report sent on release. Then the current
        // chapter is recorded, jump-back is enabled and the preview shows the thumb's starting
        // position.
        if (settingCallback != null
                && settingCallback.getBookInfo() != null
                && settingCallback.getBookInfo().getBookChapterInfo() != null) {
            trackedChapter = settingCallback.getBookInfo()
                    .getBookChapterInfo();
        }
        int id = seekBar.getId();
        if (R.id.sb_jumpchapter == id) {
            if (settingCallback != null) {
                jumpChapterIndex = settingCallback.getCurrentChapterIndex();
                jumpBackButton.setEnabled(true);
                jumpBackButton.setOnClickListener(clickListener);
                seekToFraction((float) seekBar.getProgress() / seekBar.getMax());
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        String chapterName = null;
        int chapterIndex = -1;
        int id = seekBar.getId();
        if (R.id.sb_jumpchapter == id) {
            if (settingCallback != null) {
                // The chapter index and name at the release fraction are used for the stats
                // report. jumpChapterIndex instead comes from getTrackedChapterIndexAt, and that
                // value decides whether jump-back clears. Unknown sides are reported as null and
                // -1.
                float fraction = (float) seekBar.getProgress()
                        / seekBar.getMax();
                int jumpIndex = settingCallback.getChapterIndexAt(fraction);
                chapterName = settingCallback.getChapterNameAt(fraction);
                chapterIndex = jumpIndex;
                jumpChapterIndex = settingCallback
                        .getTrackedChapterIndexAt(fraction);
            }
            resetJumpStateIfAtOrigin();
            String from = null;
            int fromIndex = -1;
            if (trackedChapter != null) {
                from = trackedChapter.getName();
                fromIndex = trackedChapter.getChapterIndex();
            }
            ReaderStats.statProgressJump(from, fromIndex, chapterName, chapterIndex);
        }
    }

    /**
     * Clears jump-back only when both the chapter index and the reading mark match the origin
     * saved in setVisibility.
     */
    private void resetJumpStateIfAtOrigin() {
        if (settingCallback != null
                && savedChapterIndex == jumpChapterIndex
                && isSameMark(savedMark, settingCallback.getCurrentMark())) {
            clearJumpBack();
        }
    }

    private boolean isSameMark(ReadingMark markA, ReadingMark markB) {
        // Two null marks count as equal and one null counts as different. Otherwise, marks are
        // equal when chapter index and offset both match, so (3, 120) equals (3, 120) but not (3,
        // 121).
        if (markA == null || markB == null) {
            return markA == markB;
        }
        return markA.getChapterIndex() == markB.getChapterIndex()
                && markA.getOffset() == markB.getOffset();
    }

    private void enableJumpBack() {
        // 上一章/下一章，开启恢复模式
        jumpBackButton.setEnabled(true);
        jumpBackButton.setOnClickListener(clickListener);
        if (settingCallback != null) {
            // Records the chapter before the jump. The click handler overwrites it once the jump
            // is done.
            jumpChapterIndex = settingCallback.getCurrentChapterIndex();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // GONE collapses both panels and deselects the progress button. Any other value, including
        // INVISIBLE, saves the current chapter and mark as the new jump-back origin.
        super.setVisibility(visibility);
        if (View.GONE == visibility) {
            // 隐藏状态下，进度调节不再显示
            jumpBackContainer.setVisibility(View.GONE);
            chapterJumpContainer.setVisibility(View.GONE);
            progressButton.setSelected(false);
        } else {
            if (settingCallback != null) {
                savedChapterIndex = settingCallback.getCurrentChapterIndex();
                savedMark = settingCallback.getCurrentMark();
            }
        }

    }


    /**
     * Affects only the previous, next and seek controls, not the jump-back button.
     */
    public void setJumpChapterStatus(boolean enabled) {
        prevButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        progressSeekBar.setEnabled(enabled);
    }

}
