/*
 * Shows voice playback as an ongoing notification with a custom RemoteViews layout, and turns taps
 * on its buttons back into presenter calls. The constructor creates the channel on Android O and
 * later, builds the notification once and registers a broadcast receiver for the five button
 * actions. The setters compare new values with NotificationState, patch the RemoteViews only when
 * something changed and re-post the same Notification through refreshNotification, which does
 * nothing until setShown(true). VoicePlayerReceiver checks the marker extra on each broadcast and
 * calls the presenter set by setPresenter. release hides the notification and unregisters the
 * receiver.
 */
package com.bravadex.tmreader.business.voice.notificationplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.app.BaseApplication;
import com.bravadex.tmreader.business.voice.core.VoiceStatistics;
import com.bravadex.tmreader.reader.theme.ThemeUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.utils.ClickGuard;

public class NotificationPlayerView implements PlayerContract.PlayerView {

    private static final String TAG = "NotificationPlayerView";

    /**
     * Each action names one button's broadcast and is one entry in the receiver's filter; the
     * switch in onReceive matches on these same constants.
     */
    private static final String ACTION_VOICE_PLAY =
            "com.melnetro.android.controller.intent.action.VOICE_PLAY";
    private static final String ACTION_VOICE_CLOSE =
            "com.melnetro.android.controller.intent.action.VOICE_CLOSE";
    private static final String ACTION_VOICE_NEXT =
            "com.melnetro.android.controller.intent.action.VOICE_NEXT";
    private static final String ACTION_VOICE_PAUSE =
            "com.melnetro.android.controller.intent.action.VOICE_PAUSE";
    private static final String ACTION_VOICE_JUMPTO =
            "com.melnetro.android.controller.intent.action.VOICE_JUMPTO";
    /**
     * Every intent built here carries this key with the matching value, and onReceive drops any
     * broadcast that lacks it.
     */
    private static final String VOICE_NOTIFATION_INTENT_KEY =
            "com.melnetro.android.controller.intent.action.VOICE_NOTIFATION_INTENT_KEY";
    private static final String VOICE_NOTIFATION_INTENT_VALUE =
            "com.melnetro.android.controller.intent.action.VOICE_NOTIFATION_INTENT_VALUE";

    /**
     * Serves both as the id for notify and cancel and, turned into a string, as the channel id.
     */
    public static final int NOTIFICATION_ID = R.id.voice_notification;

    private Context mContext;
    private RemoteViews remoteViews;
    private Notification mNotification;
    private NotificationManager notificationManager;
    private NotificationChannel channel;
    /**
     * Holds the last values pushed into the RemoteViews, so the setters can skip work when nothing
     * changed.
     */
    private NotificationState state;

    /**
     * Tracks whether the notification is posted; refreshNotification re-posts only while this is
     * true.
     */
    private boolean shown = false;
    private VoicePlayerReceiver receiver;
    private PlayerContract.PlayerPresenter presenter;
    private boolean playing;

    public NotificationPlayerView() {
        mContext = BaseApplication.getAppContext();
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        state = new NotificationState();
        // Next starts enabled and the theme flag starts as light, matching what buildNotification
        // applies to the views.
        state.nextEnabled = true;
        state.lightTheme = true;

        // The channel must exist before the O builder in buildNotification refers to its id.
        createChannel(mContext);
        buildNotification();
    }

    @Override
    public void setPresenter(PlayerContract.PlayerPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds a new receiver on each call; in this class it is called only from buildNotification.
     */
    private synchronized void registerReceiver() {
        receiver = new VoicePlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_VOICE_PLAY);
        filter.addAction(ACTION_VOICE_CLOSE);
        filter.addAction(ACTION_VOICE_NEXT);
        filter.addAction(ACTION_VOICE_PAUSE);
        filter.addAction(ACTION_VOICE_JUMPTO);
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * Clearing the field makes a second release skip the call, since Context.unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private synchronized void unregisterReceiver() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Static, so it cancels by id through its own NotificationManager lookup without any instance;
     * an exception from cancel is swallowed.
     */
    public static void cancelNotification() {
        Context mContext = BaseApplication.getAppContext();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            try {
                manager.cancel(NOTIFICATION_ID);
            } catch (Exception e) {
            }
        }
    }

