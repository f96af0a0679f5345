/*
 * Turns one ActivityItem into CardData for the card view and handles clicks on that card.
 * bindActivity stores the item, so onClick acts on whichever activity was bound last, and
 * bindActivity must run before the first click.
 */
package com.bravadex.tmreader.business.personal.newuser.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.business.personal.newuser.model.ActivityItem;
import com.bravadex.tmreader.business.personal.newuser.view.ActivityCardView.CardData;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityPresenter
        implements ActivityContract.ItemPresenter<ActivityItem> {
    private final Context context;
    private ActivityContract.ItemView<CardData> view;
    private ActivityItem activity;


    public ActivityPresenter(Context context,
                             ActivityContract.ItemView<CardData> view) {
        this.context = context;
        this.view = view;
    }

    public void bindActivity(ActivityItem activity) {
        this.activity = activity;
        CardData viewModel = buildViewModel(activity);
        view.bindItem(viewModel);
    }

    private CardData buildViewModel(ActivityItem activity) {
        CardData data = new CardData();
        // Status 1 selects the in-progress text, icon and background, and status 2 selects the
        // not-started set. Any other value leaves them null and zero, so the view hides the status
        // text and skips the icon and background.
        switch (activity.userActStatus) {
            case 1: //1=进行中
                data.statusText = context.getString(R.string.new_user_activity_status_particapating);
                data.statusIcon = R.drawable.icon_activity_partcipating;
                data.statusBackground = R.drawable.bg_actvity_partcipating;
                break;
            case 2: //2=活动未开始
                data.statusText = context.getString(R.string.new_user_activity_status_not_start);
                data.statusIcon = R.drawable.icon_actvity_ineligible;
                data.statusBackground = R.drawable.bg_actvity_ineligible;
                break;
        }

        // Text fields are copied unchanged; the card view hides any that are null or empty.
        data.title = activity.actName;
        data.missionAction = activity.jumpText;
        data.missionName = activity.latestMissionName;
        data.imageUrl = activity.latestMissionImg;

        return data;

    }

    @Override
    public void onClick(Context context) {
        // Without a router scheme the click does nothing, and no statistics event is sent either.
        if (!TextUtils.isEmpty(activity.routerScheme)) {
            OpenHandler.dispatchToRunningApp(context, activity.routerScheme);

            Map<String, String> params = new HashMap<>(4);
            // The activity id is sent with the click event under the key itemId.
            params.put("itemId", activity.actId + "");
            StatisticsHelper.UTRecordApi.recordEventWithParams("NewUserActivity", "cl_activity_center", params);
        }
    }
}
