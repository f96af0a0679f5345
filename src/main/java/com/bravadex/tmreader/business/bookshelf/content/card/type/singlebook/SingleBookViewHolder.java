/*
 * Shows one shelf book as a card with cover, title, author, reading progress, last chapter and a
 * gift tip, filled from a BookMarkInfo. Taps and long presses go first to the host recycler view
 * through dispatchCardEvent, and the holder acts only when the host does not consume them. A tap
 * calls the listener's onItemSelected and logs a card_click event. A long press puts the host into
 * select mode with this book as the only entry in the shared BookIdSet, logs card_long_click and
 * calls the listener. Both handlers read the bookData set by the most recent bind.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.singlebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkGiftStore;
import com.bravadex.tmreader.business.bookshelf.data.BookIdSet;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.melnetro.android.main.R;
import com.bravadex.android.utils.ClickUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 单本书籍卡片的viewHolder
 */

public class SingleBookViewHolder extends BaseCardViewHolder<CardItem> {

    public static final int LAYOUT_ID = R.layout.view_bookshelf_card_item_single_book;
    private ICardRecyclerView recyclerView;
    private ItemCallbacks.ItemListener listener;
    /**
     * 标题
     */
    protected TextView titleView;
    /**
     * 作者
     */
    protected TextView authorView;
    /**
     * 阅读章节
     */
    protected TextView contentView;
    /**
     * 阅读进度
     */
    protected TextView progressView;
    /**
     * 封面view
     */
    protected BookCoverView2 coverView;
    //赠礼提示
    protected TextView giftTipView;
    /**
     * 书籍数据源
     */
    private BookMarkInfo bookData;
    /**
     * Taken from itemView in initView and used for the string lookups in bind.
     */
    protected Context mContext;

    /**
     * initView runs before bindClickListeners, so the views and context exist before any listener
     * can fire.
     */
    public SingleBookViewHolder(ICardRecyclerView recyclerView, View itemView) {
        super(recyclerView.getColumnCount(), itemView);
        this.recyclerView = recyclerView;
        initView();
        bindClickListeners();
    }

    public void setListener(ItemCallbacks.ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Overridable. reset at the end skips any view that findViewById did not find in the layout.
     */
    protected void initView() {
        mContext = itemView.getContext();
        titleView = itemView.findViewById(R.id.book_mark_title);
        coverView = itemView.findViewById(R.id.book_cover_view);
        authorView = itemView.findViewById(R.id.book_mark_author);
        progressView = itemView.findViewById(R.id.book_mark_progress_text);
        contentView = itemView.findViewById(R.id.book_mark_content);
        giftTipView = itemView.findViewById(R.id.book_mark_gift_tip);
        reset();
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                handleClick();
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return true;
                }
                // Passes on handleLongClick's result, which is true on every path.
                return handleLongClick();
            }
        });
    }

    /**
     * The gift tip is hidden until bind finds a gift for the book.
     */
    private void reset() {
        if (titleView != null) {
            titleView.setText("");
        }
        if (coverView != null) {
            coverView.setImageUrl("");
        }
        if (authorView != null) {
            authorView.setText("");
        }
        if (progressView != null) {
            progressView.setText("");
        }
        if (contentView != null) {
            contentView.setText("");
        }
        if (giftTipView != null) {
            giftTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 书籍 长按
     *
     * @return 是否处理了长按事件
     */
    private boolean handleLongClick() {
        // When the host consumes the long press, the holder does not enter select mode.
        if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
            return true;
        }
        // The set is cleared before the add, so this book is the only one selected when select
        // mode starts.
        recyclerView.setSelectMode(true);
        BookIdSet.getInstance().clear();
        BookIdSet.getInstance().add(bookData.getBookId());
        // Both the click log and the long-press log carry the book id and the adapter position as
        // strings.
        Map<String, String> params = new HashMap<>(2);
        params.put("bid", bookData.getBookId());
        params.put("pos", String.valueOf(getAdapterPosition()));
        UTRecordApi.recordEventWithParams("CardModeBookShelfView", "card_long_click", params);
        if (listener != null) {
            listener.isItemSelectable(getAdapterPosition());
        }
        return true;
    }

    /**
     * 书籍 short click
     */
    private void handleClick() {
        if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
            return;
        }
        if (listener != null) {
            // The listener is told first; the click is then logged even when no listener is set.
            listener.onItemSelected(getAdapterPosition());
        }
        Map<String, String> params = new HashMap<>(2);
        params.put("bid", bookData.getBookId());
        params.put("pos", String.valueOf(getAdapterPosition()));
        UTRecordApi.recordEventWithParams("CardModeBookShelfView", "card_click", params);
    }

    @Override
    public void bind(CardItem item) {
        // The cast assumes the item carries a BookMarkInfo. Null data returns before any view is
        // updated.
        bookData = (BookMarkInfo) item.getData();
        if (bookData == null) {
            return;
        }
        LogUtils.info("CardModeBookShelfViewHolder", String.format("update:position:%d, value:%s", getAdapterPosition(), bookData));
        titleView.setText(bookData.getBookName());
        coverView.setImageUrl(bookData.getBookCoverUrl());
        authorView.setText(bookData.getAuthorName());
        if (giftTipView != null) {
            // The tip is shown only when BookMarkGiftStore has a gift type for this book id.
            boolean flag = BookMarkGiftStore.getInstance().hasGiftType(bookData.getBookId());
            giftTipView.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        // The progress line is the bookshelf_read_progress string formatted with the book's
        // read-percent text.
        String progressStr = mContext.getString(R.string.bookshelf_read_progress, bookData.getReadPercentText());
        progressView.setText(progressStr);
        if (!TextUtils.isEmpty(bookData.getLastChapterName())) {
            contentView.setText(mContext.getString(R.string.bookshelf_card_read_chapter, bookData.getLastChapterName()));
        } else {
            String[] chapterList = mContext.getResources().getStringArray(R.array.bookshelf_card_unread_list);
            // Without a last chapter, a fixed phrase is picked by position modulo 3. Example:
            // position 4 gives entry 1, and NO_POSITION (-1) is clamped to 0, which gives entry 0.
            contentView.setText(chapterList[Math.max(getAdapterPosition(), 0) % 3]);
        }
    }
}
