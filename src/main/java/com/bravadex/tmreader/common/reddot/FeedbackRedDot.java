/*
 * Number red dot keyed "feedback". On an event of type 2 it stores an empty string under the
 * feedback unread-date key and resets its own count. It ignores every other event type.
 */
package com.bravadex.tmreader.common.reddot;

import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.business.feedback.FeedBackUnreadManager;
import com.bravadex.tmreader.ui.reddot.NumberRedDotNode;
import com.bravadex.tmreader.ui.reddot.RedDotEvent;

/**
 * 反馈入口小红点
 */
public class FeedbackRedDot extends NumberRedDotNode {

    public FeedbackRedDot() {
        super("feedback");
    }

    @Override
    public void dispatchEvent(RedDotEvent event) {
        if (event.getType() == 2) {
            PreferenceUtils.setString(FeedBackUnreadManager.getUnreadDateKey(),
                    "");
            reset();
        }
    }
}
