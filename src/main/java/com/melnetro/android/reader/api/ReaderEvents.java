/*
 * Wraps reader messages in event objects: IncomingEvent carries a MessageIn sent to the reader and
 * OutgoingEvent a MessageOut it publishes. The constructors are private, so incoming and outgoing
 * are the only way to create events.
 */
package com.melnetro.android.reader.api;

/**
 * 阅读器对外发布的事件
 */
public class ReaderEvents {

    public static IncomingEvent incoming(MessageIn msg) {
        return new IncomingEvent(msg);
    }

    public static OutgoingEvent outgoing(MessageOut msg) {
        return new OutgoingEvent(msg);
    }

    public static class IncomingEvent {

        public MessageIn message;

        private IncomingEvent(MessageIn m) {
            this.message = m;
        }
    }

    public static class OutgoingEvent {

        public MessageOut message;

        private OutgoingEvent(MessageOut m) {
            this.message = m;
        }
    }

    /**
     * 接收外部的消息
     */
    public static enum MessageIn {

        /**
         * 更新当前页面的显示数据
         */
        REFRESH_CURRENT_PAGE
    }

    /**
     * 发送至外部的消息
     */
    public static enum MessageOut {

        /**
         * 当前页面已加载完成
         */
        ON_CURRENT_PAGE_LOADED
    }
}
