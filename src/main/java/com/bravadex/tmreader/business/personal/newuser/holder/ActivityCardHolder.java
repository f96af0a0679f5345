/*
 * Wraps an ActivityCardView in a RecyclerView holder and gives it its own ActivityPresenter.
 * Binding hands the ActivityItem to that presenter, which builds the card data and pushes it back
 * to the view.
 */
package com.bravadex.tmreader.business.personal.newuser.holder;

import android.content.Context;

import com.bravadex.tmreader.business.personal.newuser.model.ActivityItem;
import com.bravadex.tmreader.business.personal.newuser.presenter.ActivityPresenter;
import com.bravadex.tmreader.business.personal.newuser.view.ActivityCardView;

public class ActivityCardHolder extends ActivityHolder {
    private ActivityPresenter presenter;

    @Override
    public void bindData(Object data) {
        // The adapter must pass an ActivityItem here, since the cast fails for any other type.
        bindActivity((ActivityItem) data);
    }

    public ActivityCardHolder(ActivityCardView cardView) {
        super(cardView);
        Context context = cardView.getContext();
        presenter = new ActivityPresenter(context, cardView);
        cardView.setPresenter(presenter);
    }

    public void bindActivity(ActivityItem activity) {
        presenter.bindActivity(activity);
    }
}
