/*
 * Hosts the seek layer and, when needed, the first-use guide over the listening content, and
 * forwards the seek layer's events to its presenter. Seek starts and ends become setSeeking calls,
 * drags become seekContentChange calls with raw screen coordinates, and zone taps become
 * moveByZone or toggleMenu. The guide is inflated from a ViewStub the first time it is needed.
 */
package com.bravadex.tmreader.business.voice.readcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.bravadex.tmreader.business.voice.core.VoicePreferences;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.melnetro.android.utils.ClickGuard;
import com.melnetro.android.main.R;

public class ReaderContentView extends RelativeLayout implements ReaderContentSeekView.SeekChangeListener, ReaderContentContract.ContentView {

    private ReaderContentContract.ContentPresenter presenter;

    private ReaderContentSeekView seekView;

    private VoiceGuideView guideView;

    /**
     * Kept so that a listener set before the guide is inflated can be attached once the guide
     * exists.
     */
    private VoiceGuideView.GuideStatusListener guideListener;

    public ReaderContentView(Context context) {
        this(context, null);
    }

    public ReaderContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ReaderContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_content_view_group, this);
        seekView = (ReaderContentSeekView) findViewById(R.id.voice_content_seek_view);
        // Disables motion event splitting, so a second finger's events are not sent to a different
        // child than the first finger's.
        setMotionEventSplittingEnabled(false);
        seekView.setSeekChangeListener(this);
    }

    @Override
    public void showGuideIfNeeded(){
        // Shows the guide from step 1 while VoicePreferences says it has not been completed;
        // otherwise hides any guide already inflated.
        boolean guideClicked= VoicePreferences.isGuideHasClicked();
        if(!guideClicked){
            ViewStub viewStub=(ViewStub)findViewById(R.id.voice_guide_view_stub);
            // A ViewStub removes itself from the hierarchy when inflated, so findViewById returns
            // null afterwards and the guide is inflated only once.
            if(viewStub!=null){
                viewStub.inflate();
                guideView=(VoiceGuideView)findViewById(R.id.voice_guide_view);
                guideView.setGuideStatusListener(guideListener);
            }
            guideView.setInited(false);
        }else{
            if(guideView!=null){
                guideView.setInited(true);
            }
        }
    }

    @Override
    public void setContentSeekEnable(boolean seekEnable) {
        seekView.setSeekEnable(seekEnable);
    }

    @Override
    public void setGuideStatusListener(VoiceGuideView.GuideStatusListener statusListener) {
        guideListener=statusListener;
        if(guideView!=null){
            guideView.setGuideStatusListener(guideListener);
        }
    }

    @Override
    public void setPresenter(ReaderContentContract.ContentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTheme(int themeId) {
        // theme is true when ThemeUtils does not report the id as light, and it selects the day
        // seek resources.
        boolean theme = !ThemeUtils.isLightTheme(themeId);
        seekView.setSeekLineRes(ReaderContentTheme.seekLineRes(theme));
        seekView.setLineColor(ReaderContentTheme.seekLineColor(theme));
    }

    @Override
    public void onSeekChanged(float downX, float downY, float upX, float upY, boolean releaseFinger) {
        if (presenter != null) {
            // Raw screen X and Y are passed in the velocity and pitch positions; the press
            // position in view coordinates is not forwarded.
            presenter.seekContentChange(upX, upY, releaseFinger);
        }
    }

    @Override
    public void onZoneTap(int edge) {
        // Fast repeated taps are dropped by ClickGuard; codes other than 1, 4 and 8 do nothing.
        if(ClickGuard.isFastClick()){
            return ;
        }
        switch (edge) {
            case 1:
                if (presenter != null) {
                    presenter.moveByZone(1, 0);
                }
                break;
            case 4:
                if (presenter != null) {
                    presenter.toggleMenu();
                }
                break;
            case 8:
                if (presenter != null) {
                    presenter.moveByZone(8, 0);
                }
                break;
        }
    }

    @Override
    public void onSeekStart() {
        if (presenter != null) {
            presenter.setSeeking(true);
        }
    }

    @Override
    public void onSeekEnd() {
        if (presenter != null) {
            presenter.setSeeking(false);
        }
    }

}
