/*
 * Binds one bookmark into a list row and handles its taps and long presses. The checkbox and cover
 * scale reflect whether the book id is in the shared BookIdSet, and the row slides right to show
 * the checkbox when the host reports select mode. A tap either toggles selection or opens the
 * reader. A long press outside select mode selects the book and notifies the host. Both record UT
 * events. Books with no last chapter get a randomly chosen teaser line whose counts are cached per
 * book in shared preferences.
 */
package com.bravadex.tmreader.business.bookshelf.content.list.item;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.business.bookshelf.content.listener.DataHolder;
import com.bravadex.tmreader.business.bookshelf.data.BookIdSet;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.BookMarkGiftStore;
import com.bravadex.tmreader.business.bookshelf.view.BookProgressBarView;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.utils.SharedPrefsHelper;
import com.bravadex.tmreader.reader.api.ReadBookApi;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.melnetro.android.main.R;

import java.util.HashMap;
import java.util.Random;

public class ListModeViewHolder
        extends RecyclerView.ViewHolder implements ListItemContract.ItemView<BookMarkInfo> {
    protected Context mContext;
    protected TextView titleView, authorView, progressTextView, contentView, lastContentView, giftTipView;
    protected BookProgressBarView progressBar;
    protected BookCoverView2 coverView;
    protected ViewGroup coverViewGroup;
    protected CheckBox checkBox;
    /**
     * Set by bindData. The click handlers and mode helpers read its data and expect a bind to have
     * happened first.
     */
    private DataHolder<BookMarkInfo> itemData;
    /**
     * Host shared by the rows; while it is null, isSelectMode reports false.
     */
    private ListItemContract.ListItemHost listener;
    /**
     * Slid right and given a right margin in select mode to make room for the checkbox.
     */
    private View animateWrapper;


    public ListModeViewHolder(View view) {
        super(view);
        initView();
        bindClickListeners();
    }

    public void setListener(ListItemContract.ListItemHost listener) {
        this.listener = listener;
    }

    protected void initView() {
        mContext = itemView.getContext();
        titleView = itemView.findViewById(R.id.book_mark_title);
        coverView = itemView.findViewById(R.id.book_cover_view);
        authorView = itemView.findViewById(R.id.book_mark_author);
        progressTextView = itemView.findViewById(R.id.book_mark_progress_text);
        contentView = itemView.findViewById(R.id.book_mark_content);
        giftTipView = itemView.findViewById(R.id.book_mark_gift_tip);
        coverViewGroup = itemView.findViewById(R.id.book_cover_view_group);

        progressBar = itemView.findViewById(R.id.book_mark_progressbar);
        // reset runs before the checkbox, last-content view and wrapper are looked up, so it
        // touches only the views found above.
        reset();

        checkBox = itemView.findViewById(R.id.book_mark_checkbox);
        lastContentView = itemView.findViewById(R.id.book_mark_last_content);
        animateWrapper = itemView.findViewById(R.id.list_item_animate_wrapper);
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick();
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClick();
            }
        });
    }

    /**
     * Clears the texts and the cover URL and hides the gift tip; initView calls this once.
     */
    private void reset() {
        titleView.setText("");
        coverView.setImageUrl("");
        authorView.setText("");
        progressTextView.setText("");
        contentView.setText("");
        giftTipView.setVisibility(View.GONE);
    }

    /**
     * In select mode the press is consumed and ignored. Otherwise the checkbox is checked and the
     * book id is added to BookIdSet before the host is told, so rows rebound afterward show this
     * book as picked. Returning true consumes the long press, so no click follows it.
     */
    private boolean handleLongClick() {
        if (isSelectMode()) {
            return true;
        }
        checkBox.setChecked(true);
        if (checkBox.isChecked()) {
            BookIdSet.getInstance().add(itemData.data.getBookId());
        } else {
            BookIdSet.getInstance().remove(itemData.data.getBookId());
        }
        UTRecordApi.recordEvent("ListModeBookShelfView", "list_long_click");
        if (listener != null) {
            listener.isItemSelectable(getAdapterPosition());
        }
        return true;
    }

    private void handleClick() {
        // The event parameters carry the book id and the adapter position.
        HashMap<String, String> params = new HashMap<>();
        params.put("bid", itemData.data.getBookId());
        params.put("pos", String.valueOf(getAdapterPosition()));
        if (isSelectMode()) {
            // The new state is the inverse of the checkbox, and BookIdSet is updated to match
            // before the checkbox itself changes.
            boolean select = !checkBox.isChecked();
            if (select) {
                BookIdSet.getInstance().add(itemData.data.getBookId());
            } else {
                BookIdSet.getInstance().remove(itemData.data.getBookId());
            }
            setSelected(select);
            // Read after setSelected, so it holds the new state: a row going from unchecked to
            // checked records list_select.
            if (checkBox.isChecked()) {
                UTRecordApi.recordEventWithParams("ListModeBookShelfView", "list_select", params);
            } else {
                UTRecordApi.recordEventWithParams("ListModeBookShelfView", "list_disselect", params);
            }
        } else {
            // Requires the row's context to be an Activity, because the cast fails otherwise.
            ReadBookApi.openReader((Activity) mContext, itemData.data.getBookId());
            UTRecordApi.recordEventWithParams("ListModeBookShelfView", "list_click", params);
        }
        // The host is told of every tap, whether it toggled selection or opened the reader.
        if (listener != null) {
            listener.onItemSelected(getAdapterPosition());
        }
    }

    public void bindData(DataHolder<BookMarkInfo> dataDataHolder) {
        // Stored first because both mode helpers read its book id. The layout is then set to the
        // current mode without animation, since a recycled holder keeps the offsets from its last
        // use.
        itemData = dataDataHolder;
        if (isSelectMode()) {
            // animateToSelectMode reads itemData.data without a null check, so in select mode the
            // bound holder must carry data.
            animateToSelectMode(false);
        } else {
            animateToNormalMode(false);
        }
        // When data is null, the texts from the previous bind stay on the row.
        if (dataDataHolder.data != null) {
            BookMarkInfo bookMarkInfo = dataDataHolder.data;
            BookIdSet set = BookIdSet.getInstance();
            boolean isChecked = set.contains(bookMarkInfo.getBookId());
            // The checked state comes from BookIdSet rather than from the row, so it survives view
            // recycling.
            checkBox.setChecked(isChecked);
            titleView.setText(bookMarkInfo.getBookName());
            coverView.setImageUrl(bookMarkInfo.getBookCoverUrl());
            authorView.setText(bookMarkInfo.getAuthorName());

            progressBar.setPercent(bookMarkInfo.getReadPercent() / 100);
            boolean ret = BookMarkGiftStore.getInstance().hasGiftType(bookMarkInfo.getBookId());
            // The gift tip shows only when BookMarkGiftStore reports a gift type for this book id.
            giftTipView.setVisibility(ret ? View.VISIBLE : View.GONE);

            progressTextView.setText(mContext.getString(R.string.bookshelf_read_progress, bookMarkInfo.getReadPercentText()));

            // With a last chapter, the row shows that chapter and the last read text, falling back
            // to the continue prompt when that text is empty. Without one, it shows an unread
            // teaser and clears the second line.
            if (bookMarkInfo.hasLastChapterName()) {
                contentView.setText(mContext.getString(R.string.bookshelf_list_read_chapter, bookMarkInfo.getLastChapterName()));
                String lastContent = bookMarkInfo.getLastContent();
                if (TextUtils.isEmpty(lastContent)) {
                    lastContent = mContext.getString(R.string.bookshelf_continue);
                }
                lastContentView.setText(lastContent);
            } else {
                String unreadText = buildUnreadText(bookMarkInfo.getBookId());
                contentView.setText(unreadText);
                lastContentView.setText("");
            }
        }
    }

    /**
     * Picks one of five teasers at random on each bind. Indexes 0 to 2 come straight from a string
     * array, which therefore needs at least three entries, and 3 and 4 format a per-book count.
     */
    private String buildUnreadText(String bookId) {
        String text;
        int random = new Random().nextInt(5);
        switch (random) {
            case 0:
            case 1:
            case 2:
                text = mContext.getResources().getStringArray(R.array.bookshelf_card_unread_list)[random];
                break;
            case 3:
                // The count is saved under a per-book key in the list_text_cache preferences; for
                // example, book id 42 gives cache_read_42. The same book therefore shows the same
                // number whenever this case is picked.
                String cacheReadKey = "cache_read_" + bookId;
                String cacheReadCount = SharedPrefsHelper.getString("list_text_cache", cacheReadKey, null);
                if (TextUtils.isEmpty(cacheReadCount)) {
                    // nextInt(99899) yields 0 to 99898, so the count falls between 100 and 99998.
                    // It is written synchronously before it is used.
                    cacheReadCount = String.valueOf(new Random().nextInt(99899) + 100);
                    SharedPrefsHelper.putStringSync("list_text_cache", cacheReadKey, cacheReadCount);
                }
                text = mContext.getResources().getString(R.string.bookshelf_unread_count, cacheReadCount);
                break;
            case 4:
                // Same caching as the read count, but under a separate cache_save_ key, so the two
                // numbers are stored and reused independently.
                String cacheSaveKey = "cache_save_" + bookId;
                String cacheSaveCount = SharedPrefsHelper.getString("list_text_cache", cacheSaveKey, null);
                if (TextUtils.isEmpty(cacheSaveCount)) {
                    cacheSaveCount = String.valueOf(new Random().nextInt(99899) + 100);
                    SharedPrefsHelper.putStringSync("list_text_cache", cacheSaveKey, cacheSaveCount);
                }
                text = mContext.getResources().getString(R.string.bookshelf_unread_save, cacheSaveCount);
                break;
            default:
                text = mContext.getResources().getString(R.string.bookshelf_unread_content);
                break;
        }
        return text;
    }

    /**
     * Reports normal mode when no host has been set.
     */
    private boolean isSelectMode() {
        return listener != null ? listener.isSelectMode() : false;
    }

    /**
     * Switches the row between select-mode and normal layout, with or without animation. The
     * checkbox value and BookIdSet are left unchanged.
     */
    public void setSelect(boolean selected, boolean animate) {
        if (selected) {
            animateToSelectMode(animate);
        } else {
            animateToNormalMode(animate);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Sets the checkbox and animates the cover to 0.9 scale when selected or 1.0 otherwise.
        // BookIdSet is not touched here; handleClick updates it before calling this.
        checkBox.setChecked(selected);
        float scale = selected ? 0.9F : 1.0f;
        ViewPropertyObjectAnimator.animate(coverViewGroup)
                .scales(scale)
                .setDuration(mContext.getResources().getInteger(R.integer.bookshelf_animation_duration))
                .start();
    }

    /**
     * note: 选择模式状态
     */
    private void animateToSelectMode(boolean animate) {
        // 30 dp is converted to pixels once and used both as the slide distance and as the
        // wrapper's right margin, so the wrapper is narrowed by the same amount it is shifted.
        int selectModeTranslationDistance = CommonUtils.dip2px(mContext, 30.0f);
        // A book already in BookIdSet keeps its shrunken 0.9 cover when entering select mode.
        float scale = BookIdSet.getInstance().contains(itemData.data.getBookId()) ? 0.9f : 1.0f;
        checkBox.setVisibility(View.VISIBLE);
        // The animated path serves mode switches on visible rows, and the immediate path below
        // sets the same end state during binds.
        if (animate) {
            ViewPropertyObjectAnimator.animate(coverViewGroup)
                    .scales(scale)
                    .setDuration(mContext.getResources().getInteger(R.integer.bookshelf_animation_duration))
                    .start();
            ViewPropertyObjectAnimator.animate(animateWrapper)
                    .translationX(selectModeTranslationDistance)
                    .setDuration(mContext.getResources().getInteger(R.integer.bookshelf_animation_duration))
                    .rightMargin(selectModeTranslationDistance)
                    .start();
        } else {
            coverViewGroup.setScaleX(scale);
            coverViewGroup.setScaleY(scale);
            animateWrapper.setTranslationX(selectModeTranslationDistance);
            ((ViewGroup.MarginLayoutParams) animateWrapper.getLayoutParams()).rightMargin = selectModeTranslationDistance;
        }
    }

    /**
     * note: 普通模式状态
     */
    private void animateToNormalMode(boolean animate) {
        // Normal mode removes both the slide and the margin, since converting 0 dp gives 0 px.
        int selectModeTranslationDistance = CommonUtils.dip2px(mContext, 0.0f);
        // A missing bookmark counts as unselected, which gives scale 1.0.
        float scale = (itemData.data != null && BookIdSet.getInstance().contains(itemData.data.getBookId())) ? 0.9f : 1.0f;
        checkBox.setVisibility(View.GONE);
        if (animate) {
            ViewPropertyObjectAnimator.animate(coverViewGroup)
                    .scales(scale)
                    .setDuration(mContext.getResources().getInteger(R.integer.bookshelf_animation_duration))
                    .start();
            ViewPropertyObjectAnimator.animate(animateWrapper)
                    .translationX(selectModeTranslationDistance)
                    .setDuration(mContext.getResources().getInteger(R.integer.bookshelf_animation_duration))
                    .rightMargin(selectModeTranslationDistance)
                    .start();
        } else {
            coverViewGroup.setScaleX(scale);
            coverViewGroup.setScaleY(scale);
            animateWrapper.setTranslationX(selectModeTranslationDistance);
            ((ViewGroup.MarginLayoutParams) animateWrapper.getLayoutParams()).rightMargin = selectModeTranslationDistance;
        }
    }
}
