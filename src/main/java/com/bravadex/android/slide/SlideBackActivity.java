package com.bravadex.android.slide;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

/**
 * a base class for all activities, which provides feature to slide back the top
 * activity. </br>
 * </br>
 * If slidable, it drags the current activity by using a {@link SlidingLayout},
 * and scrolls the previous activity by changing its offset
 * while dragging the current activity.
 */
public class SlideBackActivity extends Activity implements ActivityLifecycleHost, SlideCallback {

    public static boolean DEBUG = false;

    /**
     * <p>It controls whether if the sliding back feature is enabled or not.</p>
     *
     */
    private static boolean slideEnabled = true;

    private SlideBackHelper slideHelper;

    /**
     * Created lazily, so it exists whichever of onCreate or setContentView runs first.
     */
    private SlideBackHelper getSlideHelper() {
        if (slideHelper == null) {
            slideHelper = new SlideBackHelper(this);
        }
        return slideHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // slideEnabled is static, so it applies to every instance at once.
        if (slideEnabled) {
            super.onCreate(savedInstanceState);
            // Runs after super.onCreate and pushes this activity onto ActivityStack, which later
            // lets activities above it find it.
            getSlideHelper().onActivityCreated(this, savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);
        }
    }


    @Override
    public void setContentView(View contentView) {
        if (slideEnabled) {
            //set contentView wrapped by slide-back helper.
            super.setContentView(getSlideHelper().wrapContent(contentView));
        } else {
            super.setContentView(contentView);
        }
    }

    /**
     * finish() does nothing while a drag is in progress. Once the slide completes, the helper
     * clears the sliding flag and finishes the activity itself.
     */
    @Override
    public void finish() {
        if (slideEnabled) {
            if (!getSlideHelper().isSlidingBack()) {
                //Just finish activity, when not sliding back
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (slideEnabled) {
            super.onDestroy();
            // The helper takes this activity off the stack and tells any registered listener that
            // it is gone.
            getSlideHelper().onActivityDestroyed(this);
        } else {
            super.onDestroy();
        }
    }

    /**
     * Lets the helper of the activity above hear when this activity is destroyed.
     */
    @Override
    public void setLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        getSlideHelper().setLifecycleCallbacks(callbacks);
    }

    /**
     * Empty hooks for subclasses. The helper forwards slide events here because this class
     * implements SlideCallback.
     */
    @Override
    public void onSlideStateChanged(final View slidingLayout,
                                    boolean ruffInterrupted) {
    }

    @Override
    public void onSlideOffset(final View slidingLayout, float slideOffset) {
    }

    @Override
    public void onSlideReset() {
    }
}
