/*
 * Card holder for a new-user recommendation: bind stores the card's RecommendData.RecommendBook in
 * userData and maps its fields onto the state line, title, detail text, action button and two
 * images, hiding parts whose text is empty. Three click targets read userData later. The whole
 * card, once the host declines the click, opens routerScheme or falls back to routerScheme2; the
 * action button opens routerScheme2; the state line opens authorName. Every open goes through
 * openUrl, which skips empty strings and reports the card statistic. Before the first bind
 * userData is null, and these clicks do nothing beyond the host dispatch.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.newuser;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.business.bookshelf.CardStatistics;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.ui.roundedimageview.RoundedImageView;
import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.main.R;

public class NewUserCardViewHolder extends BaseCardViewHolder<CardItem> {

    public static final int LAYOUT_RES = R.layout.view_bookshelf_card_item_new_user;

    private RoundedImageView iconView;
    private RoundedImageView backgroundView;
    private TextView titleView;
    private TextView detailView;
    private TextView actionButton;
    private TextView stateInfoView;

    /**
     * Set only by bind, and read by the click handlers, openUrl and the button styling.
     */
    private RecommendData.RecommendBook userData;
    private ICardRecyclerView cardRecyclerView;

    public NewUserCardViewHolder(ICardRecyclerView cardRecyclerView, View itemView) {
        super(cardRecyclerView.getColumnCount(), itemView);

        this.cardRecyclerView = cardRecyclerView;
        // initView must run before initListener, which attaches listeners to the actionButton and
        // stateInfoView that initView looks up.
        initView();
        setupClickListeners();
        initListener();
    }

    private void initView() {
        stateInfoView = itemView.findViewById(R.id.state_info);
        titleView = itemView.findViewById(R.id.new_user_title);
        detailView = itemView.findViewById(R.id.new_user_detail);
        actionButton = itemView.findViewById(R.id.new_user_button);

        int cornerRadiusDp = 5;
        // 5 dp converted to pixels for the current display, used for the corners of both images.
        float cornerRadius = DisplayUtils.dip2px(itemView.getContext(), cornerRadiusDp);


        iconView = itemView.findViewById(R.id.new_user_icon);
        iconView.setCornerRadii(cornerRadius, cornerRadius, 0, 0);
        backgroundView = itemView.findViewById(R.id.new_user_background);
        backgroundView.setCornerRadius(cornerRadius);
        backgroundView.setDefaultImage(R.drawable.shelf_card_new_user_background);
    }

    private void setupClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }

                onItemClick();
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ClickUtils.isValidClick()) return true;

                return onItemLongClick();
            }
        });

    }

    private void onItemClick() {
        if (cardRecyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
            return;
        }

        //转向
        if (userData != null) {
            // Example: an empty routerScheme with a set routerScheme2 opens routerScheme2; if both
            // are empty nothing opens, since openUrl ignores empty strings.
            if (!TextUtils.isEmpty(userData.routerScheme)) {
                openUrl(userData.routerScheme);
            } else {
                openUrl(userData.routerScheme2);
            }
        }
    }


    /**
     * Always returns true, so the long click is consumed whether or not the host handles it, and
     * no select mode is entered here.
     */
    private boolean onItemLongClick() {
        //点击事件转移
        if (cardRecyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
            return true;
        }
        return true;
    }

    private void initListener() {

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                if (userData != null) {
                    // The button always uses routerScheme2, even when routerScheme is set.
                    openUrl(userData.routerScheme2);
                }
            }
        });


        stateInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                if (userData != null) {
                    // authorName is passed as the URI to open; an empty value does nothing.
                    openUrl(userData.authorName);
                }
            }
        });
    }

    private void openUrl(String url) {

        if (!TextUtils.isEmpty(url)) {
            OpenHandler.dispatchUri(itemView.getContext(), url);
            // Reported only after a dispatch, so empty URLs produce no statistic.
            CardStatistics.reportCardOpen(userData);
        }
    }

    @Override
    public void bind(CardItem cardItem) {
        // A null item or null data returns early, leaving userData and the views as the previous
        // bind set them.
        if (cardItem == null || cardItem.getData() == null) {
            return;
        }

        userData = (RecommendData.RecommendBook) cardItem.getData();

        // The int argument of each call is used as the text color for the string next to it.
        setTextOrHide(stateInfoView, userData.bookName, userData.chapterCount);
        setTextOrHide(titleView, userData.recommendTitle, userData.topClass);
        setTextOrHide(detailView, userData.bookCoverUrl, userData.readCount);
        // setButtonText reads rating and bookStatus from userData, so userData must be assigned
        // before it runs.
        setButtonText(userData.buttonText);
        iconView.setImageUrl(userData.lastContent);
        backgroundView.setImageUrl(userData.lastChapterName);
    }


    /**
     * INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when text is
     * missing; the color is applied only when text is shown.
     */
    private void setTextOrHide(TextView textView, String text, int textColor) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            textView.setTextColor(textColor);
        }
    }

    private void setButtonText(String text) {

        if (TextUtils.isEmpty(text)) {
            // The button uses GONE instead, so an empty button text removes its space entirely.
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);

            //最大长度限制
            int buttonTextSizeLimit = 6;

            // Example: an 8-character label keeps only its first 6 characters.
            if (text.length() > buttonTextSizeLimit) {
                text = text.substring(0, buttonTextSizeLimit);
            }
            actionButton.setText(text);
            actionButton.setTextColor(userData.rating);


            int dip = 20;
            int radius = DisplayUtils.dip2px(itemView.getContext(), dip);
            Drawable bgNormal = createButtonBackground(radius, userData.bookStatus);
            // The background is rebuilt on every bind because its color comes from the bound item.
            ViewCompat.setBackground(actionButton, bgNormal);
        }
    }

    private Drawable createButtonBackground(int radius, int colorValue) {

        GradientDrawable bgNormal = new GradientDrawable();
        bgNormal.setGradientType(GradientDrawable.RECTANGLE);
        bgNormal.setCornerRadius(DisplayUtils.dip2px(itemView.getContext(), radius));
        bgNormal.setColor(colorValue);

        // pressed state: translucent black overlay on the normal color
        GradientDrawable bgPressed = new GradientDrawable();
        bgPressed.setGradientType(GradientDrawable.RECTANGLE);
        bgPressed.setCornerRadius(DisplayUtils.dip2px(itemView.getContext(), radius));
        bgPressed.setColor(android.support.v4.graphics.ColorUtils.compositeColors(0x1A000000, colorValue));
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state must be added before the wildcard: StateListDrawable uses the first
        // matching entry and WILD_CARD matches every state, so adding the wildcard first would
        // hide the pressed look.
        drawable.addState(new int[]{android.R.attr.state_pressed}, bgPressed);
        drawable.addState(StateSet.WILD_CARD, bgNormal);
        return drawable;
    }
}
