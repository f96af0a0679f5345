/*
 * Pairs the countdown panel view with its presenter: the presenter pushes the option list, the
 * highlighted index and panel visibility into the view, and the view reports the user's pick back
 * through selectTime.
 */
package com.bravadex.tmreader.business.voice.countdown;

import com.bravadex.tmreader.business.voice.base.BasePresenter;
import com.bravadex.tmreader.business.voice.base.VoiceView;

/**
 * 倒计时接口定义
 */
public interface CountDownContract {
    interface CountDownViewContract extends VoiceView<CountDownPresenterContract> {
        void setTimeOptions(int[] options);
        void setSelectedIndex(int index);
        void setPanelVisible(boolean visible, boolean fromUser);
    }

    interface CountDownPresenterContract extends BasePresenter {
        void onBookLimitReached();
        void openPanel();
        void selectTime(int secs, int progress);
        boolean isCounting();
        void startCountDown();
    }
}
