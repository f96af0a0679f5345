/*
 * Holds the settings read by ProtectModeSdk: a message callback, a debug flag and an overlay
 * color. Because the constructor is private, instances are made only through the nested Builder.
 */
package com.bravadex.android.protectmode;

public class ProtectModeConfig {

    private MessageCallback callback;
    private boolean debug;
    /**
     * 0xFFFFFFFF (opaque white) doubles as the "not set" marker; ProtectModeView then falls back
     * to the resource color.
     */
    private int color = 0xFFFFFFFF;

    private ProtectModeConfig() {
    }

    MessageCallback getCallback() {
        return callback;
    }

    boolean isDebug() {
        return debug;
    }

    int getColor() {
        return color;
    }

    public static class Builder {

        MessageCallback callback;
        boolean debug;
        int color = 0xFFFFFFFF;

        /**
         * 设置错误给出提示的回调
         */
        public Builder setCallback(MessageCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 设置是否开启debug模式
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Copies the builder's current values into a new config, so changing the builder
         * afterwards does not alter configs already built.
         */
        public ProtectModeConfig build() {
            ProtectModeConfig config = new ProtectModeConfig();
            config.callback = callback;
            config.debug = debug;
            config.color = color;
            return config;
        }
    }
}
