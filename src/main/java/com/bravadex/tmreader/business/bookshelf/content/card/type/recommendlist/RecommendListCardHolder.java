/*
 * Binds a recommended book-list card to its row. bind reads a RecommendData.RecommendListCard from
 * the item, fills the title, description and button texts, and hands five cover URLs to the
 * BookListImageView. Taps and long presses on the row are first offered to the recycler view
 * through dispatchCardEvent, and only an unclaimed tap opens routerScheme3 and reports the open.
 * Views and listeners are wired once in the constructor, while bind may run many times as the
 * holder is reused.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendlist;

import android.view.View;
import android.widget.TextView;

import com.bravadex.tmreader.business.bookshelf.CardStatistics;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐书单卡片的viewHolder
 */

public class RecommendListCardHolder extends BaseCardViewHolder<CardItem> {

    public static final int LAYOUT_RES = R.layout.view_bookshelf_card_item_recommend_list;
    private TextView titleView;
    private TextView descriptionView;
    private BookListImageView coverListView;
    private TextView readButton;
    private ICardRecyclerView recyclerView;

    private ItemCallbacks.ItemListener clickListener;
    /**
     * The last bound card; it stays null until bind runs, and a tap before then opens nothing.
     */
    private RecommendData.RecommendListCard cardData;

    public RecommendListCardHolder(ICardRecyclerView recyclerView, View itemView) {
        super(recyclerView.getColumnCount(), itemView);
        this.recyclerView = recyclerView;
        initView();
        bindClickListeners();
        initExtras();
    }

    public void setClickListener(ItemCallbacks.ItemListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initView() {
        titleView = (TextView) itemView.findViewById(R.id.item_title);
        descriptionView = (TextView) itemView.findViewById(R.id.item_description);
        readButton = (TextView) itemView.findViewById(R.id.item_btn_read);
        coverListView = (BookListImageView) itemView.findViewById(R.id.image_list_view);
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils.isValidClick rejects are dropped before any event is
                // dispatched.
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
                    // Returning true even for a rejected long press still marks it consumed, so no
                    // normal click follows it.
                    return true;
                }
                return handleItemLongClick();
            }
        });
    }

    private void initExtras() {
    }

    private void handleItemClick() {
        // A true result means the recycler view handled the tap, so the scheme is not opened.
        if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
            return;
        }
        if (cardData != null) {
            try {
                // The open is reported only after dispatchUri returns normally; an exception from
                // either call is printed and swallowed.
                OpenHandler.dispatchUri(itemView.getContext(), cardData.routerScheme3);
                CardStatistics.reportCardOpen(cardData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean handleItemLongClick() {
        if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
            return true;
        }
        // Both branches return true, so a long press is always consumed, whether or not the
        // recycler view handled it.
        return true;
    }

    @Override
    public void bind(CardItem item) {
        // Precondition: the item's data must be a RecommendListCard with a non-null bookItemsList,
        // because another type fails this cast and a null list fails in buildCoverUrls.
        cardData = (RecommendData.RecommendListCard) item.getData();
        titleView.setText(cardData.recommendTitle);
        descriptionView.setText(cardData.recommendText);
        readButton.setText(cardData.btnText);
        List<String> list = buildCoverUrls(cardData.bookItemsList);
        // A new list bumps the view's load generation, so covers still arriving for the previous
        // card of a recycled holder are discarded.
        coverListView.setCoverUrlList(list);
    }

    /**
     * 构造5个封面的url
     */
    private List<String> buildCoverUrls(List<RecommendData.RecommendImageItem> imageItemList) {
        // Repeats the items to fill five slots: with items A and B the list is A, B, A, B, A. An
        // empty item list gives an empty list, which setCoverUrlList shows as placeholders.
        List<String> coverUrlList = new ArrayList<>();
        int size = imageItemList.size();
        if (size != 0) {
            for (int i = 0; i < 5; i++) {
                coverUrlList.add(imageItemList.get(i % size).imageUrl);
            }
        }
        return coverUrlList;
    }
}
