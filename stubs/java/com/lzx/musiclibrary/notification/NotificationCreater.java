/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.notification;

/** Settings of the player's notification. The stand-in shows no notification. */
public class NotificationCreater {

    public static class a_2 {

        public a_2 jQ(String targetClass) {
            return this;
        }

        public a_2 gT(boolean createSystemNotification) {
            return this;
        }

        public NotificationCreater asv() {
            return new NotificationCreater();
        }
    }
}
