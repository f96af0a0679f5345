/*
 * Shows the bookshelf in card mode: a horizontal RecyclerView of cards under a greeting header,
 * with a blurred background that follows the swipe and a scroll bar beneath. updateCardData builds
 * the card list and hands it to the adapter. The list holds live recommendation cards first, then
 * up to three book cards and one closing card. refreshCards then redraws the adapter, scroll bar
 * and background. Card clicks come back through onItemSelected and are routed by card type to the
 * presenter, while edit mode scales the card of the book whose id is held in the shared BookIdSet.
 * show and hide animate a wrapper view and bracket the page-appear and page-disappear analytics
 * reports.
 */
package com.bravadex.tmreader.business.bookshelf.content.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.ui.common.RoundedDrawable;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.FileIoUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.PreferenceUtils;
import com.bravadex.tmreader.business.bookshelf.BookShelfActionListener;
import com.bravadex.tmreader.business.bookshelf.CardStatistics;
import com.bravadex.tmreader.business.bookshelf.content.card.factory.CardItemFactory;
import com.bravadex.tmreader.business.bookshelf.content.card.recyclerview.BookShelfCardRecyclerView;
import com.bravadex.tmreader.business.bookshelf.content.card.recyclerview.CardRecyclerAdapter;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardDataUtils;
import com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardItem;
import com.bravadex.tmreader.business.bookshelf.content.listener.Marker;
import com.bravadex.tmreader.business.bookshelf.data.BookIdSet;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.BookMarkInfo;
import com.bravadex.tmreader.business.bookshelf.data.bookmark.RecommendData;
import com.bravadex.tmreader.business.bookshelf.data.bookmark2.DailyTipProvider;
import com.bravadex.tmreader.business.bookshelf.view.ViewAnimHelper;
import com.bravadex.tmreader.business.main.MainActivity;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.PortraitManager;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.ui.TripleCrossFadeView;
import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.google.gson.Gson;
import com.melnetro.android.main.R;
import com.ut.mini.UTAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BookShelfCardView extends ConstraintLayout implements com.bravadex.tmreader.business.bookshelf.content.card.type.base.CardContract.CardCallback {
    /**
     * Serves as the log tag, the analytics page name and the event tag for the avatar click.
     */
    private static final String TAG = "CardModeBookShelfView";
    /**
     * Preference key that, once true, stops the function guide from ever showing again; only
     * hideFunctionGuide sets it.
     */
    private static final String SP_FUNCTION_GUIDE = "bookshelf_card_function_guide_has_shown";
    //书签数据列表
    private List<BookMarkInfo> cardDataList = new ArrayList<>();
    //推荐卡片数据
    private RecommendData cardData;
    //提示语配置
    private DailyTipProvider tipsConfig;
    //当前item的索引
    private int currentPosition;
    //是否处于编辑状态
    private boolean editMode;

    private Context mContext;
    private TextView userGreeting;
    private TextView userTips;
    private ImageView userIcon;
    private BookShelfCardRecyclerView recyclerView;
    private CardRecyclerAdapter cardAdapter;
    private CardScrollBar scrollBar;
    /**
     * Receives click, check and edit-mode events; setBookShelfPresenter hands it the bookshelf
     * action listener only if it is already set.
     */
    private CardContract.CardPresenter presenter;
    /**
     * Drives the blurred background: the recycler listener feeds it swipe progress and centered
     * indices, and it is reloaded whenever the card set changes.
     */
    private CardBlurManager cardModeHelper;
    private BookShelfActionListener bookShelfPresenter;
    private View functionGuide;
    /**
     * True from the start of a show or hide animation until that animation's onAnimationEnd runs;
     * callers read it through isAnimating.
     */
    private boolean animating;
    private View animateWrapper;

    /**
     * Accepts only a Marker that also implements CardContract.CardPresenter; any other Marker
     * fails the cast with ClassCastException.
     */
    public void setPresenter(Marker listener) {
        setPresenter((CardContract.CardPresenter) listener);
    }

    public BookShelfCardView(Context context) {
        super(context);
        initView(context);
    }

    public BookShelfCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookShelfCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 位置 position 的卡片被选中
     *
     * @param position
     */
    @Override
    public void onItemSelected(int position) {
        CardItem cardItem = cardAdapter.getCardItem(position);
        // handleCardClick ignores a null card, so a position without a card does nothing.
        handleCardClick(position, cardItem);
    }

    /**
     * Routes by the card types built in fillCardItems. Type 1 holds a BookMarkInfo and opens that
     * book's group by book id. Type 2 is the card that follows the first three books when there
     * are more, and it enters edit mode. Type 0 is the data-less closing card, and it exits edit
     * mode. Any other type, or a missing presenter, does nothing.
     */
    private void handleCardClick(int position, CardItem cardItem) {
        if (cardItem != null && presenter != null) {
            switch (cardItem.getType()) {
                case 1:
                    if (presenter != null && cardItem.getType() == 1) {
                        String data = ((BookMarkInfo) cardItem.getData()).getBookId();
                        presenter.onGroupSelected(data);
                    }
                    break;
                case 2:
                    if (presenter != null) {
                        presenter.onEditModeEnter();
                    }
                    break;
                case 0:
                    if (presenter != null) {
                        presenter.onEditModeExit();
                    }
                    break;
            }
        }
    }

    /**
     * 卡片推荐中的卡片是否可以选择
     *
     * @param position
     * @return false
     */
    @Override
    public boolean isItemSelectable(int position) {
        // Reports the check to the presenter but always answers false, so no card here becomes
        // selectable.
        boolean result = false;
        if (presenter != null) {
            cardAdapter.getCardItem(position);
            presenter.onItemChecked(position);
        }
        return result;
    }

    public void onEditStateChanged(boolean isEdit) {

    }

    public void setPresenter(CardContract.CardPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initView(Context context) {
        // The steps run in dependency order. The adapter must exist before the blur manager is set
        // up, and the tips config must be loaded before refreshUserInfo reads it. The recycler
        // listeners use scrollBar and cardModeHelper, which are only assigned later in this
        // method, before any scroll can be reported.
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.merger_bookshelf_layout_card_mode, this);
        //用来辅助显示 和 退出书架卡片是的动画
        animateWrapper = findViewById(R.id.bookshelf_card_animate_wrapper);
        //初始化中间的卡片数据RecyclerView
        initRecyclerView();
        //初始化卡片背景View
        TripleCrossFadeView blueBgView = (TripleCrossFadeView) findViewById(R.id.bookshelf_blue_bg);
        cardModeHelper = new CardBlurManager();
        // Placed after initRecyclerView because setup needs the adapter created there.
        cardModeHelper.setup(context, blueBgView, cardAdapter);
        //初始化底部的 滚动bar
        scrollBar = (CardScrollBar) findViewById(R.id.bookshelf_scroll_bar);
        //加载本地提示语配置
        loadTipsConfig();
        //初始化用户头像
        userIcon = (ImageView) findViewById(R.id.user_icon);
        userIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入我的 页面
                MainActivity.startWithTab(getContext(), "tag_personal@flutterpage");
                // Records the avatar tap as an analytics event under this view's TAG.
                StatisticsHelper.UTRecordApi.recordEvent(TAG, "card_click_user");
            }
        });
        //显示问候语
        userGreeting = (TextView) findViewById(R.id.user_greeting);
        //显示提示语
        userTips = (TextView) findViewById(R.id.user_tips);
        //更新书架上头像等等
        refreshUserInfo(true);
        functionGuide = findViewById(R.id.function_guide);
        functionGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击功能引导时隐藏
                hideFunctionGuide();
            }
        });
    }

    /**
     * 初始化屏幕中间的recyclerView
     */
    private void initRecyclerView() {
        //初始化中间的recyclerView
        recyclerView = (BookShelfCardRecyclerView) findViewById(R.id.bookshelf_opt_card_mode_recycler_view);
        //创建CardRecyclerAdapter添加到CardModeRecyclerView里面
        cardAdapter = new CardRecyclerAdapter(this, recyclerView);
        recyclerView.setAdapter(cardAdapter);
        recyclerView.setOnItemScrollChangeListener(new BookShelfCardRecyclerView.ItemScrollListener() {
            @Override
            public void onScrollProgress(int prevItemPosition, int curItemPosition, int nextItemPosition, int progress, boolean isNext) {
                LogUtils.debug(TAG, "onItemScrollProgressChange() called with: prevPosition = [" + prevItemPosition + "], currentPosition = [" + curItemPosition + "], nextPosition = [" + nextItemPosition + "], progress = [" + progress + "], isNext = [" + isNext + "]");
                // Passes the drag progress and direction to the blur manager, and keeps
                // currentPosition on the centered card for the idle-state report.
                cardModeHelper.playFlip(isNext, progress);
                BookShelfCardView.this.currentPosition = curItemPosition;
            }

            @Override
            public void onCenterChanged(int prevItemPosition, int curItemPosition, int nextItemPosition){
                LogUtils.debug(TAG, "onItemScrollStop() called with: prevPosition = [" + prevItemPosition + "], currentPosition = [" + curItemPosition + "], nextPosition = [" + nextItemPosition + "]");
                BookShelfCardView.this.currentPosition = curItemPosition;
                // Once a new card settles in the center, the blur manager gets the indices of it
                // and its two neighbours.
                cardModeHelper.updateIndices(prevItemPosition, curItemPosition, nextItemPosition);
            }
        });
        //监听recyclerView 的滚动状态
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int offset = recyclerView.computeHorizontalScrollOffset();
                int extent = recyclerView.computeHorizontalScrollExtent();
                // Maps the offset onto 0 to 100 of the scrollable distance. With a range of 3000
                // and an extent of 1000 there are 2000 px to scroll, so an offset of 500 gives 25.
                // When everything fits (range 0 or less) the percent stays 0, which also avoids a
                // division by zero.
                int range = recyclerView.computeHorizontalScrollRange() - extent;
                int percent = range <= 0 ? 0 : offset * 100 / range;
                //设置底部的滚动百分比
                scrollBar.setPercent(percent);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports a card only when scrolling stops, using the position last set by the
                // item scroll listener, so a fling across several cards reports just the one it
                // lands on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && cardAdapter != null) {
                    CardStatistics.reportCardShow(cardAdapter.getCardItem(currentPosition));
                }
            }
        });

        recyclerView.setDrawingCacheEnabled(true);
        // Keeps two off-screen card views cached so swiping back to a neighbour can reuse them.
        recyclerView.setItemViewCacheSize(2);
    }

    private void showFunctionGuide() {
        // 只显示一次
        if (PreferenceUtils.getBoolean(SP_FUNCTION_GUIDE, false)) {
            return;
        }
        functionGuide.setVisibility(View.VISIBLE);
        // The delayed hide still runs after a tap has already hidden the guide; it only rewrites
        // the same flag and visibility.
        functionGuide.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFunctionGuide();
            }
        }, 15 * 1000);
    }

    private void hideFunctionGuide() {
        PreferenceUtils.setBoolean(SP_FUNCTION_GUIDE, true);
        functionGuide.setVisibility(View.GONE);
    }

    public void refreshUserInfo(boolean force) {
        // Re-reads the account on each call; the greeting uses the display name when it is
        // non-empty and the default string otherwise.
        Account account = AccountManagerHolder.getAccountManager().getAccount();
        loadUserAvatar(account, force);
        userTips.setText(tipsConfig.getDailyTip());
        if (!TextUtils.isEmpty(account.displayName)) {
            userGreeting.setText(getResources().getString(R.string.bookshelf_greeting_name, account.displayName));
        } else {
            userGreeting.setText(getResources().getString(R.string.bookshelf_greeting_default));
        }
    }

    /**
     * 刷新书架右上角的 头像
     *
     * @param account
     * @param forceLoadFromNet
     */
    private void loadUserAvatar(Account account, boolean forceLoadFromNet) {
        // A cached portrait is shown at once; without force that ends the work, while with force a
        // fresh load still starts. portraitUri is preferred and portraitUri2 is the fallback, so
        // an empty portraitUri with a set portraitUri2 loads portraitUri2. With neither, the
        // cached portrait is shown, or the default head icon if that is null.
        Bitmap portrait = PortraitManager.getInstance().getPortrait();
        if (portrait != null) {
            setAvatar(portrait);
            if (!forceLoadFromNet) {
                return;
            }
        }
        final boolean noAvatar = account == null || (TextUtils.isEmpty(account.portraitUri) && TextUtils.isEmpty(account.portraitUri2));
        if (noAvatar) {
            setAvatar(portrait);
            return;
        }
        String portraitUrl = TextUtils.isEmpty(account.portraitUri) ? account.portraitUri2 : account.portraitUri;
        PortraitManager.getInstance().loadPortrait(portraitUrl, new PortraitManager.PortraitCallback() {
            @Override
            public void onPortraitLoaded(Bitmap bitmap) {
                setAvatar(bitmap);
            }
        }, forceLoadFromNet);
    }

    private void setAvatar(Bitmap bitmap) {
        // A null bitmap falls back to the bundled head icon; any other bitmap is drawn as a
        // circle.
        if (bitmap != null) {
            RoundedDrawable bitmapDrawable = new RoundedDrawable(getResources(), bitmap);
            bitmapDrawable.setCircular(true);
            userIcon.setImageDrawable(bitmapDrawable);
        } else {
            userIcon.setImageResource(R.drawable.icon_account_head);
        }
    }

    private void loadTipsConfig() {
        // The asset is parsed once during construction, and tipsConfig then supplies the daily tip
        // to every refreshUserInfo call.
        String json = FileIoUtils.readAssetAsString("preset/bookmark/user_tips.json");
        Gson gson = new Gson();
        tipsConfig = gson.fromJson(json, DailyTipProvider.class);
    }

    /**
     * 更新卡片数据，返回需要定位到的位置，无需定位时返回-1
     *
     * @param bookMarkInfos
     * @param newCardData
     * @return
     */
    public int updateCardData(List<BookMarkInfo> bookMarkInfos, RecommendData newCardData) {
        //跟旧的对比 判断卡片数据是否不同
        final boolean isCardDataDifferent = CardDataUtils.isDifferent(newCardData, cardData);
        //旧的data集合 和 新的data集合 是否相同
        final boolean isBookMarkInfoListChanged = CardDataUtils.isListChanged(bookMarkInfos, cardDataList);
        // Both comparisons above must run before this clear because they compare against the old
        // data. Clearing in place also means callers must not pass cardDataList itself, which is
        // why checkExpiredItems passes a copy.
        cardDataList.clear();
        if (bookMarkInfos != null && bookMarkInfos.size() > 0) {
            //只追加更新读书记录的列表数据，每个book作为一个数据项
            cardDataList.addAll(bookMarkInfos);
        }
        this.cardData = newCardData;
        List<CardItem> items = new ArrayList<>();
        //添加推荐卡片
        addEventCards(cardData, items);
        if (!CollectionUtils.isEmpty(items)) {
            // Only the first recommendation card is reported, and only when at least one is still
            // live.
            CardStatistics.reportCardShow(items.get(0));
        }
        // Recommendation cards come first, so their count is also the position of the first book
        // card.
        int eventCardCount = items.size();
        //添加书籍卡片
        fillCardItems(cardDataList, items);

        //更新 cardAdapter
        cardAdapter.update(items);
        // Example: two live recommendations and five bookmarks give 2 recommendation cards, 3 book
        // cards and one type-2 card. A changed recommendation set returns 0, an unchanged one with
        // changed bookmarks returns 2, and no change returns -1. Changed bookmarks with no books
        // left also return -1.
        int index = -1;
        //推荐卡片有变化时定位到第一个，否则书籍有变化时定位到第一本书
        if (isCardDataDifferent) {
            index = 0;
        } else if (isBookMarkInfoListChanged) {
            if (cardDataList != null && cardDataList.size() > 0) {
                index = eventCardCount;
            }
        }
        //判断需要更新的book记录是否超过3个，如超过，弹出提示
        if (cardDataList != null && cardDataList.size() > 3) {
            // More than three books means some are reachable only through the type-2 card; show
            // applies the same rule when its animation ends.
            showFunctionGuide();
        }
        return index;
    }

    /**
     * 跳转到当前书架的position
     *
     * @param position
     */
    public void scrollToPosition(int position) {
        // Out-of-range positions, including the -1 that updateCardData returns when nothing needs
        // positioning, are ignored.
        if (position >= 0 && position < cardAdapter.getItemCount()) {
            recyclerView.scrollToPosition(position);
        }
    }

    public void setBookShelfPresenter(BookShelfActionListener bookShelfPresenter) {
        this.bookShelfPresenter = bookShelfPresenter;
        // The listener reaches the presenter only if setPresenter ran first; a presenter set
        // afterwards never receives it.
        if (presenter != null) {
            presenter.setActionListener(bookShelfPresenter);
        }
    }

    /**
     * 将data绑定到cardItem中 放进items
     *
     * @param bookMarkInfos
     * @param items
     */
    private void fillCardItems(List<BookMarkInfo> bookMarkInfos, List<CardItem> items) {
        //当前读书list list的size bookMarkInfos
        int bookMarkSize_3 = bookMarkInfos.size();
        // At most three books get their own card, and exactly one closing card always follows.
        // With 0 to 3 books it is a type-0 card with no data; with 4 or more it is a type-2 card
        // carrying the whole list. For example, 5 books give 3 book cards plus one type-2 card.
        int minBookMarkCount = 3;
        // 电子书书籍item的部分
        //取两个数据计算出最小的
        int min = Math.min(bookMarkSize_3, minBookMarkCount);
        //绑定前三个当前读 的对象到 cardItem中
        for (int i = 0; i < min; i++) {
            items.add(new CardItem(bookMarkInfos.get(i), 1));
        }
        //大于3个 显示跟多的按钮进入编辑模式
        if (bookMarkSize_3 <= 3) {
            items.add(new CardItem(null, 0));
        } else {
            items.add(new CardItem(bookMarkInfos, 2));
        }
    }

    /**
     * 本地推荐的卡片数据data
     *
     * @param cardData
     * @param items
     */
    private void addEventCards(RecommendData cardData, List<CardItem> items) {

        if (cardData != null && cardData.recommendList.size() > 0) {
            // Iterates over a copy of recommendList and compares endTime in seconds with the
            // current time in seconds. Null cards, cards that have already ended and cards the
            // factory returns null for are left out.
            List<RecommendData.RecommendCard> copy = new ArrayList<>(cardData.recommendList);
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            for (int i = 0; i < copy.size(); i++) {
                RecommendData.RecommendCard card = copy.get(i);
                if (card != null && (card.endTime > currentTimeSeconds)) { // 只处理结束时间大于当前时间的卡片
                    CardItem item = CardItemFactory.create(card);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
    }

    public void checkExpiredItems() {
        if (cardAdapter == null || cardAdapter.getItemCount() <= 0) {
            return;
        }
        int itemCount = cardAdapter.getItemCount();
        // endTime is in seconds, matching the filter in addEventCards.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        for (int i = 0; i < itemCount; i++) {
            CardItem cardItem = cardAdapter.getCardItem(i);
            if (cardItem != null && cardItem.getData() instanceof RecommendData.RecommendCard) {
                RecommendData.RecommendCard card = (RecommendData.RecommendCard) cardItem.getData();
                if (card.endTime < currentTimeSeconds) {// 过期的
                    // Rebuilding with the same cardData lets addEventCards drop every ended card
                    // in one pass, so the loop stops after the first one it finds.
                    List<BookMarkInfo> copy = new ArrayList<>(cardDataList);
                    updateCardData(copy, cardData);
                    refreshCards();
                    break;//界面刷新不需要后续循环了
                }
            }
        }
    }

    /**
     * 查找数据对象 在 Adapter中的位置
     *
     * @param target
     * @return
     */
    public int findPositionByData(Object target) {
        int resultPosition = -1;
        int itemCount = cardAdapter.getItemCount();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                CardItem cardItem = cardAdapter.getCardItem(i);
                // Matches by reference, not equals, so target must be the very object a card
                // holds.
                if (cardItem != null && cardItem.getData() == target) {
                    resultPosition = i;
                    break;
                }
            }
        }
        return resultPosition;
    }

    public void refreshCards() {
        // checkExpiredItems calls this right after updateCardData. It redraws every card and
        // resizes the scroll bar, calling setMaxCount before setItemCount because only the latter
        // invalidates. It then reloads the blurred background.
        cardAdapter.notifyDataSetChanged();
        scrollBar.setMaxCount(cardAdapter.getItemCount());
        scrollBar.setItemCount(cardAdapter.getItemCount());
        cardModeHelper.loadBlurredCards();
        // Posted so it runs after the data change has been laid out; only then can
        // findViewByPosition return the rebound view, and edit-mode scaling is reapplied without
        // animation.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "run: animateEdit:" + isEditMode());
                if (isEditMode()) {
                    int editPosition = getCardModeEditPosition();
                    animateEdit2(isEditMode(), editPosition, false);
                }
            }
        });
    }

    public void show(AnimatorListenerAdapter listener) {
        animating = true;
        ViewAnimHelper.startAnimator(mContext, animateWrapper, R.animator.bookshelf_card_show, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Visibility, the page-appear report and the pruning of expired recommendation
                // cards all happen when the show animation starts, before the caller's start
                // callback.
                setVisibility(View.VISIBLE);
                reportPageAppear();
                checkExpiredItems();
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                //判断需要更新的book记录是否超过3个，如超过，弹出提示
                if (cardDataList != null && cardDataList.size() > 3) {
                    // The guide can appear only after the show animation has finished and the
                    // caller's end callback has run.
                    showFunctionGuide();
                }
                animating = false;
            }
        });
    }

    public void hide(AnimatorListenerAdapter listener) {
        animating = true;
        ViewAnimHelper.startAnimator(mContext, animateWrapper, R.animator.bookshelf_card_gone, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
                animating = false;
                // The view becomes GONE and the page is reported as gone only after the hide
                // animation ends and the caller's end callback has run.
                setVisibility(View.GONE);
                reportPageDisappear();

            }
        });
    }

    public boolean isAnimating() {
        return animating;
    }

   //设置成编辑模式
    public void setEditMode(boolean isEditMode, boolean isAnim) {
        // If no card matches a book id in BookIdSet, this returns without changing editMode.
        int editPos = getCardModeEditPosition();
        //当前的书籍列表中不包含这个位置上的数据。
        if (editPos < 0 || editPos >= cardAdapter.getItemCount()) {
            return;
        }
        //更新编辑模式
        setIsEditMode(isEditMode);
        //执行item 进入或者退出编辑状态 的动画效果
        animateEdit2(isEditMode, editPos, isAnim);
    }

    /**
     * 获取选中书籍在卡片列表中的位置，找不到时返回-1
     *
     * @return
     */
    private int getCardModeEditPosition() {
        Set<String> ids = BookIdSet.getInstance().getIds();
        //没有选中的书籍
        if (ids.isEmpty()) {
            return -1;
        }
        int cardModeEditIndex = -1;
        // Takes the first id the set's iterator yields, so with several ids the set's iteration
        // order decides which card is used. Only cards whose data is a BookMarkInfo can match, so
        // the type-2 card holding the whole list never does.
        String targetBookId = ids.iterator().next();
        final int cardCount = cardAdapter.getItemCount();
        for (int i = 0; i < cardCount; i++) {
            CardItem item = cardAdapter.getCardItem(i);
            if (item == null) {
                continue;
            }
            if (item.getData() instanceof BookMarkInfo) {
                BookMarkInfo bookMarkInfo = (BookMarkInfo) item.getData();
                if (TextUtils.equals(bookMarkInfo.getBookId(), targetBookId)) {
                    cardModeEditIndex = i;
                    break;
                }
            }
        }
        return cardModeEditIndex;
    }

    /**
     * 进入或者退出编辑状态 的动画效果
     *
     * @param isEdit
     * @param index
     * @param isAnim
     */
    private void animateEdit2(boolean isEdit, int index, boolean isAnim) {
        CardItem cardItem = cardAdapter.getCardItem(index);
        // Only a type-1 card changes BookIdSet: entering edit mode adds its book id and leaving
        // edit mode removes it.
        if(cardItem!=null&&cardItem.getType()==1){
            BookMarkInfo bookMarkInfo = (BookMarkInfo) cardItem.getData();
            if (bookMarkInfo != null) {
                if (isEdit) {
                    BookIdSet.getInstance().add(bookMarkInfo.getBookId());
                } else {
                    BookIdSet.getInstance().remove(bookMarkInfo.getBookId());
                }
            }
        }


        //根据位置获取item view
        final View view = recyclerView.getLayoutManager().findViewByPosition(index);
        //编辑状态下缩小
        float endValue = isEdit ? 0.9f : 1f;
        LogUtils.debug(TAG, "animateEdit() called with: isEdit = [" + isEdit + "], position = [" + index + "]");
        LogUtils.debug(TAG, "viewByPosition:" + view);
        LogUtils.debug(TAG, "animateEdit: endValue:" + endValue);
        // A card with no laid-out view is left unscaled here; while edit mode stays on,
        // refreshCards calls this again after the next rebind.
        if (view == null) {
            return;
        }

        if (isAnim) {
            // A scale of 0.9 shrinks the card in edit mode and 1 restores it; the duration comes
            // from a shared integer resource.
            ViewPropertyObjectAnimator.animate(view).scales(endValue).setDuration(getResources().getInteger(R.integer.bookshelf_animation_duration)).start();
        } else {
            view.setScaleX(endValue);
            view.setScaleY(endValue);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setIsEditMode(boolean isEditMode) {
        this.editMode = isEditMode;
    }

    //当position的这个卡片被移除之后
    public void onItemRemoved(int position){
        //更新 分页点及分页滚动条
        LogUtils.debug(TAG, "notifyItemRemoved: position:" + position);
        LogUtils.debug(TAG, "notifyItemRemoved: mCardModeRecyclerAdapter.getItemCount():" + cardAdapter.getItemCount());
        // RecyclerView expects the adapter's data to have dropped the item before
        // notifyItemRemoved, so callers remove it first.
        cardAdapter.notifyItemRemoved(position);
        LogUtils.debug(TAG, "notifyItemRemoved: mCardModeRecyclerAdapter.getItemCount():" + cardAdapter.getItemCount());
        // Keeps the scroll bar's track and thumb sized to the new card count, with max before
        // count as in refreshCards.
        scrollBar.setMaxCount(cardAdapter.getItemCount());
        scrollBar.setItemCount(cardAdapter.getItemCount());
        //更新 模糊背景
        cardModeHelper.loadBlurredCards();
    }

    public void onItemMoved(int position) {
        if (position < 0 || position >= cardAdapter.getItemCount()) {
            return;
        }
        // Rebinds the cards from position onward so those after a move show their new contents.
        cardAdapter.notifyItemRangeChanged(position,cardAdapter.getItemCount());
    }
    public void reportPageAppear() {
        LogUtils.debug("UTRecordApi", "onResumeUT: " + TAG + " ");
        // Passes this view as the page object; reportPageDisappear passes the same object to close
        // the page.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this, TAG);
    }

    public void reportPageDisappear() {
        LogUtils.debug("UTRecordApi", "onPauseUT: " + TAG);
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }
}
