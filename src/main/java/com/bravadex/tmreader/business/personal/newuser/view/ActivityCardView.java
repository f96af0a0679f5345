/*
 * Card row for one activity. It inflates its layout, shows the CardData the presenter pushes
 * through bindItem, and forwards clicks on the card body or the mission action to the presenter.
 * Empty text fields are hidden but keep their space, and the status icon and background are
 * applied only when they are set. The image shows a loading placeholder and falls back to a
 * failure picture. setPresenter must run before any click, because the listener calls the
 * presenter directly.
 */
package com.bravadex.tmreader.business.personal.newuser.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.tmreader.business.personal.newuser.presenter.ActivityContract;
import com.bravadex.tmreader.business.personal.newuser.presenter.Presenter;
import com.bravadex.tmreader.ui.roundedimageview.RoundedImageView;
import com.melnetro.android.main.R;

public class ActivityCardView extends FrameLayout implements ActivityContract.ItemView<ActivityCardView.CardData> {


    private TextView statusView;
    private TextView titleView;

    private TextView missionNameView;
    private TextView missionActionView;
    private RoundedImageView activityIcon;
    /**
     * Set by ActivityCardHolder right after it creates the view.
     */
    private ActivityContract.ItemPresenter presenter;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on the whole card and on the mission action text both lead to the same
            // presenter click.
            switch (v.getId()) {
                case R.id.activity_layout:
                case R.id.mission_action:
                    presenter.onClick(getContext());
                    break;
            }
        }
    };

    @Override
    public void bindItem(CardData data) {
        bind(data);
    }

    /**
     * Overload that takes the base Presenter type and casts it to ItemPresenter, so the argument
     * must implement ItemPresenter.
     */
    public void setPresenter(Presenter presenter) {
        setPresenter((ActivityContract.ItemPresenter) presenter);
    }

    public ActivityCardView(Context context) {
        this(context, null);
    }

    public ActivityCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_new_user_card, this);
        statusView = findViewById(R.id.activity_status);
        titleView = findViewById(R.id.activity_title);
        missionNameView = findViewById(R.id.mission_name);
        missionActionView = findViewById(R.id.mission_action);
        activityIcon = findViewById(R.id.activity_icon);

        View activityLayout = findViewById(R.id.activity_layout);
        activityLayout.setOnClickListener(clickListener);

        missionActionView.setOnClickListener(clickListener);

        // Full width with height from content, because the factory creates the card without a
        // parent that could supply layout params.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    public void setPresenter(ActivityContract.ItemPresenter presenter) {
        this.presenter = presenter;
    }

    public void bind(CardData data) {
        setTextOrHide(titleView, data.title);
        setStatus(data);
        setTextOrHide(missionNameView, data.missionName);
        setTextOrHide(missionActionView, data.missionAction);

        setActivityImage(data.imageUrl);

    }

    private void setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            // INVISIBLE rather than GONE, so the card keeps the same shape whether or not a field
            // has text.
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void setStatus(CardData data) {
        setTextOrHide(statusView, data.statusText);
        // Zero means no resource; the icon goes to the left of the status text at its intrinsic
        // size.
        if (data.statusIcon != 0) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), data.statusIcon);

            statusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        if (data.statusBackground != 0) {
            statusView.setBackgroundResource(data.statusBackground);
        }
    }

    private void setActivityImage(String activityImageUrl) {
        // The placeholder is set before each load, and a failed completion replaces it with the
        // failure picture.
        activityIcon.setDefaultImage(R.drawable.bg_activity_loading);
        activityIcon.load(activityImageUrl, false, new LoadCallback() {
            @Override
            public void onComplete(Object o, LoadResult loginProvider) {
                // A null result also counts as a failure.
                if (loginProvider == null || !loginProvider.success) {
                    activityIcon.setImageResource(R.drawable.bg_activity_fail);
                }
            }
        });
    }

    /**
     * Display-ready values built by ActivityPresenter; a resource id of zero means no icon or no
     * background.
     */
    public static class CardData {
        public CharSequence title;

        //任务状态
        public CharSequence statusText;
        public int statusIcon;
        public int statusBackground;

        //最新任务
        public CharSequence missionName;
        public CharSequence missionAction;

        public String imageUrl;

    }
}
