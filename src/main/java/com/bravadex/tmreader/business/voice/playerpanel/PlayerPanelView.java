/*
 * Bottom player panel that inflates its layout and turns clicks on the previous, play, next,
 * countdown and exit controls into presenter calls. It shows the play state, countdown text and
 * theme colors pushed back through the view contract. Play and pause icon ids are cached per
 * theme, so setPlaying and setTheme pick from the same set. The local playing flag changes only
 * through setPlaying, so a play click asks the presenter and waits to be told the new state.
 */
package com.bravadex.tmreader.business.voice.playerpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.business.voice.core.VoiceStatistics;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.melnetro.android.utils.ClickGuard;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.MaskPanelLayout;

import java.text.DecimalFormat;

public class PlayerPanelView extends MaskPanelLayout implements View.OnClickListener, PlayerPanelContract.PanelView {

    private TextView exitButton;
    private TextView countdownText;

    private ImageView playButton;
    private PlayerPanelContract.PanelPresenter presenter;
    private View mContent;
    private View bottomView;

    /**
     * Icon ids for the current theme; they hold the day variants until setTheme chooses by theme.
     */
    private int playIconRes;
    private int pauseIconRes;
    /**
     * Last state given to setPlaying; it starts false, and onClick uses it to choose between pause
     * and play.
     */
    private boolean playing;
    private DecimalFormat timeFormat=new DecimalFormat("00");

    public PlayerPanelView(Context context) {
        super(context);
        initViews(context);
        initListener();
    }

    public PlayerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initListener();
    }

    public PlayerPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initListener();
    }

    public PlayerPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        initListener();
    }

    /**
     * Must run before initListener, which uses the countdownText and exitButton fields looked up
     * here.
     */
    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.voice_player_panel_layout,this);
        mContent = findViewById(R.id.voice_player_panel_content);
        bottomView=findViewById(R.id.voice_player_panel_bottom);
        setPanelView(mContent);
        setEnableAutoClose(true);
        playButton=(ImageView)findViewById(R.id.voice_play);
        countdownText=(TextView)findViewById(R.id.voice_countdown_text);
        exitButton=(TextView)findViewById(R.id.voice_player_panel_exit);
        playIconRes=PlayerPanelTheme.playIconRes(true);
        pauseIconRes=PlayerPanelTheme.pauseIconRes(true);
    }

    private void initListener(){
        findViewById(R.id.voice_last_chapter).setOnClickListener(this);
        findViewById(R.id.voice_play).setOnClickListener(this);
        findViewById(R.id.voice_next_chapter).setOnClickListener(this);
        countdownText.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void setPlaying(boolean isPlaying){
        // Skips repeat calls with the same state, so the icon is reset only on a real change;
        // because playing starts false, an early setPlaying(false) leaves the layout's own
        // drawable in place.
        if(playing==isPlaying){
            return;
        }
        playing=isPlaying;
        playButton.setImageResource(playing?playIconRes:pauseIconRes);
    }

    @Override
    public void setCountdown(int countMode,long countTime){
        if(countdownText!=null){
            StringBuilder builder=new StringBuilder();
            // Mode -2 always shows the plain countdown label, and mode -1 shows it when countTime
            // is 0 and the book-limit tip otherwise. Any other mode shows the label for a
            // non-positive time and a minutes-and-seconds readout for a positive one.
            if(countMode==-2){
                builder.append(getResources().getString(R.string.voice_count_down));
            }else if(countMode==-1){
                if(countTime==0){
                    builder.append(getResources().getString(R.string.voice_count_down));
                }else{
                    builder.append(getResources().getString(R.string.voice_count_down_book_limit_tip));
                }
            }else{
                if(countTime<=0){
                    builder.append(getResources().getString(R.string.voice_count_down));
                }else {
                    // The arithmetic treats countTime as seconds, and the modulo by 5940 keeps
                    // minutes within 0 to 98: 125 gives 02, the unit, then 05, while 6000 % 5940 =
                    // 60 gives 01, the unit, then 00.
                    int min = (int)((countTime % (99 * 60)) / 60);
                    int sec = (int)(countTime % 60);
                    builder.append(timeFormat.format(min));
                    builder.append(getResources().getString(R.string.voice_count_min_unit));
                    builder.append(timeFormat.format(sec));
                }
            }
            countdownText.setText(builder.toString());
        }
    }

    @Override
    public void setPresenter(PlayerPanelContract.PanelPresenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public void setTheme(int themeId) {
        // themeDay is true when ThemeUtils does not report the id as light; it selects the day
        // icons, dividers and exit color below.
        boolean themeDay=!ThemeUtils.isLightTheme(themeId);
        bottomView.setBackgroundColor(PlayerPanelTheme.backgroundColor(themeId,getContext()));
        countdownText.setTextColor(PlayerPanelTheme.textColor(themeId,getContext()));
        playIconRes=PlayerPanelTheme.playIconRes(themeDay);
        pauseIconRes=PlayerPanelTheme.pauseIconRes(themeDay);
        // Reapplies the play or pause icon so the current state switches to the new theme's
        // drawable.
        playButton.setImageResource(playing?playIconRes:pauseIconRes);
        findViewById(R.id.voice_last_chapter).setBackgroundResource(PlayerPanelTheme.lastChapterIconRes(themeDay));
        findViewById(R.id.voice_next_chapter).setBackgroundResource(PlayerPanelTheme.nextChapterIconRes(themeDay));
        findViewById(R.id.voice_player_bottom_divider).setBackgroundColor(PlayerPanelTheme.dividerColor(themeDay));
        findViewById(R.id.voice_player_menu_divider).setBackgroundColor(PlayerPanelTheme.dividerColor(themeDay));
        exitButton.setTextColor(PlayerPanelTheme.exitTextColor(themeDay));
    }

    @Override
    public void onClick(View v) {
        // When ClickGuard reports a click as too fast, it is dropped entirely, statistics
        // included.
        if(ClickGuard.isFastClick()){
            return;
        }
        int id=v.getId();
        if(id==R.id.voice_countdown_text){
           if(presenter!=null){
               presenter.showCountdownMenu();
           }
            VoiceStatistics.reportTimer();
        }else if(id==R.id.voice_last_chapter){
            if(presenter!=null){
                // Code 1 is sent for the previous-chapter control and 4 for the next;
                // PlayerPanelPresenter passes them on as setTimer types.
                presenter.skipChapter(1);
            }
            VoiceStatistics.reportPreChapter();
        }else if(id==R.id.voice_play){
            if(presenter!=null){
                // Chooses by the cached playing flag; unlike the other controls, play and pause
                // statistics are reported only when a presenter is set.
                if(playing){
                    presenter.pause();
                    VoiceStatistics.reportPause();
                }else{
                    presenter.play();
                    VoiceStatistics.reportPlay();
                }
            }
        }else if(id==R.id.voice_next_chapter){
            if(presenter!=null){
                presenter.skipChapter(4);
            }
            VoiceStatistics.reportNextChapter();
        }else if(id==R.id.voice_player_panel_exit){
            if(presenter!=null){
                presenter.exitPanel();
            }
        }
    }
}
