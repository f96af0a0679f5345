/*
 * Feeds the activity list to a RecyclerView. Holders come from ActivityHolderFactory, and each
 * bind passes the item at that position to the holder's bindData. The adapter owns the list and
 * refills it through setActivities, after which callers must call notifyDataSetChanged.
 */
package com.bravadex.tmreader.business.personal.newuser.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bravadex.tmreader.business.personal.newuser.holder.ActivityHolder;
import com.bravadex.tmreader.business.personal.newuser.holder.ActivityHolderFactory;
import com.bravadex.tmreader.business.personal.newuser.model.ActivityItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Never null, because it is initialised here and setActivities only clears and refills it.
     */
    private List<ActivityItem> activities=new ArrayList<>();

    public ActivityAdapter(Context context) {
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createActivityHolder(parent, viewType);

    }

    public ActivityHolder createActivityHolder(ViewGroup parent,int viewType) {
        return ActivityHolderFactory.create(mContext,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ActivityHolder) holder, position);
    }

    public void bindHolder(ActivityHolder holder,int position){
        holder.bindData(activities.get(position));
    }

    @Override
    public int getItemCount() {
        if (activities!=null){
            return activities.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's actType becomes its view type, though the factory builds the same holder for
        // any value.
        if (activities!=null){
            return activities.get(position).type;
        }
        return 0;
    }

    public void setActivities(List<ActivityItem> list){
        // Copies the entries instead of keeping the caller's list; a null or empty argument leaves
        // the adapter empty.
        activities.clear();
        if (list==null || list.isEmpty()){
            return;
        }
        activities.addAll(list);
    }
}
