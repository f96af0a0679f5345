/*
 * Footer that maps each state to one hint line. The constructor adds the view from
 * createLoadingView, then init finds its text view and sets RESET, which runs onStateChanged once
 * to show the normal hint. Subclasses can swap the inflated view, or override showLoading to
 * change how loading looks.
 */
package com.bravadex.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A load-more footer: one line of text telling what pulling up does, is doing, or why it stopped.
 */
public class LoadingLayoutBase extends LoadingLayout {

    protected TextView textView;

    public LoadingLayoutBase(Context context) {
        this(context, null);
    }

    public LoadingLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createLoadingView runs from this constructor, before a subclass's own field
        // initializers, so an override must not rely on that subclass's fields.
        addView(createLoadingView(context, this, attrs));
        init(context);
    }

    protected View createLoadingView(Context context, ViewGroup parent, AttributeSet attrs) {
        return LayoutInflater.from(context).inflate(R.layout.common_ui_pull_to_load_footer, parent, false);
    }

    protected void init(Context context) {
        // A view returned by createLoadingView needs this id, or textView stays null.
        textView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
        setState(State.RESET);
    }

    @Override
    protected void onStateChanged(State oldState, State newState) {
        switch (newState) {
            case REFRESHING:
            // REFRESHING and LOADING share showLoading, the single hook for the busy look.
            case LOADING:
                showLoading();
                break;
            case RELEASE_TO_REFRESH:
                textView.setText(R.string.common_ui_pull_to_refresh_footer_hint_ready);
                break;
            case NO_MORE_DATA:
                textView.setText(R.string.common_ui_pull_to_refresh_no_more_data);
                break;
            case LOAD_MORE_ERROR:
                textView.setText(R.string.common_ui_pull_to_refresh_network_error);
                break;
            // Covers NONE, RESET, PULL_TO_REFRESH and any other state not listed above.
            default:
                textView.setText(R.string.common_ui_pull_to_refresh_footer_hint_normal);
                break;
        }
    }

    protected void showLoading() {
        textView.setText(R.string.common_ui_pull_to_refresh_footer_hint_loading);
    }
}
