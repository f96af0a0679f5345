/*
 * Declares the presenter and view sides of the listen-to-book feature: the presenter receives user
 * actions and engine progress and drives the view, which renders state and reports requests back.
 * VoiceReaderPagePresenter implements the presenter side.
 */
package com.bravadex.tmreader.business.voice;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

/**
 * 听书。
 */
public interface VoiceContract {
    interface VoicePresenter extends BasePresenter {

        /**
         * 开启听书模式
         */
        void enterVoiceMode();

        /**
         * 启动听书->开始播放
         */
        void startVoicePlayback();

        /**
         * 尝试退出听书模式
         */
        void tryExitVoiceMode();

        /**
         * 判断是否在听书模式
         * @return  在听书模式返回true,其他返回false.
         */
        boolean isVoiceMode();

        /**
         * 刷新倒计时
         */
        void refreshCountdown();

        /**
         * 数据发生变化时回调
         */
        void onReaderDataChange();

        /**
         * 选择配音
         */
        void setSpeakerParams(int acousticModel, boolean closeOrBitRate, float speed, String speakerName);

        /**
         * The implementation clears the model's touch-exclusion rects and then passes both indexes
         * to the TTS engine's page switch.
         */
        void setHighlightRange(int chapterIndex, int pageIndex);

        /*
         * 修改速度
         */
        void setSpeedAndPitch(float speed,float listenerTone,boolean isInit);

        void onTtsReady(boolean isSuccess);

        /**
         * 退出听书模式。
         */
        void exitVoiceMode(boolean isAutoPlay);

        /**
         * In the implementation, a maxProgress of zero pauses playback, and both values are
         * forwarded to updateCountdown.
         */
        void onProgress(int currentProgress, long maxProgress);

        /**
         * The implementation treats 2 as start or resume and 4 as pause, and ignores other values.
         */
        void setVoiceStatus(int status);

        void setTimer(int minutes);
    }

    interface VoiceViewContract extends VoiceView<VoicePresenter> {

        void onVoiceModeUnavailable();

        void onVoiceModeEntered();

        void onVoiceModeExited();

        void onExitRequested();

        void showTtsProgress(int progress,float listenerTone,String speaker);

        /**
         * 显示高亮区域
         */
        void showHighlight(CharSequence name, int currentPage, int pageCount);

        void showTtsText(String ttsText);

        void showChapter(String chapterIndex, String showName);

        void setVoiceEnabled(boolean enabled);
        void setPlaying(boolean playing);

        void setLoading(boolean loading);

        void updateCountdown(int currentProgress, long maxProgress);

        void updateControls(boolean hasPrevPage, boolean hasNextPage);
    }
}
