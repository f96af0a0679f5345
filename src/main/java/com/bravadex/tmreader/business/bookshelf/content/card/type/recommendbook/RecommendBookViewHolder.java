/*
 * Shows one recommended book at a time from a card's list of books, with front and back cover
 * views, title, author, description and two buttons. bind clears every view, then draws the book
 * at the card data's currentSelectIndex. The exchange button moves that index forward, wrapping to
 * 0, and redraws. The index is stored on the RecommendDetailCard object rather than in the holder,
 * so rebinding the same data shows the same book. Tapping the card or the read button builds a
 * JSON page request for the current book, hands it to OpenHandler, and reports the card open.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendbook;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.business.bookshelf.CardStatistics;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.BaseCardViewHolder;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.ICardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.listener.ItemCallbacks;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.util.FileLogger;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.AutoSizeTextLayout;
import com.bravadex.android.utils.ClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单本荐书卡片的viewHolder
 */

public class RecommendBookViewHolder extends BaseCardViewHolder<CardItem> {

    public static final int LAYOUT_ID = R.layout.view_bookshelf_card_item_recommend_book;
    //卡片类顶部标题控件
    private AutoSizeTextLayout titleLayout;
    //书籍封面 翻转卡片正面视图
    private BookCoverView2 coverFrontView;
    //书籍封面 翻转卡片背面视图
    private ImageView coverBackView;
    //书籍 书名
    private TextView titleView;
    //作者 昵称
    private TextView nameView;
    //书籍 推荐描述
    private TextView descView;
    //换一本 按钮
    private TextView exchangeButton;
    //立即阅读 按钮
    private TextView readButton;

    private ItemCallbacks.ItemListener listener;
    //卡片数据，包含书籍列表以及当前 显示书籍的index
    private RecommendData.RecommendDetailCard cardData;
    /**
     * Host list that gets the first chance at whole-card taps and long presses through
     * dispatchCardEvent.
     */
    private ICardRecyclerView recyclerView;

    public void setListener(ItemCallbacks.ItemListener listener) {
        this.listener = listener;
    }

    /**
     * initView must run before bindButtonListeners, because that method attaches listeners to
     * exchangeButton and readButton, which initView looks up.
     */
    public RecommendBookViewHolder(ICardRecyclerView recyclerView, View itemView) {
        super(recyclerView.getColumnCount(), itemView);
        this.recyclerView = recyclerView;
        initView();
        bindClickListeners();
        bindButtonListeners();
    }

    private void initView() {
        titleLayout = itemView.findViewById(R.id.recommend_title);
        coverFrontView = itemView.findViewById(R.id.item_image_front);
        coverBackView = itemView.findViewById(R.id.item_image_back);
        titleView = itemView.findViewById(R.id.item_title);
        nameView = itemView.findViewById(R.id.item_name);
        descView = itemView.findViewById(R.id.item_desc);
        exchangeButton = itemView.findViewById(R.id.item_btn_exchange);
        readButton = itemView.findViewById(R.id.item_btn_read);
        resetViews();
    }

