/*
 * Card holder for a folder of bookmarks, drawn as a nested three-column staggered grid of up to
 * six covers plus a count line. bind fills the inner FolderAdapter from the card's list, and the
 * adapter hands each position to a FolderCoverHolder that loads the cover and masks the second
 * row. Touches on the whole card pass a debounce check and are offered to the ICardRecyclerView
 * host first. If the host declines, a click goes to the ItemListener and is recorded, and a long
 * click enters select mode.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.folder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks.ItemListener;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.view.UntouchableRecyclerView;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper.UTRecordApi;
import com.bravadex.tmreader.ui.roundedimageview.RoundedImageView;
import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class FolderCardViewHolder extends BaseCardViewHolder<CardItem> {

    public static final int LAYOUT_RES = R.layout.view_bookshelf_card_item_folder;
    /**
     * The inner grid is created once per holder and reused across binds; only its adapter's
     * contents change.
     */
    private UntouchableRecyclerView folderRecyclerView;
    private FolderAdapter adapter;
    private TextView openAllView;
    private ItemListener callback;
    private Context mContext;

    private ICardRecyclerView cardRecyclerView;

    public FolderCardViewHolder(ICardRecyclerView cardRecyclerView, View itemView) {
        super(cardRecyclerView.getColumnCount(), itemView);
        this.cardRecyclerView = cardRecyclerView;
        this.mContext = itemView.getContext();

        // Three spans, so six covers fill two rows of three.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                3,
                StaggeredGridLayoutManager.VERTICAL);
        initFolderView(staggeredGridLayoutManager);
    }

    public void setCallback(ItemListener callback) {
        this.callback = callback;
    }

    private void initFolderView(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        folderRecyclerView = (UntouchableRecyclerView) itemView.findViewById(R.id.bookshelf_card_mode_folder_recycler_view);
        folderRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        openAllView = (TextView) itemView.findViewById(R.id.bookshelf_card_mode_open_all);
        adapter = new FolderAdapter(itemView.getContext());
        folderRecyclerView.setAdapter(adapter);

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

                if (!ClickUtils.isValidClick()) {
                    return true;
                }

                // The long click is always consumed: onItemLongClick returns true in both
                // branches, and a debounced long click returns true as well.
                return onItemLongClick();
            }
        });
    }


    /**
     * callback must have been set through setCallback before a long click that the host does not
     * consume.
     */
    private boolean onItemLongClick() {
        if (cardRecyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
            return true;
        }
        cardRecyclerView.setSelectMode(true);
        callback.isItemSelectable(getAdapterPosition());
        return true;
    }

    private void onItemClick() {
        if (cardRecyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
            return;
        }
        // A missing callback only skips the selection; the statistics event below is still
        // recorded.
        if (callback != null) {
            callback.onItemSelected(getAdapterPosition());
        }
        UTRecordApi.recordEvent("CardModeBookShelfView", "card_click_folder");
    }

    @Override
    public void bind(CardItem cardItem) {
        // Only items of type 2 are bound, and their data must be a List<BookMarkInfo>; other types
        // leave the previous contents in place.
        if (cardItem.getType() == 2) {
            List<BookMarkInfo> book = (List<BookMarkInfo>) cardItem.getData();
            adapter.replaceItems(book);
            // The count line uses the full list size, not the capped grid count: with 10 books the
            // grid shows 6 covers while the text is formatted with 10 and rendered as HTML.
            openAllView.setText(Html.fromHtml(mContext.getString(R.string.bookshelf_open_call_text, book.size())));
        }
    }

    /**
     * The adapter keeps its own ArrayList, so later changes to the caller's list do not reach the
     * grid until replaceItems runs again.
     */
    private static class FolderAdapter extends RecyclerView.Adapter<FolderCoverHolder> {

        private Context mContext;

        private List<BookMarkInfo> items = new ArrayList<>();

        public FolderAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public FolderCoverHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_bookshelf_card_item_all_book_item, viewGroup, false);
            return new FolderCoverHolder(view);
        }

        @Override
        public int getItemCount() {
            // Caps the grid at six cells: with 4 books it shows 4, and with 9 it shows 6.
            return Math.min(items.size(), 6);
        }

        void replaceItems(List<BookMarkInfo> items) {
            // Clearing first means a null list leaves the grid empty instead of showing the
            // previous folder.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            // A full refresh, because the whole list is replaced.
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FolderCoverHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(FolderCoverHolder holder, int position) {
            holder.bindBook(items, position);
        }
    }

    private static class FolderCoverHolder extends RecyclerView.ViewHolder {

        private RoundedImageView coverView;
        private View markMaskView;

        public FolderCoverHolder(View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.book_cover_view);
            markMaskView = itemView.findViewById(R.id.book_mark_mask);
        }

        public void bindBook(List<BookMarkInfo> book, int position) {
            BookMarkInfo bookMarkInfo = book.get(position);
            coverView.setDefaultImage(R.drawable.img_bookmark_def);
            String bookCoverUrl = bookMarkInfo.getBookCoverUrl();
            coverView.setImageUrl(bookCoverUrl);

            // Positions 3 to 5 form the second row of the three-span grid and get the mask, while
            // 0 to 2 hide it. Both branches are needed because recycled holders keep the previous
            // visibility.
            if (position >= 3) {
                markMaskView.setVisibility(View.VISIBLE);
            } else {
                markMaskView.setVisibility(View.GONE);
            }
        }
    }


}
