/*
 * Audio player screen for one book. A launch puts the book id, an optional chapter id and an
 * auto-play flag into the intent. onCreate builds the views, wires one PlayerDataController into
 * the player view, the action view and PlayerPresenter, starts the load, and registers the
 * float-view hooks, the external receiver and the player listener. The load reports back through
 * the LoadListener methods, which switch between the loading, network error, offline and player
 * states. Catalog picks return through onActivityResult and move playback to the chosen chapter,
 * and night mode is on only while this screen is resumed.
 */
package com.bravadex.tmreader.business.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.bus.EventHelper;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.app.BaseSystemBarTintManager;
import com.bravadex.tmreader.business.player.catalog.CatalogActivity;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.business.player.presenter.PlayerPresenter;
import com.bravadex.tmreader.business.player.receiver.PlayerExtReceiver;
import com.bravadex.tmreader.business.player.utils.IntentUtil;
import com.bravadex.tmreader.business.player.utils.PlayerUtil;
import com.bravadex.tmreader.business.player.view.ActionView;
import com.bravadex.tmreader.business.player.view.AudioPlayerView;
import com.bravadex.tmreader.common.display.DisplayHelper;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.ui.EmptyView;
import com.bravadex.tmreader.common.ui.NetworkErrorView;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.melnetro.android.bookinfo.PayBookInfo;
import com.melnetro.android.main.R;
import com.ut.mini.UTAnalytics;

/**
 * 语音播放界面
 */
public class PlayerActivity extends ActionBarActivity implements PlayerDataController.LoadListener {

    private PlayerDataController dataController;

    private ActionView actionView;
    private AudioPlayerView playerView;

    private RelativeLayout rootLayout;

    private NetworkErrorView networkErrorView;

    private PlayerPresenter actionPresenter;//界面事件传递

    private boolean startPlayOnLoad = false;

    public static void launch(Context context, String bookId) {
        // A cid of -1 means no chapter was chosen; onActivityResult treats the same value as no
        // selection.
        launchPlayer(context, bookId, -1, false);
    }

    public static void launchAutoPlay(Context context, String bookId, boolean autoPlay) {
        launchPlayer(context, bookId, -1, autoPlay);
    }

