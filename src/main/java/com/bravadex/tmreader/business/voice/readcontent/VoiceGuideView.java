/*
 * A three-step first-use guide in which tapping the visible step hides it and shows the next. The
 * listener is told step numbers 1 to 3 as each step shows and 4 when the guide ends. Finishing
 * step 3 records in VoicePreferences that the guide was completed. setInited either restarts the
 * guide at step 1 or hides it outright.
 */
package com.bravadex.tmreader.business.voice.readcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravadex.tmreader.business.voice.core.VoicePreferences;
import com.melnetro.android.main.R;

public class VoiceGuideView extends RelativeLayout implements View.OnClickListener {

    View stepOneView;
    View stepTwoView;
    View stepThreeView;

    private GuideStatusListener statusListener;

    public VoiceGuideView(Context context) {
        super(context);
        initView(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * true hides the whole view and all steps and reports 4 without storing anything; false shows
     * the view with only step 1 and reports 1.
     */
    public void setInited(boolean inited){
        if(inited){
            setVisibility(GONE);
            stepOneView.setVisibility(GONE);
            stepTwoView.setVisibility(GONE);
            stepThreeView.setVisibility(GONE);
            notifyStep(4);
        }else{
            setVisibility(VISIBLE);
            stepOneView.setVisibility(VISIBLE);
            stepTwoView.setVisibility(GONE);
            stepThreeView.setVisibility(GONE);
            notifyStep(1);
        }
    }

    public void setGuideStatusListener(GuideStatusListener listener){
        this.statusListener=listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voice_guide_step_1) {
            stepOneView.setVisibility(GONE);
            stepTwoView.setVisibility(VISIBLE);
            stepThreeView.setVisibility(GONE);
            notifyStep(2);
        } else if (id == R.id.voice_guide_step_2) {
            stepOneView.setVisibility(GONE);
            stepTwoView.setVisibility(GONE);
            stepThreeView.setVisibility(VISIBLE);
            notifyStep(3);
        } else if (id == R.id.voice_guide_step_3) {
            // After the last step, only the step views are hidden; the container's own visibility
            // is left as it was.
            stepOneView.setVisibility(GONE);
            stepTwoView.setVisibility(GONE);
            stepThreeView.setVisibility(GONE);
            notifyStep(4);
            // Persisting this is what makes showGuideIfNeeded skip the guide on later calls.
            VoicePreferences.setGuideHasClicked(true);
        }
    }

    /**
     * Runs from every constructor, so the step fields are set before setInited or a click can use
     * them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_content_guide_layout, this);
        stepOneView = findViewById(R.id.voice_guide_step_1);
        stepTwoView = findViewById(R.id.voice_guide_step_2);
        stepThreeView = findViewById(R.id.voice_guide_step_3);
        stepOneView.setOnClickListener(this);
        stepTwoView.setOnClickListener(this);
        stepThreeView.setOnClickListener(this);
    }

    /**
     * Does nothing until a listener is set, so steps reported before setGuideStatusListener are
     * lost.
     */
    private void notifyStep(int step){
        if(statusListener!=null){
            statusListener.onStepChanged(step);
        }
    }

    public interface GuideStatusListener{
        void onStepChanged(int step);
    }
}
