/*
 * Introduction made of two image pages in a pager that does not loop. Only the second page shows a
 * button, and that button calls exitToMain. The status bar tint is set to transparent after every
 * setContentView and on every resume.
 */
package com.melnetro.android.features.introduction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.melnetro.android.main.R;
import com.melnetro.android.ui.introduction.IntroductionPage;
import com.melnetro.android.ui.introduction.IntroductionPager;

import java.util.ArrayList;

/**
 * 基于图片的引导页。
 */
public class IntroductionImageActivity extends IntroductionBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen mode is set before super.onCreate so that the base activity applies it.
        setContentViewFullScreen(true);
        super.onCreate(savedInstanceState);

        IntroductionPager viewPager = new IntroductionPager(this);
        viewPager.setPages(createPageViews());
        // With looping off, swiping stops at the second page, which is the one with the exit
        // button.
        viewPager.setLoopEnabled(false);

        setContentView(viewPager);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The tint is applied again after each content change, and again in onResume, so it stays
        // transparent.
        setStatusBarTintColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarTintColor(Color.TRANSPARENT);
    }

    private ArrayList<View> createPageViews() {
        ArrayList<View> views = new ArrayList<View>();
        IntroductionPage page1 = new IntroductionPage(this);
        IntroductionPage page2 = new IntroductionPage(this);
        // The first page has no button. Only the second calls setShowButton(true) and gets the
        // click listener.
        page1.setImageRes(R.drawable.img_introduction_image01).setImageStyle(2, 0, 0);
        page2.setImageRes(R.drawable.img_introduction_image02).setImageStyle(2, 1, 8)
                .setShowButton(true).setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToMain();
            }
        });
        views.add(page1);
        views.add(page2);
        return views;
    }
}