    private void bindClickListeners() {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                // The host consumes the tap when dispatchCardEvent returns true. Only when it does
                // not does the holder open the cover page of the current book. The size check
                // stops an index past the end of the list from reaching get.
                if (!recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_CLICK, getAdapterPosition())) {
                  int currentIndex = getCurrentIndex();
                  if (cardData != null && currentIndex < cardData.cardDetail.size()) {
                        RecommendData.RecommendBookDetail bookDetail = cardData.cardDetail.get(currentIndex);
                        openPage(buildCoverParams(bookDetail));
                        CardStatistics.reportCardOpen(cardData);
                    }
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return true;
                }
                // The long press returns true on every path, so it is consumed whether or not the
                // host handled it.
                if (recyclerView.dispatchCardEvent(ICardRecyclerView.CardCommonEvent.FULL_ITEM_LONG_CLICK, getAdapterPosition())) {
                    return true;
                }
                return true;
            }
        });
    }

    private void bindButtonListeners() {
        // “换一本” 按钮事件
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                // The card open is reported after every valid tap, even when showNextBook changes
                // nothing because there is one book or no data.
                showNextBook();
                CardStatistics.reportCardOpen(cardData);
            }
        });
        // “立即阅读” 按钮事件
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                int currentIndex = getCurrentIndex();
                if (cardData != null && currentIndex < cardData.cardDetail.size()) {
                    RecommendData.RecommendBookDetail bookDetail = cardData.cardDetail.get(currentIndex);
                    openPage(buildReadParams(bookDetail));
                    CardStatistics.reportCardOpen(cardData);
                }
            }
        });
    }

    /**
     * Returns 0 when nothing is bound. The callers still stop at their own null check on cardData.
     */
    private int getCurrentIndex() {
        return cardData == null ? 0 : cardData.currentSelectIndex;
    }

    /**
     * Writes to the shared card object, so the chosen book persists when the same data is bound
     * again.
     */
    private void setCurrentIndex(int position) {
        if (cardData != null) {
            cardData.currentSelectIndex = position;
        }
    }

    /**
     * The request is opened with the title layout's context. Any exception from building or
     * running OpenHandler is caught and printed, so a bad request ends the tap without throwing.
     */
    private void openPage(JSONObject jsonObject) {
        FileLogger.verboseWithStack("RecommendBookCard", "openPage " + jsonObject);
        try {
            new OpenHandler(titleLayout.getContext(), jsonObject).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a request of the form {"page":"read","transition":1,"params":{...}}. The params hold
     * the book's id, name, topClass, image URL and source, plus appMarkFirst true and format "2".
     * If a put throws JSONException, the partly filled object is still returned.
     */
    private JSONObject buildReadParams(RecommendData.RecommendBookDetail bookDetail) {
        JSONObject jsonObject = new JSONObject(); // 读取页面json
        try {
            jsonObject.put("page", "read");
            jsonObject.put("transition", 1);
            JSONObject params = new JSONObject(); // page参数
            params.put("appMarkFirst", true);
            params.put("bookId", bookDetail.bookId);
            params.put("bookName", bookDetail.bookName);
            params.put("topClass", bookDetail.topClass);
            params.put("imgUrl", bookDetail.imageUrl);
            params.put("format", "2");
            params.put("bookSource", bookDetail.bookSource);
            jsonObject.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The cover page request carries only the id, name, topClass and source, with no image URL or
     * read flags.
     */
    private JSONObject buildCoverParams(RecommendData.RecommendBookDetail bookDetail) {
        JSONObject jsonObject = new JSONObject(); //书籍详情页面json
        try {
            jsonObject.put("page", "bookCover");
            jsonObject.put("transition", 1);
            JSONObject params = new JSONObject(); //page参数
            params.put("bookId", bookDetail.bookId);
            params.put("bookName", bookDetail.bookName);
            params.put("topClass", bookDetail.topClass);
            params.put("bookSource", bookDetail.bookSource);
            jsonObject.put("params", params);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Runs once in initView and again at the start of every bind, so a recycled holder shows blank
     * text and the default back image before new data arrives.
     */
    private void resetViews() {
        titleLayout.setText("");
        coverFrontView.setImageUrl("");
        coverBackView.setImageResource(R.drawable.img_bookmark_def);
        titleView.setText("");
        nameView.setText("");
        descView.setText("");
        exchangeButton.setText("");
        readButton.setText("");
    }

    /**
     * 每次绑定先重置所有视图，再显示当前选中的书籍
     *
     * @param item view模型，数据源
     */
    @Override
    public void bind(CardItem item) {
        resetViews();
        // The cast assumes the item carries a RecommendDetailCard. A null or empty book list
        // returns with the views left cleared.
        RecommendData.RecommendDetailCard data = (RecommendData.RecommendDetailCard) item.getData();
        if (data == null || data.cardDetail == null || data.cardDetail.isEmpty()) {
            return;
        }
        this.cardData = data;
        // The stored index is used without clamping, so it must already lie within cardDetail.
        int currentIndex = cardData.currentSelectIndex;
        bindBook(data.cardDetail.get(currentIndex), data.btnExchange, data.btnRead);
    }

    /**
     * A single-book list does nothing. Example with 3 books: index 2 becomes 3, which is at least
     * the size 3, so it wraps to 0 and book 0 is drawn.
     */
    private void showNextBook() {
        if (cardData == null || cardData.cardDetail == null || cardData.cardDetail.size() == 1) {
            return;
        }
        setCurrentIndex(getCurrentIndex() + 1);
        if (getCurrentIndex() >= cardData.cardDetail.size()) {
            setCurrentIndex(0);
        }
        bindBook(cardData.cardDetail.get(getCurrentIndex()), cardData.btnExchange, cardData.btnRead);

    }

    /**
     * Empty strings hide their view. The exchange and read labels come from the card, not the
     * book, so they are the same for every book in the list.
     */
    private void bindBook(RecommendData.RecommendBookDetail book, String exchange, String read) {
        coverFrontView.setImageUrl(book.imageUrl);
        setTextOrHide(titleView, book.bookName);
        setTextOrHide(descView, book.recommendText);
        setTextOrHide(nameView, book.authorName);
        setTextOrHide(exchangeButton, exchange);
        setTextOrHide(readButton, read);
        titleLayout.setText(book.recommendTitle);
    }

    /**
     * Sets VISIBLE again when text is present, which undoes a GONE left on a recycled view by
     * earlier data.
     */
    private void setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
