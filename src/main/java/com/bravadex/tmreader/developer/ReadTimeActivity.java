/*
 * Shows stored reading-time records in an expandable list, one group per distinct start time, with
 * the records sharing that time as children. loadData chains three tasks: show a loading view on
 * the UI thread, then read and group all records on a worker thread. The last task hides the
 * loading view and shows either the list or the empty view. Groups are sorted by start time,
 * ascending, and every group is expanded once the adapter is set.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravadex.android.developer.R;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.reader.activity.ReadTimeDao;
import com.bravadex.tmreader.reader.activity.ReadTimeRecord;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户浏览中的阅读时长 页面
 */
public class ReadTimeActivity extends ActionBarActivity {

    private ExpandableListView timeList;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_time);
        timeList = (ExpandableListView) findViewById(R.id.time_list);
        emptyView = findViewById(R.id.empty_text);
        loadData();
    }

    private void loadData() {
        getTaskManager().next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                showLoadingView("加载中...");
                return null;
            }
        }).next(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                List<ReadTimeRecord> records = ReadTimeDao.getInstance().getAllRecords();
                return groupByBook(records);
            }
        }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public Object onExecute(TaskManager taskManager, Object o) {
                dismissLoadingView();
                // The worker task's return value arrives here as o; a null result from groupByBook
                // fails this check and selects the empty view.
                if (o instanceof List) {
                    timeList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    showGroups((List<ReadTimeGroup>) o);
                } else {
                    timeList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }).execute();
    }

    private void showGroups(List<ReadTimeGroup> groups) {
        timeList.setAdapter(new ReadTimeAdapter(ReadTimeActivity.this, groups));
        // Every group is expanded once, right after the adapter is set.
        for (int i = 0; i < groups.size(); i++) {
            timeList.expandGroup(i);
        }
    }


    /**
     * Groups records by their startTime value: start times 100, 200, 100 give two groups, and the
     * 100 group holds two records in input order. Each group's name is the formatDate of the first
     * record seen for that time. Returns null when CollectionUtils.isEmpty reports no records.
     */
    private List<ReadTimeGroup> groupByBook(List<ReadTimeRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            return null;
        }
        LongSparseArray<ReadTimeGroup> array = new LongSparseArray<>();
        for (ReadTimeRecord item : records) {
            ReadTimeGroup itemList = array.get(item.startTime);
            if (itemList == null) {
                itemList = new ReadTimeGroup(item.startTime, item.formatDate());
                array.put(item.startTime, itemList);
            }
            itemList.books.add(item);
        }
        List<ReadTimeGroup> result = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            result.add(array.valueAt(i));
        }
        // Sorting by groupId puts the earliest start time first.
        Collections.sort(result);
        return result;
    }

    private static class ReadTimeViewHolder{
        private TextView bookNameView;
        private TextView bookIdView;
        private TextView readTimeView;

        public ReadTimeViewHolder(View view) {
            bookNameView = (TextView) view.findViewById(R.id.book_name);
            bookIdView = (TextView) view.findViewById(R.id.book_id);
            readTimeView = (TextView) view.findViewById(R.id.read_time);
        }

        private void bind(ReadTimeRecord item) {
            bookNameView.setText(item.getBookName());
            bookIdView.setText(item.bookId);
            readTimeView.setText(item.formatDuration());
        }
    }

    private static class ReadTimeGroup implements Comparable<ReadTimeGroup> {
        public final long groupId;
        public final String groupName;
        final List<ReadTimeRecord> books = new ArrayList<>();

        private ReadTimeGroup(long groupId, String groupName) {
            this.groupId = groupId;
            this.groupName = groupName;
        }

        @Override
        public int compareTo(ReadTimeGroup o) {
            return compareByGroupId(o);
        }

        public int compareByGroupId(ReadTimeGroup o) {
            // Long.compare avoids the overflow that subtracting two long values could cause.
            return Long.compare(this.groupId, o.groupId);
        }
    }

    private static class ReadTimeAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final List<ReadTimeGroup> groups;

        private ReadTimeAdapter(Context context, List<ReadTimeGroup> allSortedData) {
            this.context = context;
            this.groups = allSortedData;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).books.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).books.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions; they stay stable because the adapter's list is not modified
            // after construction.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids combine both positions; for example, group 2, child 5 gives 60005. Ids
            // stay distinct while every group has fewer than 30000 children.
            return groupPosition * 30000 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The cast below requires the group layout's root view to be a TextView.
                convertView = LayoutInflater.from(context).inflate(R.layout.read_time_list_grout_item, parent, false);
            }
            ReadTimeGroup group = groups.get(groupPosition);
            ((TextView) convertView).setText(group.groupName);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ReadTimeViewHolder vh;
            // A new row stores its holder as the view tag, and a recycled row reads it back
            // instead of looking up its views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.read_time_list_child_item, parent, false);
                vh = new ReadTimeViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ReadTimeViewHolder) convertView.getTag();
            }
            vh.bind(groups.get(groupPosition).books.get(childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are display only and cannot be selected.
            return false;
        }
    }
}
