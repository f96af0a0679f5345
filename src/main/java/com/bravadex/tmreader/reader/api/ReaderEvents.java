/*
 * Defines the events passed to and from the reader: MessageIn values go into it and MessageOut
 * values are reported out. Each value travels in a small holder object that can only be created
 * through the static wrap methods, because both holder constructors are private.
 */
package com.bravadex.tmreader.reader.api;

public class ReaderEvents {
    public enum MessageIn {
        /**
         * 刷新当前页面
         */
        REFRESH_CURRENT_PAGE
    }

    public enum MessageOut {
        /**
         * 最新已经加载完成
         */
        ON_CURRENT_PAGE_LOADED,
        ON_PAGE_CHANGED,
        /**
         * 章节开始下载
         */
        ON_CHAPTER_DOWNLOAD_START,
        /**
         * 章节下载完毕
         */
        ON_CHAPTER_DOWNLOAD_END,
    }

    public static class MessageInHolder {
        public MessageIn messageIn;

        private MessageInHolder(MessageIn messageIn) {
            this.messageIn = messageIn;
        }
    }

    public static class MessageOutHolder {
        public MessageOut messageOut;

        private MessageOutHolder(MessageOut messageOut) {
            this.messageOut = messageOut;
        }
    }

    /**
     * Each call returns a new holder, so wrapping the same value twice gives two distinct objects.
     */
    public static MessageInHolder wrapIn(MessageIn messageIn) {
        return new MessageInHolder(messageIn);
    }

    public static MessageOutHolder wrapOut(MessageOut messageOut) {
        return new MessageOutHolder(messageOut);
    }
}
