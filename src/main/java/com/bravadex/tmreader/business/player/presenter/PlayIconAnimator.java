/*
 * Switches among three Lottie views for the play button's pause, loading and playing states. It
 * shows one view for states 0, 1 and 2 and hides all three for any other value. bindAnimations
 * must run before updatePlayIconState, which dereferences the views. A flag set through
 * setFromUser decides whether the next pause or play transition animates or jumps to its final
 * frame. The flag is cleared once it has been used.
 */
package com.bravadex.tmreader.business.player.presenter;

import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.bravadex.tmreader.business.player.utils.PlayerLog;

//DOC:播放按钮状态动画辅助类
public class PlayIconAnimator {
    private LottieAnimationView pauseAnim;
    private LottieAnimationView playingAnim;
    private LottieAnimationView loadingAnim;
    /**
     * A one-shot flag: it is reset to false by the pause or playing animation it triggers, and is
     * left untouched by the loading state.
     */
    private boolean fromUser;

    /**
     * 创建
     *
     * @param pauseAnim
     * @param loadingAnim
     * @param playingAnim
     */
    public void bindAnimations(LottieAnimationView pauseAnim, LottieAnimationView loadingAnim, LottieAnimationView playingAnim) {
        this.pauseAnim = pauseAnim;
        this.loadingAnim = loadingAnim;
        this.playingAnim = playingAnim;
        // Loading loops until state 0 or 2 cancels it.
        this.loadingAnim.loop(true);
    }

    /**
     * 设置状态动画来自用户手动触发
     *
     * @param fromUser
     */
    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    /**
     * 状态修改
     *
     * @param state      0：暂停，1：加载，2：播放
     * @param isFromUser
     */
    public void updatePlayIconState(int state, boolean isFromUser) {
        pauseAnim.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        loadingAnim.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        playingAnim.setVisibility(state == 2 ? View.VISIBLE : View.GONE);

        // Logs every state change at error level, regardless of build type.
        PlayerLog.error("PlayerAnimHelper", "updatePlayIconState:" + getPlayStateText(state) + ", fromUser= " + fromUser);

        if (state == 0) {
            if (fromUser) {
                fromUser = false;
                //播放 -> 暂停，从用户操作触发才播动画
                pauseAnim.playAnimation();
            } else {
                // Shows the last frame directly, without animating.
                pauseAnim.setProgress(1f);
            }
            // Stops the looping loading animation, which otherwise keeps running while hidden.
            if (loadingAnim.isAnimating()) {
                loadingAnim.cancelAnimation();
            }
        } else if (state == 1) {
            loadingAnim.playAnimation();
        } else if (state == 2) {
            //从用户操作触发才播动画
            if (fromUser) {
                fromUser = false;
                playingAnim.playAnimation();
            } else {
                playingAnim.setProgress(1f);
            }
            if (loadingAnim.isAnimating()) {
                loadingAnim.cancelAnimation();
            }
        }
    }

    /**
     * Any state other than 0 or 2, including invalid values, is labelled as loading.
     */
    private static String getPlayStateText(int state) {
        return state == 0 ? "暂停中" :
                state == 2 ? "播放中" :
                        "加载中";
    }
}
