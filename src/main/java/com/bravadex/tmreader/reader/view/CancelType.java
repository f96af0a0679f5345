/*
 * Names the direction of a page turn that is being cancelled.
 */
package com.bravadex.tmreader.reader.view;

public enum CancelType {
    /**
     * 取消向后翻页
     */
    CANCEL_TURN_NEXT,
    /**
     * 取消向前翻页
     */
    CANCEL_TURN_PRE;
}
