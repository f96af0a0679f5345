/*
 * Gives one activity its slide-back behavior. wrapContent puts the content in a SlidingLayout, but
 * only when the activity below it in ActivityStack has content. The layout then reports offsets
 * here, and each one moves the previous activity's content. Once the offset reaches 0.99 the
 * activity is finished, either at the next uninterrupted state change or after 500 ms. If the
 * previous activity is an ActivityLifecycleHost, the helper registers on it, so that activity's
 * destruction makes it look further down or turn sliding off. onActivityCreated and
 * onActivityDestroyed keep ActivityStack in step with the activity.
 */
package com.bravadex.android.slide;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slide-back feature helper used by {@link SlideBackActivity}.
 *
 */
public class SlideBackHelper implements ActivityLifecycleHost, SlideCallback {

    public static boolean DEBUG = false;

    private SlidingLayout slidingLayout;

    /**
     * Negative, a third of the screen width in pixels: a 1080-pixel-wide screen gives -360. This
     * is the offset given to the previous content as a slide starts.
     */
    private float maxSlideOffset;

    private boolean slideEnabled = true;

    private boolean slideEffectEnabled = true;

    /**
     * True only while the offset is strictly between 0 and 0.99. SlideBackActivity.finish ignores
     * finish calls while it is set.
     */
    private boolean sliding = false;

    /**
     * <p>To limit find previous activity request.</p>
     *
     */
    private boolean findPrevious = true;

    private Activity mCurrentActivity;

    private Activity previousActivity;

    /**
     * Set once the slide reaches 0.99, so the next uninterrupted state change finishes at once
     * instead of waiting for finishTask.
     */
    private boolean pendingFinish = false;

    /**
     * Set by the helper of the activity above this one, so that helper hears when this activity is
     * destroyed.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    /**
     * The activity itself when it implements SlideCallback; every callback is forwarded to it
     * after the helper's own handling.
     */
    private SlideCallback listener;

