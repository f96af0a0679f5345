/*
 * Static helpers that start and stop animations on a view: an entrance that fades in while sliding
 * up with a bounce, and a loading animation read from a resource. Both start methods do nothing
 * when the view is null or its current animation has not ended, so calling one while an animation
 * is running leaves that animation in place.
 */
package com.bravadex.tmreader.ui.image.browser;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.bravadex.tmreader.app.BaseApplication;
import com.melnetro.android.lib.R;

/**
 * 动画辅助类
 */
public class AnimationHelper {

    /**
     * 播放进入动画
     *
     * @return false - 播放动画失败，true-播放成功
     */
    public static boolean playEnterAnimation(View view) {
        if (view == null) {
            return false;
        }

        Animation oldAnim = view.getAnimation();
        if (oldAnim != null && !oldAnim.hasEnded()) {
            return false;
        }

        // The AnimationSet is built with true, so this bounce interpolator drives both the fade
        // and the slide together.
        BounceInterpolator tl = new BounceInterpolator(); // 弹跳
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(tl);

        Animation am = new AlphaAnimation(0.0f, 1.0f);
        am.setDuration(400);
        animationSet.addAnimation(am);
        // Y starts half the view's own height below its final spot and ends at zero; a 200px tall
        // view starts 100px lower.
        am = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
        am.setDuration(400);
        animationSet.addAnimation(am);

        // setAnimation only attaches the set, and it plays when the view is next drawn, whereas
        // startLoadingAnimation calls startAnimation to start at once.
        view.setAnimation(animationSet);
        return true;
    }

    /**
     * 开始loading动画
     */
    public static void startLoadingAnimation(View view) {
        if (view == null) {
            return;
        }
        Animation oldAnim = view.getAnimation();
        if (oldAnim != null && !oldAnim.hasEnded()) {
            return;
        }

        Context context = BaseApplication.getAppContext();
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.common_ui_anim_loading_progressbar2);
        // This replaces any interpolator set in the resource, so the animation runs at an even
        // speed.
        anim.setInterpolator(new LinearInterpolator());
        view.startAnimation(anim);
    }

    /**
     * 停止动画
     */
    public static void stopAnimation(View view) {
        if (view == null) {
            return;
        }

        view.clearAnimation();
    }
}
