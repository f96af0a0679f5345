package com.bravadex.tmreader.common.account;

/**
 * 账号操作结果的相关类型。
 *
 */
public interface AccountResultTypes {

    /**
     * 包含是否成功、提示消息的帐户操作结果
     */
    public static class Result {

        /** 是否操作成功 */
        public boolean success;

        /**
         * 消息提示
         */
        public String msg;
    }
}
