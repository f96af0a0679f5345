/*
 * Hosts the developer screens as two view-pager pages, an info page (AppInfoState) and a functions
 * page (AppFuncState), and is started through launch. Each time the activity pauses, it calls
 * saveData on DebugSwitchHub.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.app.ViewPagerBaseActivity;
import com.melnetro.android.app.ViewPagerBaseState.ViewPagerInfo;

import java.util.ArrayList;
import java.util.List;

public class DevelopMainActivity extends ViewPagerBaseActivity{
    public static void launch(Context context){
        Intent intent = new Intent(context, DevelopMainActivity.class);
        ActivityHelper.start(context, intent);
        ActivityHelper.applyTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public List<ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerInfo> viewPagerInfoList = new ArrayList<>();
        viewPagerInfoList.add(new ViewPagerInfo(null, "信息", new AppInfoState()));
        viewPagerInfoList.add(new ViewPagerInfo(null, "功能", new AppFuncState()));
        return viewPagerInfoList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause on every pause, not only when the activity finishes.
        DebugSwitchHub.getInstance().saveData();
    }
}
