/*
 * Shows a titled card of up to three fixed recommendation rows, each with a title, description and
 * front and back cover images, filled from a RecommendBookList. bind shows as many rows as there
 * are banners and fills them in order. Rows past the banner count are hidden, and banners past the
 * third are ignored. Tapping a row opens that banner's routerScheme through OpenHandler and
 * reports the card open. Taps and long presses elsewhere on the card are only forwarded to the
 * host recycler view.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendcolumn;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.tmreader.business.bookshelf.CardStatistics;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.melnetro.android.main.R;
import com.bravadex.android.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐书籍列表 card
 */
public class RecommendColumnViewHolder extends BaseCardViewHolder<CardItem> {

    public static final int LAYOUT_ID = R.layout.view_bookshelf_card_item_recommend_column;
    //标题view
    private TextView titleView;
    //推荐行view
    private List<View> lineViews;
    //卡片类型数据源
    private RecommendData.RecommendBookList cardData;
    private ICardRecyclerView recyclerView;

    public RecommendColumnViewHolder(ICardRecyclerView recyclerView, View itemView) {
        super(recyclerView.getColumnCount(), itemView);
        this.recyclerView = recyclerView;
        initView();
        bindClickListeners();
        bindLineClicks(itemView.getContext());
    }

    /**
     * The order line_1, line_2, line_3 sets the index used by both bindLineClicks and bind, so row
     * i always maps to bookItems[i].
     */
    private void initView() {
        titleView = itemView.findViewById(R.id.item_title);
        lineViews = new ArrayList<>();
        lineViews.add(itemView.findViewById(R.id.line_1));
        lineViews.add(itemView.findViewById(R.id.line_2));
        lineViews.add(itemView.findViewById(R.id.line_3));
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                // The dispatch result is ignored; the holder takes no action of its own on a
                // whole-card tap.
                recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return true;
                }
                // The long press returns true whether or not the host handled it.
                recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition());
                return true;
            }
        });
    }

    private void bindLineClicks(final Context context) {
        for (int i = 0; i < lineViews.size(); i++) {
            // Each listener keeps its fixed row index but reads cardData at tap time, so it
            // follows whatever data was bound last.
            final int index = i;
            lineViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtils.isValidClick()) {
                        return;
                    }
                    if (cardData == null) {
                        return;
                    }
                    if (CollectionUtils.isEmpty(cardData.bookItems)) {
                        return;
                    }
                    // Guards against a row whose index is past the current bookItems size.
                    if (index < cardData.bookItems.size()) {
                        OpenHandler.dispatchUri(context, cardData.bookItems.get(index).routerScheme);
                        CardStatistics.reportCardOpen(cardData);
                    }
                }
            });
        }
    }

    /**
     * 将推荐内容绑定到第 position 行
     *
     * @param bookList 该行的推荐数据
     */
    private void bindLine(int position, RecommendData.RecommendBanner bookList) {
        // Banners past the row count are skipped. Example with 5 banners: positions 3 and 4 return
        // here.
        if (position >= lineViews.size()) {
            return;
        }
        View view = lineViews.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(bookList.recommendTitle);
        ((TextView) view.findViewById(R.id.item_description)).setText(bookList.recommendText);
        // The first URL is the front cover and the second is the back. An absent or empty URL
        // skips setting that cover.
        List<String> urls = bookList.imageUrls;
        if (urls.size() > 0 && !TextUtils.isEmpty(urls.get(0))) { // front cover
            BookCoverView2 front = view.findViewById(R.id.item_image_front);
            front.setImageUrl(urls.get(0));
        }
        if (urls.size() > 1 && !TextUtils.isEmpty(urls.get(1))) { // back cover
            BookCoverView2 back = view.findViewById(R.id.item_image_back);
            back.setImageUrl(urls.get(1));
        }
    }

    @Override
    public void bind(CardItem item) {
        // A null item or null data returns without touching any view.
        if (item == null || item.getData() == null) {
            return;
        }
        cardData = (RecommendData.RecommendBookList) item.getData();
        titleView.setText(cardData.cardTitle);
        List<RecommendData.RecommendBanner> banners = cardData.bookItems;
        // Example with 2 banners: line_1 and line_2 are VISIBLE and line_3 is GONE.
        for (int i = 0; i < lineViews.size(); i++) {
            lineViews.get(i).setVisibility(i < banners.size() ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < banners.size(); i++) {
            bindLine(i, banners.get(i));
        }
    }
}
