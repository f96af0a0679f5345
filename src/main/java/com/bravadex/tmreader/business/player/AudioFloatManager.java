/*
 * Puts a mini player view on top of an activity's content area while audio is active, and takes it
 * off again. AudioFloatViewUtils calls attachToActivity2 when an activity resumes and
 * detachFromActivity2 when it pauses, so the view lives only while that activity is in the
 * foreground. Both paths first drop activities whose simple class name is in
 * excludedActivityNames, which is filled with the reader, player, catalog and share screens when
 * the single instance is built. The fixed id player_float_container is the only link between
 * adding a view and finding it again for removal.
 */
package com.bravadex.tmreader.business.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.service.share.ShareBaseActivity;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.tmreader.business.player.catalog.CatalogActivity;
import com.bravadex.tmreader.business.player.manager.PlayerManager;
import com.bravadex.tmreader.business.player.utils.PlayerLog;
import com.bravadex.tmreader.business.player.view.MiniPlayerView;
import com.bravadex.tmreader.reader.activity.ReaderActivity;
import com.bravadex.tmreader.reader.activity.ReaderRecomActivity;
import com.bravadex.tmreader.reader.api.ReaderSettings;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.d.d;
import com.melnetro.android.main.R;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理播放浮层在Activity上的添加与移除
 */
public class AudioFloatManager {
    public static final String TAG = CommonUtils.addPackagePrefix("AudioFloatManager");

    private static final LazyValue<AudioFloatManager> instanceHolder = new LazyValue<AudioFloatManager>() {

        // The exclusion set is filled here, before the instance is returned, so no caller sees an
        // instance with an empty set.
        protected AudioFloatManager buildManager(Object... constructParams) {
            AudioFloatManager instance = new AudioFloatManager();
            instance.excludedActivityNames.add(ReaderActivity.class.getSimpleName());
            instance.excludedActivityNames.add(PlayerActivity.class.getSimpleName());
            instance.excludedActivityNames.add(CatalogActivity.class.getSimpleName());
            instance.excludedActivityNames.add(ShareBaseActivity.class.getSimpleName());
            return instance;
        }

        @Override
        protected AudioFloatManager create(Object... constructParams) {
            return buildManager(constructParams);
        }
    };

    private AudioFloatManager() {
    }

    public static AudioFloatManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * 不需要显示浮层的activity
     */
    public final Set<String> excludedActivityNames = new HashSet<>();

    /**
     * Excluded activities never received a view, so they are skipped. For the rest, removal does
     * nothing when no view with the float id is present.
     */
    public void detachFromActivity2(Activity activity) {
        PlayerLog.error(TAG, "detachFromActivity()" + activity.getClass().getSimpleName());
        if (!isFloatAllowed(activity)) {
            return;
        }
        removeFloatView(activity);
    }

    /**
     * Unlike detach, this does not check the exclusion set. An exception from either step is
     * printed and swallowed, and a failed removal also skips closing the player.
     */
    public void release(Activity activity) {
        try {
            removeFloatView(activity);
            PlayerManager.getInstance().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A view is added only when the activity is not excluded, PlayerManager reports active, and
     * d.arF().ard() returns a non-null SongInfo, which becomes the view's current song.
     */
    public void attachToActivity2(Activity activity) {
        PlayerLog.error(TAG, "attachToActivity()" + activity.getClass().getSimpleName());
        if (!isFloatAllowed(activity)) {
            return;
        }
        if (!PlayerManager.getInstance().isActive()) {
            return;
        }
        SongInfo songInfo = d.arF().ard();
        if (songInfo != null) {
            addFloatView(activity, songInfo);
        }
    }

    /**
     * Each call adds a new full-size MiniPlayerView as the last child of android.R.id.content, so
     * it draws above the page. Nothing here checks for a view already present; the resume and
     * pause pairing keeps it to one. If the content view is not a ViewGroup, nothing is added.
     */
    private void addFloatView(Activity activity, SongInfo songInfo) {
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof ViewGroup) {
            final ViewGroup decorView = (ViewGroup) view;
            final MiniPlayerView floatView = new MiniPlayerView(activity);
            FrameLayout.LayoutParams lp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            floatView.setId(R.id.player_float_container);
            floatView.setLayoutParams(lp);
            floatView.setCurrentSong(songInfo);
            floatView.setNightMode(isNightMode3(activity));
            decorView.addView(floatView);
        }
    }

    /**
     * Only ReaderRecomActivity follows the reader's night mode setting; every other activity gets
     * the day style.
     */
    private boolean isNightMode3(Activity activity) {
        if (activity instanceof ReaderRecomActivity) {
            return ReaderSettings.getInstance(activity).isNightMode();
        }
        return false;
    }

    private void removeFloatView(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof ViewGroup) {
            final ViewGroup decorView = (ViewGroup) view;
            // Only the first view found with player_float_container is removed.
            View floatView = view.findViewById(R.id.player_float_container);
            if (floatView != null) {
                decorView.removeView(floatView);
            }
        }
    }

    /**
     * 是否需要显示浮层
     */
    private boolean isFloatAllowed(Activity activity) {
        // Matching uses the simple class name. A subclass of an excluded screen with a different
        // simple name is not excluded, while any class elsewhere sharing one of these simple names
        // is.
        String name = activity.getClass().getSimpleName();
        if (excludedActivityNames.contains(name)) {
            return false;
        }
        return true;
    }
}