    private void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id is the notification id as a string, the same value passed to
            // setChannelId below.
            channel = new NotificationChannel(Integer.toString(NOTIFICATION_ID),
                    "语音Mini播放器", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            // No sound and no vibration, so re-posting on every state change stays silent.
            channel.setSound(null, null);
            channel.setVibrationPattern(new long[0]);

            notificationManager.createNotificationChannel(channel);
        }
    }

    private void buildNotification() {
        // The layout starts in the paused look, with play visible and pause invisible; setPlaying
        // swaps the two.
        remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.voice_notification_layout);
        remoteViews.setImageViewResource(R.id.voice_icon, R.drawable.img_bookmark_def);

        state.bookName = "书名";
        remoteViews.setTextViewText(R.id.voice_bookname, state.bookName);
        state.title = "章节名";
        remoteViews.setTextViewText(R.id.voice_chaptername, state.title);

        remoteViews.setViewVisibility(R.id.voice_play, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.voice_pause, View.INVISIBLE);

        remoteViews.setInt(R.id.voice_bookname, "setTextColor", NotificationColors.getTextColor(state.lightTheme));
        remoteViews.setInt(R.id.voice_chaptername, "setTextColor", NotificationColors.getTextColor(state.lightTheme));

        remoteViews.setInt(R.id.voice_notification_view_group, "setBackgroundColor", NotificationColors.getBackgroundColor(state.lightTheme));

        remoteViews.setInt(R.id.voice_play, "setBackgroundResource", NotificationColors.getPlayIcon(state.lightTheme));
        remoteViews.setInt(R.id.voice_pause, "setBackgroundResource", NotificationColors.getPauseIcon(state.lightTheme));
        remoteViews.setInt(R.id.voice_next, "setBackgroundResource", NotificationColors.getNextIcon(state.lightTheme));
        remoteViews.setInt(R.id.voice_close, "setBackgroundResource", NotificationColors.getCloseIcon(state.lightTheme));

        // Every button PendingIntent uses request code 0, so the distinct actions are what keep
        // the system from treating them as one PendingIntent.
        PendingIntent pauseIntent = createActionIntent(mContext, ACTION_VOICE_PAUSE);
        remoteViews.setOnClickPendingIntent(R.id.voice_pause, pauseIntent);

        PendingIntent playIntent = createActionIntent(mContext, ACTION_VOICE_PLAY);
        remoteViews.setOnClickPendingIntent(R.id.voice_play, playIntent);

        PendingIntent nextIntent = createActionIntent(mContext, ACTION_VOICE_NEXT);
        remoteViews.setOnClickPendingIntent(R.id.voice_next, nextIntent);

        // The jump intent becomes the content intent, fired by a tap on the notification body
        // rather than on one of its views.
        PendingIntent jumpIntent = createJumpIntent(mContext);

        PendingIntent closeIntent = createActionIntent(mContext, ACTION_VOICE_CLOSE);
        remoteViews.setOnClickPendingIntent(R.id.voice_close, closeIntent);

        // O and later need a channel id; older versions use the compat builder and set max
        // priority on Jelly Bean or later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(mContext, Integer.toString(NOTIFICATION_ID));
            builder.setContentIntent(jumpIntent)
                    .setChannelId(Integer.toString(NOTIFICATION_ID))
                    .setCustomContentView(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("示例应用")
                    .setOngoing(true)
                    .setVibrate(new long[] {0})
                    .setSmallIcon(R.drawable.ic_launcher);
            mNotification = builder.build();
        }
        else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setContentIntent(jumpIntent).setContent(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("示例应用").setOngoing(true).setSmallIcon(R.drawable.ic_launcher);

            if (SdkVersions.isJellyBeanOrLater()) {
                builder.setPriority(Notification.PRIORITY_MAX);
            }
            mNotification = builder.build();
        }

        // The receiver is registered at the end of construction, so the buttons work as soon as
        // the notification is first posted.
        registerReceiver();
    }

    private PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(VOICE_NOTIFATION_INTENT_KEY, VOICE_NOTIFATION_INTENT_VALUE);
        int requestCode = 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, 0);
    }

    private static PendingIntent createJumpIntent(Context context) {
        Intent intent = new Intent(ACTION_VOICE_JUMPTO);
        intent.putExtra(VOICE_NOTIFATION_INTENT_KEY, VOICE_NOTIFATION_INTENT_VALUE);
        int requestCode = 0;
        // FLAG_UPDATE_CURRENT writes these extras into any matching PendingIntent that already
        // exists.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void setShown(boolean shown) {
        // A repeated call with the same value does nothing, so hiding twice cancels only once.
        if (this.shown == shown) {
            return;
        }

        this.shown = shown;

        if (shown) {
            notificationManager.notify(NOTIFICATION_ID, mNotification);
        } else if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void setBookInfo(String bookCover, String bookName) {
        // An unchanged cover and name skip the bitmap lookup and the re-post.
        if (TextUtils.equals(state.bookCover, bookCover) && TextUtils.equals(state.bookName, bookName)) {
            return;
        }

        // State is stored before the view check, so a later call with the same values is skipped
        // either way.
        state.bookCover = bookCover;
        state.bookName = bookName;
        if (mNotification == null || remoteViews == null) {
            return;
        }

        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(bookCover)) {
            bitmap = ImageLoader.getInstance().getBitmap(bookCover);
        }

        // When the cover is empty or ImageLoader returns no bitmap, the default cover drawable is
        // shown instead.
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.voice_icon, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.voice_icon, R.drawable.voice_default_book_front);
        }


        // An empty name leaves the previous book name text on screen.
        if (!TextUtils.isEmpty(bookName)) {
            remoteViews.setTextViewText(R.id.voice_bookname, bookName);
        }
        refreshNotification();
    }

    @Override
    public void setChapterTitle(CharSequence title) {
        if (TextUtils.equals(state.title, title)) {
            return;
        }

        state.title = title;

        // An empty title is recorded in state but not shown, so the previous chapter text stays
        // and nothing is re-posted.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        if (mNotification != null && remoteViews != null) {
            remoteViews.setTextViewText(R.id.voice_chaptername, title);
        }

        refreshNotification();
    }

    @Override
    public void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }

        if (mNotification != null && remoteViews != null) {
            this.playing = playing;

            // Play and pause are toggled as a pair, one visible and one hidden: while playing the
            // pause button shows, and while paused the play button shows.
            remoteViews.setViewVisibility(R.id.voice_play, playing ? View.INVISIBLE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.voice_pause, playing ? View.VISIBLE : View.INVISIBLE);
        }
        refreshNotification();
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        if (state.nextEnabled == enabled) {
            return;
        }

        if (mNotification != null && remoteViews != null) {
            state.nextEnabled = enabled;
            // RemoteViews.setBoolean calls setEnabled on the next view, so a disabled view takes
            // no clicks.
            remoteViews.setBoolean(R.id.voice_next, "setEnabled", enabled);
        }
        refreshNotification();
    }

    @Override
    public void release() {
        // The notification is cancelled before the receiver is unregistered; after this, no button
        // broadcast reaches this instance.
        setShown(false);
        unregisterReceiver();
    }

    /**
     * Every setter ends here, and posting again under the same id updates the existing
     * notification in place; an exception from notify is only printed.
     */
    private void refreshNotification() {
        if (!shown) {
            return;
        }

        try {
            notificationManager.notify(NOTIFICATION_ID, mNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setTheme(int theme) {
        boolean lightTheme = !ThemeUtils.isLightTheme(theme);
        if (state.lightTheme == lightTheme) {
            return;
        }

        state.lightTheme = lightTheme;

        // These calls repeat the styling done in buildNotification, so both places must cover the
        // same views.
        if (mNotification != null && remoteViews != null) {
            remoteViews.setInt(R.id.voice_bookname, "setTextColor", NotificationColors.getTextColor(lightTheme));
            remoteViews.setInt(R.id.voice_chaptername, "setTextColor", NotificationColors.getTextColor(lightTheme));

            remoteViews.setInt(R.id.voice_notification_view_group, "setBackgroundColor", NotificationColors.getBackgroundColor(lightTheme));

            remoteViews.setInt(R.id.voice_play, "setBackgroundResource", NotificationColors.getPlayIcon(lightTheme));
            remoteViews.setInt(R.id.voice_pause, "setBackgroundResource", NotificationColors.getPauseIcon(lightTheme));
            remoteViews.setInt(R.id.voice_next, "setBackgroundResource", NotificationColors.getNextIcon(lightTheme));
            remoteViews.setInt(R.id.voice_close, "setBackgroundResource", NotificationColors.getCloseIcon(lightTheme));
        }

        refreshNotification();
    }

    public class VoicePlayerReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Taps that ClickGuard treats as too fast are dropped before the intent is read.
            if (ClickGuard.isFastClick()) {
                return;
            }

            String action = intent.getAction();
            String value = intent.getStringExtra(VOICE_NOTIFATION_INTENT_KEY);
            Log.e(TAG, "[VoiceReceiver] action=" + action + ",value=" + value);
            // Only broadcasts carrying the marker value set by createActionIntent or
            // createJumpIntent get through.
            if (TextUtils.isEmpty(value) || TextUtils.isEmpty(action) ||
                    !VOICE_NOTIFATION_INTENT_VALUE.equals(value)) {
                return;
            }

            switch (action) {
                case ACTION_VOICE_PLAY:
                    // Each button call is wrapped, so an exception from the presenter or the
                    // statistics call is logged instead of escaping onReceive; statistics are
                    // reported only after the presenter call returns.
                    try {
                        presenter.play();
                        VoiceStatistics.reportPlay();
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    break;
                case ACTION_VOICE_PAUSE:
                    try {
                        presenter.pause();
                        VoiceStatistics.reportPause();
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    break;
                case ACTION_VOICE_NEXT:
                    try {
                        presenter.skipToNext();
                        VoiceStatistics.reportNextChapter();
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    break;
                case ACTION_VOICE_CLOSE:
                    try {
                        presenter.stop();
                    } catch (Exception e) {
                        LogUtils.error(TAG, e.getMessage());
                    }
                    break;
                case ACTION_VOICE_JUMPTO:
                    // mContext is the application context, which is why
                    // PlayerController.openReader adds FLAG_ACTIVITY_NEW_TASK.
                    presenter.openReader(mContext);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plain holder for the values last written into the notification views.
     */
    private static class NotificationState {
        public String bookName;
        public String bookCover;
        public CharSequence title;
        public boolean nextEnabled;
        public boolean lightTheme;
    }
}
