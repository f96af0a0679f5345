/*
 * Holds one notice parsed from the server and answers two questions for the code that shows it.
 * The first is whether the current time falls inside its start/end window. The second is whether
 * its position bitmask covers a given page flag. parsePosition turns an underscore-separated list
 * into that bitmask.
 */
package com.bravadex.tmreader.business.notice;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ParseUtils;

/**
 * 消息通知相关数据：消息通知响应某些位置，可在书城、书架等位置配置有效时间，有效期内生效。
 */
public class NoticeData {
    /**
     * 消息通知ID，用以判断是否是已关闭消息通知。
     */
    public String id;
    /**
     * 消息通知类型：2 - 弹窗消息通知
     */
    public int type;
    /**
     * 消息通知标题
     */
    public String title;
    /**
     * 消息通知内容，用以显示在消息通知视图中
     */
    public String content;
    /**
     * 弹窗确认按钮标题
     */
    public String buttonTitle;
    /**
     * 当类型等于2时，设置消息弹窗最多弹出次数。
     */
    public int popupLimit;
    /**
     * 消息通知生效位置，按位标识：1-书架，2-书城，4-我的
     */
    public int position;
    /**
     * 消息通知图片地址
     */
    public String imageUrl;
    /**
     * 消息通知生效开始时间
     */
    public String startTime;
    /**
     * 消息通知生效结束时间
     */
    public String endTime;
    /**
     * 点击消息通知后跳转的URL
     */
    public String jumpUrl;
    /**
     * 消息通知是否已不再弹出
     */
    public boolean closed;

    public Bitmap image;

    public boolean isValid() {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // Times are compared in seconds. Because of the -1 fallback, a start time that does not
        // parse never blocks the notice, but an end time that does not parse makes it invalid.
        long to1 = ParseUtils.getLong(startTime, -1L);
        long to2 = ParseUtils.getLong(endTime, -1L);
        long currSecs = CommonUtils.currentTimeSeconds();
        return currSecs >= to1 && currSecs <= to2;
    }

    public boolean matchesPosition(int pos) {
        // Every bit of pos must be set. A position of -1 has all bits set and matches any page,
        // while a pos of -1 matches only a position of -1.
        return (this.position & pos) == pos;
    }

    public static int parsePosition(String pos) {
        if(TextUtils.isEmpty(pos)){
            // An empty string yields -1, which matchesPosition treats as every page.
            return -1;
        }
        String[] poss = pos.split("_");
        int position = 0;
        if(poss != null) {
            int len = poss.length;
            int p;
            for (int i = 0; i < len; i++) {
                // Unknown tokens map to -1 and are dropped. For example, "1_4_9" gives 2 | 4 = 6.
                p = toPositionBit(ParseUtils.getInt(poss[i], -1));
                if (p > 0) {
                    position |= p;
                }
            }
        }
        return position;
    }

    private static int toPositionBit(int value){
        // Value 1 maps to bit value 2, value 2 maps to 1, and 4 stays 4.
        switch (value){
            case 1:return 1 << 1;
            case 2: return 1 << 0;
            case 4: return 1 << 2;
            default: return -1;
        }
    }
}
