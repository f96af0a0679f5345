/*
 * Image-based introduction used when the video cannot be played: two static image pages shown in
 * an IntroductionGuideView whose shared indicator is hidden, since each page draws its own dots.
 * Only the second page shows the action button, which goes to the main screen and marks the
 * introduction as shown. The status bar tint is set transparent after content is set and again on
 * each resume.
 */
package com.bravadex.tmreader.business.splash.introduction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.melnetro.android.main.R;

import java.util.ArrayList;

public class IntroductionImageActivity extends IntroductionBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        IntroductionGuideView guideView = new IntroductionGuideView(this);
        guideView.setPages(buildPages())
                .setIndicatorVisible(false);
        setContentView(guideView);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setStatusBarTintColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarTintColor(Color.TRANSPARENT);
    }

    private ArrayList<View> buildPages() {
        ArrayList<View> pageList = new ArrayList<>();

        IntroductionPageView pageView1 = new IntroductionPageView(this);
        IntroductionPageView pageView2 = new IntroductionPageView(this);

        pageView1.setImageRes(R.drawable.img_introduction_image01)
                .setupIndicator(2, 0, View.VISIBLE);

        // The last page is index 1 of 2: its dots are hidden and its action button is shown
        // instead.
        pageView2.setImageRes(R.drawable.img_introduction_image02)
                .setupIndicator(2, 1, View.GONE)
                .setActionVisible(true)
                .setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToMainUI();
                    }
                });

        pageList.add(pageView1);
        pageList.add(pageView2);

        return pageList;
    }

}
