/*
 * Gson model of one new-user activity, mapped field by field from the server JSON keys named in
 * the annotations.
 */
package com.bravadex.tmreader.business.personal.newuser.model;

import com.google.gson.annotations.SerializedName;

/**
 * 新人活动实体类
 */

public class ActivityItem {
    //活动id
    @SerializedName("actId")
    public int actId;

    //活动名称
    @SerializedName("actName")
    public String actName;

    //任务状态
    //1=进行中
    //2=活动未开始
    @SerializedName("userActStatus")
    public int userActStatus;

    //跳转内容
    @SerializedName("jumpText")
    public String jumpText;

    //协议跳转schema
    @SerializedName("routerScheme")
    public String routerScheme;

    //最新任务标题
    @SerializedName("latestMissionName")
    public String latestMissionName;

    //最新任务图片
    @SerializedName("latestMissionImg")
    public String latestMissionImg;

    /**
     * The adapter reads this as the row view type, but the holder factory builds the same card for
     * every value.
     */
    @SerializedName("actType")
    public int type;
}