    public SlideBackHelper(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentActivity instanceof SlideCallback) {
            listener = ((SlideCallback) mCurrentActivity);
        }
    }


    public View wrapContent(View contentView) {
        // With no previous content there is nothing to reveal while sliding, so the feature is
        // turned off and the content is returned unwrapped.
        if (slideEnabled && getContentView() == null) {
            slideEnabled = false;
        }
        if (!slideEnabled) {
            return contentView;
        }
        maxSlideOffset = mCurrentActivity.getResources().getDisplayMetrics().widthPixels * -0.33333334F;
        slidingLayout = new SlidingLayout(mCurrentActivity);
        SlidingLayout.LayoutParams slideParams = new SlidingLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        slidingLayout.addView(contentView, slideParams);
        //set shadow back resource
        slidingLayout.setShadowResource(R.drawable.sliding_back_shadow);
        // slideEnabled is true here, since the false case has already returned.
        slidingLayout.setSlideEnabled(slideEnabled);
        slidingLayout.setSlideCallback(this);
        return slidingLayout;
    }

    @Override
    public void onSlideOffset(View slidingLayout, float offset) {
        // With maxSlideOffset -360, offset 0.5 moves the previous content to -180 and offset 0.9
        // moves it to -36.
        if (offset <= 0) {
            sliding = false;
            updateSlideOffset(0);
        } else if (offset < 0.99f) {
            sliding = true;
            updateSlideOffset(maxSlideOffset * (1 - offset));
        } else {
            // sliding is cleared before finishing; otherwise SlideBackActivity.finish would skip
            // super.finish.
            sliding = false;
            updateSlideOffset(0);
            pendingFinish = true;
            // Fallback finish after 500 ms, in case no uninterrupted state change arrives first.
            this.slidingLayout.postDelayed(finishTask, 500);
        }
        if (listener != null) {
            listener.onSlideOffset(slidingLayout, offset);
        }
    }

    @Override
    public void onSlideStateChanged(View slideView, boolean ruffInterrupted) {
        // The posted task is removed so finishTask does not call finishActivity again later.
        if (pendingFinish && !ruffInterrupted) {
            slidingLayout.removeCallbacks(finishTask);
            finishActivity();
        }
        if (listener != null) {
            listener.onSlideStateChanged(slideView, ruffInterrupted);
        }
    }


    @Override
    public void onSlideReset() {
        if (listener != null) {
            listener.onSlideReset();
        }
    }

    private Runnable finishTask = new Runnable() {

        @Override
        public void run() {
            if (DEBUG) Log.i("SlideBackActivity", "SlideActivity mFinishTask.run()   finish activity.");
            finishActivity();
        }
    };

    public boolean isSlidingBack() {
        return sliding;
    }

    /**
     * Once the layout exists it is updated too. Before wrapContent only the flag is stored, and
     * wrapContent reads it.
     */
    public void setSlideEnabled(boolean allowSlideFromEdge) {
        this.slideEnabled = allowSlideFromEdge;
        if (slidingLayout != null) {
            slidingLayout.setSlideEnabled(allowSlideFromEdge);
        }
    }

    public void setShadowEnabled(boolean enable) {
        if (slidingLayout != null) {
            slidingLayout.setShadowEnabled(enable);
        }
    }

    /**
     * Read by updateSlideOffset on every offset change, so it takes effect without wrapping again.
     */
    public void setSlideEffectEnabled(boolean slideEffectEnabled) {
        this.slideEffectEnabled = slideEffectEnabled;
    }

    private void finishActivity() {
        mCurrentActivity.finish();
        // Replaces the default closing transition with the two alpha animations.
        mCurrentActivity.overridePendingTransition(R.anim.anim_alpha_1_1, R.anim.anim_alpha_0_0);
        onSlideReset();
    }

    /**
     * Previous activity's content view.
     *
     * @return null if there is no previous activity.
     */
    private View getContentView() {
        View previousContent = null;
        // Goes through findPreviousActivity, which caches the activity it finds.
        Activity previousActivity = findPreviousActivity();
        if (previousActivity != null) {
            previousContent = previousActivity.findViewById(android.R.id.content);
        }
        return previousContent;
    }

    /**
     * Find previous Activity of current Activity in ActivityStack.
     *
     * @return null if not found.
     */
    private Activity findPreviousActivity() {
        //Forget a previous activity that is already finishing.
        if (previousActivity != null && previousActivity.isFinishing()) {
            previousActivity = null;
        }
        //Cache previous at one request.
        boolean shouldFind = previousActivity == null && findPrevious;
        // A lookup runs only when nothing is cached and no earlier lookup came back empty. Once
        // one returns null, later calls return null without searching.
        if (shouldFind) {
            final Activity previous = ActivityStack.getPreviousActivity(mCurrentActivity);
            previousActivity = previous;
            if (previous == null) {
                //if it's null, do not find any more.
                findPrevious = false;
            }
            // Registering destroyCallback lets onPreviousActivityDestroyed react when that
            // activity goes away. A previous activity that is not a host is never watched.
            if (previous instanceof ActivityLifecycleHost) {
                //get notified when the previous activity is destroyed.
                ((ActivityLifecycleHost) previous)
                        .setLifecycleCallbacks(destroyCallback);
            }
        }
        return previousActivity;
    }

    private Application.ActivityLifecycleCallbacks destroyCallback =

            new ActivityCallbacksAdapter() {
                @Override
                public void onActivityDestroyed(final Activity activity) {
                    super.onActivityDestroyed(activity);
                    // Only the tracked previous activity is acted on there; any other is ignored.
                    onPreviousActivityDestroyed(activity);
                }
            };

    /**
     * <p>Moves the previous activity's content by the given offset,
     * or by 0 when the slide effect is disabled.</p>
     *
     * @param offset offset of the previous activity's content
     */
    private void updateSlideOffset(float offset) {
        View previousDecor = getContentView();
        if (previousDecor == null) {
            return;
        }
        if (slidingLayout == null) {
            return;
        }
        // With the effect off the previous content is still positioned, but held at 0.
        if (!slideEffectEnabled) {
            offset = 0;
        }
        slidingLayout.offsetPreviousView(previousDecor, offset);
    }

    private void onPreviousActivityDestroyed(Activity activity) {
        // For a stack [A, B, C] with C's helper tracking B: when B is destroyed it has already
        // left ActivityStack, so the new lookup returns A.
        if (activity == previousActivity) {
            if (DEBUG) {
                Log.d("SlideBackActivity",
                        "onPreviousActivityDestroyed(), "
                                + "previous activity destroy. Current activity = "
                                + mCurrentActivity.getLocalClassName() + " Previous activity = "
                                + activity.getLocalClassName());
            }
            // release drops B's registration and clears the cache, which findPreviousActivity
            // needs before it will search again.
            this.release();
            previousActivity = findPreviousActivity();
            if (DEBUG) {
                Log.i("SlideBackActivity", "    try to find previous activity = " + (previousActivity != null ? previousActivity.getLocalClassName() : "null"));
            }
            if (previousActivity == null) {
                findPrevious = false;
                // No activity remains below, so the layout's sliding is turned off as well.
                setSlideEnabled(false);
            }
        }
    }

    private void release() {
        // Unregisters from the previous activity so that its destruction no longer reaches this
        // helper.
        if (previousActivity != null && previousActivity instanceof ActivityLifecycleHost) {
            ((ActivityLifecycleHost) previousActivity)
                    .setLifecycleCallbacks(null);
        }
        previousActivity = null;
    }

    @Override
    public void setLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        mActivityLifecycleCallbacks = callbacks;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Moves the activity to the top of ActivityStack, where lookups by helpers above it find
        // it.
        ActivityStack.pushActivity(activity);
    }

    public void onActivityDestroyed(Activity activity) {

        // Removal comes before the callback, so the helper above does not find this activity again
        // when it searches.
        ActivityStack.removeActivity(activity);
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityDestroyed(activity);
        }
        // Also drops this helper's own registration on the activity below.
        this.release();
    }
}
