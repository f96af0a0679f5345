/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.notification;

/** Settings of the player's notification (the activity it opens; system style or not). */
public class NotificationCreater {
    private String targetClass;
    private boolean createSystemNotification;

    public static class a_2 {
        private final NotificationCreater creater = new NotificationCreater();

        public a_2 jQ(String targetClass) {
            creater.targetClass = targetClass;
            return this;
        }

        public a_2 gT(boolean createSystemNotification) {
            creater.createSystemNotification = createSystemNotification;
            return this;
        }

        public NotificationCreater asv() {
            return creater;
        }
    }
}
