/*
 * Hosts the developer pages as two tabs in a view pager, an AppInfoState page and an AppFuncState
 * page. start opens the activity with a right-side transition. Pausing the activity saves the
 * developer config, and activity results are forwarded to the AppFuncState page.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.common.framework.page.BaseViewPagerActivity;
import com.bravadex.tmreader.common.framework.page.BaseViewPagerState;

import java.util.ArrayList;
import java.util.List;

public class DevelopMainActivity extends BaseViewPagerActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DevelopMainActivity.class);
        ActivityUtils.startActivityFromContext(context, intent);
        ActivityUtils.transitionRight();
    }

    /**
     * Kept so onActivityResult can forward results; it stays null until getViewPagerInfos builds
     * the pages.
     */
    private AppFuncState funcState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public List<BaseViewPagerState.ViewPagerInfo> getViewPagerInfos() {
        List<BaseViewPagerState.ViewPagerInfo> list = new ArrayList<BaseViewPagerState.ViewPagerInfo>();
        list.add(new BaseViewPagerState.ViewPagerInfo(null, "信息", new AppInfoState()));
        funcState = new AppFuncState();
        list.add(new BaseViewPagerState.ViewPagerInfo(null, "功能", funcState));
        return list;
    }

    @Override
    protected void onPause() {
        // saveData writes only after a setter changed something, so pausing without changes does
        // no file I/O.
        super.onPause();
        // 保存开发者配置数据
        DevelopConfig.getInstance().saveData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (funcState != null) {
            funcState.onActivityResult(requestCode, resultCode, data);
        }
    }
}
