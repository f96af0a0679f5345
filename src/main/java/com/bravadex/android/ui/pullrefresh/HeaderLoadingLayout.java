/*
 * Shows the pull-down header's state. Each state change that LoadingLayout.setState passes on
 * picks the arrow or the spinner, the arrow's turn and the hint text. It also records when a
 * refresh starts, so later states show how long ago that was. The content block can be hidden
 * while pulling, yet it always comes back during a refresh.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The usual pull-down header: an arrow that turns over once the pull is far enough, a hint, the
 * time of the last refresh, and a spinner while refreshing.
 */
public class HeaderLoadingLayout extends LoadingLayoutBase2 {

    private final View content;
    private final ImageView arrow;
    private final ProgressBar progressBar;
    private final TextView hint;
    private final TextView time;
    /**
     * When false, the content is hidden in every state except REFRESHING.
     */
    private boolean showPullContent = true;
    /**
     * Zero until the first REFRESHING state, and the time line is not touched while it is zero.
     */
    private long lastRefreshTime;

    public HeaderLoadingLayout(Context context) {
        this(context, null);
    }

    public HeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_ui_pull_to_refresh_header, this, true);
        content = findViewById(R.id.pull_to_refresh_header_content);
        arrow = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
        progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
        hint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        time = (TextView) findViewById(R.id.pull_to_refresh_header_time);
        // The base state starts as NONE, so this RESET is a change and runs onStateChanged, which
        // fills in the first hint and visibility. It must follow the lookups above, since
        // onStateChanged uses every one of those views.
        setState(State.RESET);
    }

    /**
     * Whether the arrow, hint and time show while pulling; the header keeps its size either way.
     */
    public void setShowPullContent(boolean show) {
        showPullContent = show;
        content.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onStateChanged(State oldState, State newState) {
        boolean refreshing = newState == State.REFRESHING;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
        arrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
        // Turned 180 degrees only for RELEASE_TO_REFRESH; every other state turns it back to 0.
        arrow.setRotation(newState == State.RELEASE_TO_REFRESH ? 180 : 0);
        switch (newState) {
            case RELEASE_TO_REFRESH:
                hint.setText(R.string.common_ui_pull_to_refresh_header_hint_ready);
                break;
            case REFRESHING:
                hint.setText(R.string.common_ui_pull_to_refresh_header_hint_loading);
                lastRefreshTime = System.currentTimeMillis();
                break;
            default:
                hint.setText(R.string.common_ui_pull_to_refresh_header_hint_normal);
                break;
        }
        // Before any refresh, lastRefreshTime is 0 and the time text is left as it is.
        if (lastRefreshTime > 0) {
            time.setText(getResources().getString(R.string.common_ui_pull_to_refresh_header_last_time) + " "
                    + DateUtils.getRelativeTimeSpanString(lastRefreshTime));
        }
        // A refresh shows the content even when setShowPullContent(false) has hidden it.
        content.setVisibility(showPullContent || refreshing ? View.VISIBLE : View.INVISIBLE);
    }
}
