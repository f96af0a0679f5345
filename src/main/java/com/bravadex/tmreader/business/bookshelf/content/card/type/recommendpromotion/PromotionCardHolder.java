/*
 * Binds a promotion card to its row. bind reads a RecommendData.RecommendButtonCard and sets the
 * title, a start-trimmed button label, the button and icon tint, and the image URL. Opening
 * routerScheme4 goes through the actionListener set by the caller, and each open is then reported
 * to CardStatistics. A tap elsewhere on the row is first offered to the recycler view, while taps
 * on the image or the button group go straight to onClick and skip that dispatch.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendpromotion;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.tmreader.business.bookshelf.CardStatistics;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.AutoSizeTextLayout;

/**
 * 推广推荐卡片的viewHolder
 */

public class PromotionCardHolder extends BaseCardViewHolder<CardItem> implements View.OnClickListener {

    public static final int LAYOUT_RES = R.layout.view_bookshelf_card_item_recommend_promotion;
    private AutoSizeTextLayout titleView;
    private NetImageView imageView;
    private EllipsizeStartTextView readButton;
    private ImageView iconView;

    private ICardRecyclerView recyclerView;

    /**
     * Set from outside; while it is null, no tap opens anything.
     */
    private PromotionCallbacks.ItemClickListener actionListener;
    private RecommendData.RecommendButtonCard cardData;
    /**
     * Fallback tint, resolved once in the constructor, for button colors that cannot be parsed.
     */
    private int progressColor;

    public PromotionCardHolder(ICardRecyclerView recyclerView, View itemView) {
        super(recyclerView.getColumnCount(), itemView);
        this.recyclerView = recyclerView;
        initView();
        bindClickListeners();
        bindSecondaryClicks();
        progressColor = ContextCompat.getColor(itemView.getContext(), R.color.bookshelf_progress_fg);
    }

    public void setActionListener(PromotionCallbacks.ItemClickListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void bind(CardItem item) {
        cardData = (RecommendData.RecommendButtonCard) item.getData();
        // With null data, bindItem returns early and the views keep the previous card's content,
        // although cardData is already null.
        bindItem(cardData);
    }

    public void bindItem(RecommendData.RecommendButtonCard item) {
        if (item == null) {
            return;
        }
        titleView.setText(item.recommendText);
        // Goes through the trimming path, so a long label keeps its end visible.
        readButton.setAdjustOriginText(item.btnText);

        try {
            // Color.parseColor takes forms such as "#RRGGBB"; any exception it throws falls back
            // to progressColor for both the label and the icon.
            readButton.setTextColor(Color.parseColor(item.btnColor));
            iconView.setColorFilter(Color.parseColor(item.btnColor));
        } catch (Exception e) {
            readButton.setTextColor(progressColor);
            iconView.setColorFilter(progressColor);
        }

        imageView.setImageUrl(item.imageUrl);
    }

    private void initView() {
        titleView = (AutoSizeTextLayout) itemView.findViewById(R.id.item_title);
        imageView = (NetImageView) itemView.findViewById(R.id.item_image);
        readButton = (EllipsizeStartTextView) itemView.findViewById(R.id.item_btn_read);

        iconView = (ImageView) itemView.findViewById(R.id.item_btn_read_icon);
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                handleItemClick();
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return true;
                }
                return handleItemLongClick();
            }
        });
    }

    private void bindSecondaryClicks() {
        // These children take their own clicks, so taps on them reach onClick instead of the row
        // listener and never go through dispatchCardEvent.
        itemView.findViewById(R.id.item_image).setOnClickListener(this);
        itemView.findViewById(R.id.item_btn_read_view_group).setOnClickListener(this);
    }

    private void handleItemClick() {
        if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
            return;
        }
        if (actionListener != null) {
            try {
                // Exceptions from openUrl or the report are swallowed, and the report runs only if
                // openUrl returns normally.
                actionListener.openUrl(cardData.routerScheme4);
                CardStatistics.reportCardOpen(cardData);
            } catch (Exception e) {
            }
        }
    }

    private boolean handleItemLongClick() {
        if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
            return true;
        }
        // Either way the long press is consumed, so no tap follows it.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isValidClick()) {
            return;
        }
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        // Ignores any view other than the two registered in bindSecondaryClicks.
        if (viewId != R.id.item_image && viewId != R.id.item_btn_read_view_group) {
            return;
        }
        if (actionListener != null) {
            try {
                actionListener.openUrl(cardData.routerScheme4);
                CardStatistics.reportCardOpen(cardData);
            } catch (Exception e) {
            }
        }
    }
}