    //启动播放界面
    public static void launchPlayer(Context context, String bookId, int cid,
                                    boolean autoPlay) {
        Intent intent = new Intent();
        intent.setClass(context, PlayerActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("cid", cid);
        intent.putExtra("isStartPlay", autoPlay);
        ActivityUtils.startActivityFromContext(context, intent);

        ActivityUtils.transitionBottom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(false);
        super.onCreate(savedInstanceState);
        // Views come first, then the controller that uses them, then the load that reports to
        // them; initController dereferences playerView and actionView, so it cannot run before
        // initViews.
        initViews();
        initController();
        loadBook();// 加载书籍和目录
        // Runs on every creation. AudioFloatViewUtils ignores repeat calls, while
        // PlayerHelper.init registers a new listener each time.
        AudioFloatViewUtils.registerCallbacks();
        PlayerExtReceiver.register(getApplicationContext());
        PlayerHelper.init();
    }

    /**
     * 初始化view
     */
    private void initViews() {


        // The content view is this layout holding the AudioPlayerView, so the action and network
        // error views looked up below must be reachable in the window after setContentView. A
        // missing error view makes the setRetryClickListener call throw.
        rootLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

        playerView = new AudioPlayerView(this);
        rootLayout.addView(playerView);
        setContentView(rootLayout);

        actionView = (ActionView) this.findViewById(R.id.player_actionView);
        networkErrorView = (NetworkErrorView) this.findViewById(R.id.net_error_view);

        // Retry reruns loadBook using the current intent.
        networkErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked(v);
            }
        });
        setStatusBarTintMode(BaseSystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(
                ContextCompat.getColor(PlayerActivity.this,
                        R.color.transparent));
    }

    /**
     * The player view, the action view and the presenter all share this one controller, so the
     * results of a load through it are visible to all three.
     */
    private void initController() {
        dataController = new PlayerDataController();
        playerView.setDataController(dataController);
        playerView.initPresenter();
        // Controls stay hidden until onLoadSuccess shows them.
        playerView.hideControls();
        actionView.setDataController(dataController);
        actionPresenter = new PlayerPresenter(this, dataController);
        actionPresenter.setPlayerView(actionView);
        actionPresenter.setProgressView(playerView);
        actionView.setActionViewListener(actionPresenter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result under request code 1000 is read as a catalog pick; every result
        // still reaches super.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            int cid = CatalogActivity.getCid(data);
            if (PlayerUtil.isValidId(cid)) {
                int oCid = PlayerManager.getInstance().getCurrentIndex();
                // For example, if index 3 is playing and the catalog returns 5, setPlayIndex(5)
                // runs; if it returns 3 or -1, nothing changes.
                boolean needSeek = cid != -1 && cid != oCid;
                if (needSeek) {
                    PlayerManager.getInstance().setPlayIndex(cid);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Night mode is switched on here and off again in onPause, so it covers only the time this
        // screen is resumed.
        DisplayHelper.setNightMode(true);
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(PlayerActivity.this, "page_miaodu_audio");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is closed only when it is not active, so active audio keeps going after the
        // screen is destroyed.
        if (!PlayerManager.getInstance().isActive()) {
            PlayerManager.getInstance().close();
        }
        // playerView is not checked separately; initViews assigns it before actionView.
        if (actionView != null) {
            actionView.onDestroy();
            playerView.onDestroy();
        }
        // Removes the presenter from the event bus so it gets no events after the screen is gone.
        EventHelper.unregister(actionPresenter);
    }

    @Override
    protected void onPause() {
        DisplayHelper.setNightMode(false);
        super.onPause();
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(PlayerActivity.this);
        if (playerView != null) {
            playerView.releasePlayer();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String bookId = IntentUtil.getStringExtraOrDefault(getIntent(), "bookId", "");
        // Reloads only when the incoming bookId differs from the one already held. Otherwise the intent
        // is stored and nothing is reloaded.
        if (!TextUtils.equals(bookId, dataController.getBookId())) {
            loadBook();
        }
    }

    private void loadBook() {
        showLoadingView();
        String bookId = IntentUtil.getStringExtraOrDefault(getIntent(),
                "bookId", "");
        // A missing cid defaults to 0 here, while the launch methods write -1.
        int chapterId = IntentUtil.getIntExtraOrDefault(getIntent(),
                "cid", 0);
        // Stored so onLoadSuccess can pass it to resetPlayer.
        startPlayOnLoad = IntentUtil.getBooleanExtraOrDefault(getIntent(),
                "isStartPlay", false);

        // 没有bookId时，使用当前播放的歌曲
        if (TextUtils.isEmpty(bookId)) {
            SongInfo song = PlayerManager.getInstance().getCurrentSong();
            if (song != null) {
                // The book id comes from the current song's aqP value. When there is no current
                // song either, the empty id is passed on to the load.
                bookId = song.aqP();
                chapterId = PlayerManager.getInstance().getCurrentIndex();
            }
        }
        // setBookId runs before loadCatalog so the previous book and catalog source are cleared
        // and the load targets the new id.
        dataController.setBookId(bookId);
        dataController.loadCatalog(this);
    }

    @Override
    public void onLoadStart() {
        showLoadingView();
    }

    @Override
    public void showLoadingView() {
        showLoadingView("", true, false);
    }

    @Override
    protected void onRetryClicked(View v) {
        loadBook();
    }

    @Override
    public void onLoadError(int code, String msg) {

        // For example, code 2 with a connection shows the offline page. Code 2 without a
        // connection, or code 1001, shows the network error view instead.
        boolean offline = NetworkUtils.isNetworkConnected()
                && isOfflineCode(code);
        if (offline) {
            setEmptyViewParams(new EmptyView.Params()
                    .setTextRes(R.string.book_offline).setButtonVisible(true)
                    .setButtonTextRes(R.string.action_bar_back)
                    .setButtonClickListener(new SafeClickListener() {
                        @Override
                        public void onValidClick(View v) {
                            finish();
                        }
                    }).setIconRes(R.drawable.img_empty_offline));
            showEmptyView();
            // 书籍下线，停止播放
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().stop();
            }
        } else {
            showNetworkError();
        }
        // The loading view is dismissed on both branches.
        dismissLoadingView();
    }

    private void showNetworkError() {
        networkErrorView.setVisibility(View.VISIBLE);
    }

    private void hideNetworkError() {
        networkErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadSuccess(PayBookInfo book) {
        // Controls are shown, the player is reset with the stored auto-play flag, and the action
        // listeners are bound. Any leftover error or empty view is then cleared, so a successful
        // retry replaces it.
        playerView.showControls();

        playerView.resetPlayer(startPlayOnLoad);
        actionView.bindClickListeners();
        dismissLoadingView();
        if (networkErrorView.isShown()) {
            hideNetworkError();
        }
        if (isEmptyViewShown()) {
            dismissEmptyView();
        }
    }

    private boolean isOfflineCode(int code) {
        // 2 is the code dispatchLoadResult sends for a book whose book, sale or audio status is 2.
        return code == 2;
    }

}
