/*
 * Shows a book's chapters as a full-screen list and returns the chapter the user taps to the
 * caller. start puts the book id in the intent and the chapter list in TempObjectCache under
 * "data_catalog", then launches with request code 1000. onCreate reads both back and builds the
 * list. It then looks up the book's voice play history on a worker thread before it fills the
 * adapter on the UI thread. A tap puts the chapter's getLevel2 value under "cid" in the result,
 * records a statistics event and finishes, and getCid reads that value back. Night mode is on
 * while the screen is resumed and off once it pauses.
 */
package com.bravadex.tmreader.business.player.catalog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravadex.android.service.utils.cache.TempObjectCache;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryDBControl;
import com.bravadex.tmreader.business.player.history.VoicePlayHistoryInfo;
import com.bravadex.tmreader.business.player.utils.PlayerUtil;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.ui.SafeItemClickListener;
import com.melnetro.android.main.R;
import com.melnetro.android.task.Task;
import com.melnetro.android.task.TaskManager;

import java.util.HashMap;
import java.util.List;

public class CatalogActivity extends ActionBarActivity {

    /**
     * Only the book id and bookAuthor go into the intent, and bookAuthor is stored as "name", an
     * extra this class never reads. The chapter list is handed over through TempObjectCache, and
     * onCreate must read it back under the same "data_catalog" key.
     */
    public static void start(Context context, String bookId, String bookAuthor, List<ChapterInfo> catalogList) {
        Intent intent = new Intent(context, CatalogActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("name", bookAuthor);
        TempObjectCache.put("data_catalog", catalogList);
        ActivityUtils.startActivityForResultSafely(context, intent, 1000);
    }

    /**
     * Gives -1, the value PlayerUtil.isValidId treats as invalid, for a null intent or one without
     * "cid", for example when the screen closed without a tap and no result was set.
     */
    public static int getCid(Intent intent) {
        int cid = -1;
        if (intent != null && intent.hasExtra("cid")) {
            cid = intent.getIntExtra("cid", -1);
        }
        return cid;
    }

    private ListView mListView;
    private CatalogAdapter adapter;
    private String bookId;
    private List<ChapterInfo> catalogList;
    /**
     * The book's last play history record, written on the worker thread in loadCatalog and read
     * later in showCatalog.
     */
    private VoicePlayHistoryInfo currentChapter;
    /**
     * Chapter index from that history record; it stays 0 when the book has no history.
     */
    private int currentChapterId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("bookId");
        // Unchecked cast of what start cached; a null here is shown as an empty catalog by
        // showCatalog.
        catalogList = (List<ChapterInfo>) TempObjectCache.get("data_catalog");
        initView();
        loadCatalog();
    }

    private void initView() {
        mListView = new ListView(this);
        mListView.setDividerHeight(0);
        adapter = new CatalogAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setVerticalScrollBarEnabled(false);
        // A transparent selector removes the default pressed highlight; CatalogItemView marks the
        // selected row itself.
        mListView.setSelector(new ColorDrawable(0));
        setContentView(mListView);

        getBdActionBar().setTitle(getString(R.string.catalog), ReaderFontLoader.getSongtiTypeface());

        mListView.setOnItemClickListener(new SafeItemClickListener() {
            @Override
            public void onValidItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChapterInfo chapter = adapter.getChapterAt(position);
                Intent intent = new Intent();
                intent.putExtra("bookId", bookId);
                // The result carries the same getLevel2 value that the adapter compares with its
                // selected id, and getCid reads it back under "cid".
                intent.putExtra("cid", chapter.getLevel2());
                // setResult has to run before finish, or the caller gets no data.
                setResult(RESULT_OK, intent);
                HashMap<String, String> hashMap = new HashMap<>(2);
                hashMap.put("id", String.valueOf(bookId));
                // The index is the zero-based row position.
                hashMap.put("index", String.valueOf(position));
                StatisticsHelper.UTRecordApi.recordEventWithParams(
                        "page_catalog",
                        "readingpage_catalog",
                        hashMap);
                finish();
            }
        });

        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        int color = ContextCompat.getColor(this, R.color.transparent);
        setStatusBarTintColor(color);
    }

    /**
     * The loading view appears only for an empty list, and showCatalog dismisses it in either case
     * once the history lookup is done.
     */
    private void loadCatalog() {
        // 如果目录列表为空，则显示“加载中”
        boolean isCatalogEmpty = catalogList == null || catalogList.isEmpty();
        if (isCatalogEmpty) {
            showLoadingView();
        }

        // The two tasks run in order: the worker-thread lookup writes currentChapter and
        // currentChapterId, and only after that does the UI-thread task read them in showCatalog.
        new TaskManager("load catalog task")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preReturnValue) {
                        currentChapter = VoicePlayHistoryDBControl.getInstance().getByBookId(String.valueOf(bookId));
                        VoicePlayHistoryInfo voicePlayHistoryInfo =
                                VoicePlayHistoryDBControl.getInstance().getByBookId(String.valueOf(bookId));
                        if (voicePlayHistoryInfo != null) {
                            currentChapterId = voicePlayHistoryInfo.getChapterIndex();
                        }
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public Object onExecute(TaskManager taskManager, Object preReturnValue) {
                        showCatalog();
                        return null;
                    }
                }).execute();
    }

    /**
     * A null or empty list shows the empty view and stops here. Otherwise the adapter ends up with
     * currentChapterId as its selected id, because the second setSelectedChapterId call writes
     * last. When that id is not -1 the list jumps to the matching row, and indexOfChapter gives
     * row 0 if no chapter matches.
     */
    private void showCatalog() {
        dismissLoadingView();
        if (catalogList == null || catalogList.isEmpty()) {
            showEmptyView();
            return;
        }
        if (currentChapter != null) {
            adapter.setSelectedChapterId(currentChapter.getChapterIndex());
        }
        adapter.setSelectedChapterId(currentChapterId);
        adapter.setList(catalogList);
        if (PlayerUtil.isValidId(currentChapterId)) {
            int index = adapter.indexOfChapter(currentChapterId);
            mListView.setSelection(index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Night mode is set through the static DisplayHelper only while this screen is in the
        // foreground; onPause turns it back off.
        DisplayHelper.setNightMode(true);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        DisplayHelper.setNightMode(false);
    }
}
