/*
 * Gson wrapper for the list payload; the activities are read from the myActList key.
 */
package com.bravadex.tmreader.business.personal.newuser.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityListResponse {
    @SerializedName("myActList")
    public List<ActivityItem> activities;
}
