/*
 * Screen listing the new user's activities. It reloads from UserActivityDataSource on every resume
 * and on retry, and shows the loading view only while nothing is cached yet. It then shows exactly
 * one of the list, the empty view or the network error view. The page-appear analytics event is
 * sent once per screen instance, on the first successful non-empty load.
 */
package com.bravadex.tmreader.business.personal.newuser.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.app.ActionBarFragment;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseActionBarActivity;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.personal.newuser.model.ActivityCallbacks;
import com.bravadex.tmreader.business.personal.newuser.model.ActivityItem;
import com.bravadex.tmreader.business.personal.newuser.model.UserActivityDataSource;
import com.bravadex.tmreader.common.ui.NetworkErrorView;
import com.bravadex.tmreader.ui.LoadingView;
import com.melnetro.android.main.R;
import com.ut.mini.UTAnalytics;

import java.util.List;

/**
 * 新人活动列表
 */

public class NewUserActivity extends BaseActionBarActivity {
    private RecyclerView recyclerView;
    private ActivityAdapter adapter;
    private NetworkErrorView networkErrorView;
    private UserActivityDataSource dataSource;
    private LoadingView loadingView;
    private View emptyView;
    /**
     * Guards the page-appear event so that repeated resumes and retries do not send it again.
     */
    private boolean isRecord = false;

    public static void start(Context context) {
        Intent intent=new Intent(context,NewUserActivity.class);
        context.startActivity(intent);
        ActivityUtils.transitionRight();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser);
        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(ContextCompat.getColor(this,R.color.transparent));
        initView();

        // Created after initView and before onResume, which is the first place it is used.
        dataSource = new UserActivityDataSource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the list refreshes whenever it
        // becomes visible.
        loadData();
    }

    @Override
    protected ActionBarFragment createActionBarDelegate() {
        // Supplies the action bar page that sets the title, colours and status bar tint for this
        // screen.
        return new UserActivityState();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.new_user_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new ActivityAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty_view);
        loadingView = findViewById(R.id.page_loadingview);
        networkErrorView=findViewById(R.id.net_errorview);
        networkErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void loadData() {
        // The loading view appears only when there is nothing to show yet, so a reload over an
        // existing list happens without it.
        if (CollectionUtils.isEmpty(dataSource.getActivities())) {
            loadingView.show();
        }
        dataSource.loadActivities(new ActivityCallbacks.Callback() {
            @Override
            public void onSuccess() {
                // A success with a null or empty list shows the empty view instead of the list.
                loadingView.dismiss();
                List<ActivityItem> list = dataSource.getActivities();
                if (list == null || list.isEmpty()) {
                    showEmptyView();
                } else {
                    // The adapter copies the list, so notifyDataSetChanged is needed before the
                    // RecyclerView redraws with it.
                    adapter.setActivities(list);
                    adapter.notifyDataSetChanged();
                    showListView();

                    trackPageAppear();
                }


            }

            @Override
            public void onFailure() {
                loadingView.dismiss();
                // Failure covers being offline, a server error flag and a missing response; in
                // each case the list is hidden rather than kept on screen.
                showErrorView();
            }
        });
    }

    private void showListView() {
        recyclerView.setVisibility(View.VISIBLE);
        networkErrorView.dismiss();
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        networkErrorView.dismiss();
        recyclerView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        networkErrorView.show();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void trackPageAppear() {
        if(!isRecord){
            isRecord=true;
            try {
                UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, "NewUserActivity");
            } catch (Exception e) {
                // Analytics errors are printed and swallowed so that they cannot break the screen.
                e.printStackTrace();
            }
        }

    }
}
