/*
 * Builds a share dialog with an optional header describing the books being shared and a row of
 * platform buttons, then reports which platform was tapped. Callers set books, night mode,
 * listener and platforms before the dialog is first shown, because onCreate reads them once to
 * build the views. The number of books sets both window placement and header layout. A tap goes
 * from itemClickListener through the view tag to onShareItemSelected, which checks that the target
 * app is installed before notifying the listener and deciding whether to close.
 */
package com.bravadex.android.service.share.board;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravadex.android.service.PlatformConfig.PLATFORM;
import com.bravadex.android.service.R;
import com.bravadex.android.service.share.ShareBookInfo;
import com.bravadex.android.service.share.ShareUtils;
import com.bravadex.android.service.utils.AppInstallUtils;
import com.bravadex.android.service.weixin.WeixinUtils;
import com.bravadex.android.utils.CollectionUtils;
import com.bravadex.android.utils.DensityUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */
public class ShareBoardDialog extends Dialog {

    /**
     * These descriptors are static, so every dialog instance shares the same objects; each pairs a
     * PLATFORM with its label and separate day and night icons.
     */
    private static ShareItem wechatItem = new ShareItem(PLATFORM.WEIXIN,
            R.string.umeng_socialize_text_weixin_key, R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wechat_night);
    private static ShareItem wechatCircleItem = new ShareItem(PLATFORM.WEIXIN_CIRCLE,
            R.string.umeng_socialize_text_weixin_circle_key, R.drawable.umeng_socialize_wxcircle,
            R.drawable.umeng_socialize_wxcircle_night);
    private static ShareItem sinaItem = new ShareItem(PLATFORM.SINA,
            R.string.umeng_socialize_text_sina_key, R.drawable.umeng_socialize_sina,
            R.drawable.umeng_socialize_sina_night);
    private static ShareItem qqItem = new ShareItem(PLATFORM.QQ,
            R.string.umeng_socialize_text_qq_key, R.drawable.umeng_socialize_qq,
            R.drawable.umeng_socialize_qq_night);
    private static ShareItem qzoneItem = new ShareItem(PLATFORM.QZONE,
            R.string.umeng_socialize_text_qq_zone_key, R.drawable.umeng_socialize_qzone,
            R.drawable.umeng_socialize_qzone_night);
    private static ShareItem systemItem = new ShareItem(PLATFORM.SYSTEM,
            R.string.umeng_socialize_text_more, R.drawable.umeng_socialize_more,
            R.drawable.umeng_socialize_more_night);
    /**
     * Buttons to render, in display order; filled only by setPlatforms and read once by
     * bindShareItems during onCreate, so it must be filled before the dialog is first shown.
     */
    private List<ShareItem> shareItems = new ArrayList<>();

    private OnPlatformSelectedListener listener;

    /**
     * Chooses the night variant of every background, text color, icon and cover shade; it is only
     * read while the views are built, so changing it after onCreate does not restyle a dialog
     * already shown.
     */
    private boolean nightMode;
    private int backgroundResource;

    /**
     * Null or empty means no book header; otherwise the count chooses the header layout and the
     * title text.
     */
    private List<ShareBookInfo> books;

    /**
     * One listener is shared by all platform buttons; the tapped view's tag, set in bindShareItem,
     * carries its ShareItem, and a view without such a tag is ignored.
     */
    private SafeClickListener itemClickListener = new SafeClickListener() {
        @Override
        public void onValidClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ShareItem) {
                onShareItemSelected(((ShareItem) tag).platform);
            }
        }
    };

    public ShareBoardDialog(Context context) {
        super(context, R.style.umeng_socialize_shareboard);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setBackgroundResource(int backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public void setBooks(List<ShareBookInfo> books) {
        this.books = books;
    }

    public void setListener(OnPlatformSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_socialize_shareboard_page);
        // The window is stretched to full width; with no books the sheet docks at the bottom,
        // otherwise it is centered vertically.
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (CollectionUtils.isEmpty(books)) {
            params.gravity = Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        window.setAttributes(params);
        window.setWindowAnimations(R.style.umeng_socialize_shareboard_animation);

        // Views are bound only after setContentView, since initView looks them up by id.
        initView();
    }

    private void initView() {
        View rootView = findViewById(R.id.root_view);
        // Without books the root view loses its left and right margins so the bottom sheet spans
        // edge to edge; this applies only when its layout params support margins.
        if (CollectionUtils.isEmpty(books)) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.leftMargin = 0;
                marginLayoutParams.rightMargin = 0;
            }
        }

        rootView.setBackgroundResource(nightMode ?
                R.drawable.umeng_socialize_bg_night : R.drawable.umeng_socialize_bg_day);
        // The header is bound first, then the share buttons are appended to share_buttons_view.
        bindHeader();
        bindShareItems();
    }

    private void bindHeader() {
        TextView textView = findViewById(R.id.title);
        ImageView closeBtn = findViewById(R.id.dialog_close);
        View divider1 = findViewById(R.id.divider_1);
        View divider2 = findViewById(R.id.divider_2);
        ViewGroup bookInfoLayout = findViewById(R.id.book_info_layout);
        View mBookShadow = findViewById(R.id.multi_book_shadow);
        // The multi-book shadow is hidden for every book count.
        mBookShadow.setVisibility(View.GONE);
        // 不设置书籍信息，不显示分享内容
        if (books == null || books.size() == 0) {
            textView.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            bookInfoLayout.setVisibility(View.GONE);
            // Returning here also skips wiring the close button, so it never gets a click listener
            // when there are no books.
            return;
        }
        textView.setTextColor(ContextCompat.getColor(getContext(), nightMode ?
                R.color.umeng_socialize_title_color_night : R.color.umeng_socialize_title_color_day
        ));
        divider1.setBackgroundResource(nightMode ?
                R.color.umeng_socialize_divider_night : R.color.umeng_socialize_divider_day);
        divider2.setBackgroundResource(nightMode ?
                R.color.umeng_socialize_divider_night : R.color.umeng_socialize_divider_day);
        closeBtn.setImageDrawable(DrawableUtils.createDefaultDrawable(
                nightMode ? R.drawable.umeng_socialize_close_night : R.drawable.umeng_socialize_close_day
        ));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a cancel listener on the dialog also fires before
                // it closes.
                cancel();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // 设置标题，如果是多本书，显示书籍数量
        if (books.size() == 1) {
            textView.setText(getContext().getString(R.string.umeng_socialize_share_title));
        } else {
            textView.setText(getContext().getString(
                    R.string.umeng_socialize_share_title_with_count, books.size()));
        }
        // 设置书籍信息
        if (books.size() == 1) {
            View view = inflater.inflate(R.layout.umeng_socialize_book_item_single,
                    bookInfoLayout, false);
            bookInfoLayout.addView(view);
            bindBookItem(getContext(), nightMode, view, books.get(0));
        } else if (books.size() == 2) {
            for (int i = 0; i < books.size(); i++) {
                View item = inflater.inflate(R.layout.umeng_socialize_book_item_multi,
                        bookInfoLayout, false);
                bookInfoLayout.addView(item);
                bindBookItem(getContext(), nightMode, item, books.get(i));
            }
        } else {
            View view = BookListFactory.createBookList(getContext(), nightMode, books);
            // The list height is fixed at half the screen height, so a 1920 px screen gives a 960
            // px list that scrolls rather than letting the dialog grow with the book count.
            int height = DensityUtils.getScreenHeight(getContext()) / 2;
            bookInfoLayout.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Fills one book row and is also called by BookListAdapter for recycled list rows, so it sets
     * every text, color and image each time instead of relying on what the row held before.
     */
    private static void bindBookItem(
            final Context context, boolean nightMode, View view, final ShareBookInfo bookInfo) {
        final BookCoverView2 coverView = view.findViewById(R.id.book_cover_image);
        TextView name = view.findViewById(R.id.book_name);
        TextView author = view.findViewById(R.id.book_author);

        // Network covers go through ShareUtils.loadCoverBitmap with two callbacks: the first loads
        // the bitmap again with no callbacks and sets it on the same cover view, the second puts
        // the default background image back.
        if (bookInfo.isCoverFromNet()) {
            coverView.setDefaultImage(R.drawable.miaodu_cover_bg);
            coverView.setImageBitmap(
                    ShareUtils.loadCoverBitmap(bookInfo.getCoverUrl(), new Runnable() {
                        @Override
                        public void run() {
                            coverView.setImageBitmap(
                                    ShareUtils.loadCoverBitmap(bookInfo.getCoverUrl(), null, null));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            coverView.setImageResource(R.drawable.miaodu_cover_bg);
                        }
                    }));
        } else {
            // Other covers use the cover view's own URL loading, with the bookmark image as its
            // default.
            coverView.setDefaultImage(R.drawable.img_bookmark_def);
            coverView.setImageUrl(ParseUtils.firstNotEmpty(bookInfo.getCoverUrl(), ""));
        }
        name.setText(ParseUtils.firstNotEmpty(bookInfo.getName(), ""));
        author.setText(ParseUtils.firstNotEmpty(bookInfo.getAuthor(), ""));
        name.setTextColor(ContextCompat.getColor(context,
                nightMode ? R.color.umeng_socialize_title_color_night : R.color.umeng_socialize_title_color_day
        ));
        author.setTextColor(ContextCompat.getColor(context,
                nightMode ? R.color.umeng_socialize_book_author_color_night : R.color.umeng_socialize_book_author_color_day
        ));

        // At night the cover is tinted with the dark shade color; by day the filter color is
        // transparent.
        coverView.setColorFilter(ContextCompat.getColor(context,
                nightMode ? R.color.umeng_socialize_shade_color_dark : android.R.color.transparent
        ));
        coverView.setNightMode(nightMode);
    }

    private void bindShareItems() {
        LinearLayout buttonsLayout = findViewById(R.id.share_buttons_view);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // One button per entry in shareItems, in list order; an empty list leaves the button row
        // empty.
        for (ShareItem item : shareItems) {
            View itemView = inflater.inflate(R.layout.umeng_socialize_shareboard_item, buttonsLayout, false);
            bindShareItem(itemView, item);
            buttonsLayout.addView(itemView);
        }
    }

    private void bindShareItem(View view, ShareItem shareItem) {
        // The tag links the view back to its ShareItem for itemClickListener.
        view.setTag(shareItem);
        view.setOnClickListener(itemClickListener);

        ImageView iconView = view.findViewById(R.id.share_icon);
        TextView modeView = view.findViewById(R.id.share_mode);

        iconView.setImageDrawable(DrawableUtils.createDefaultDrawable(
                nightMode ? shareItem.nightIconRes : shareItem.iconRes
        ));
        int colorResource = nightMode ?
                R.color.umeng_socialize_text_color_night_selector :
                R.color.umeng_socialize_text_color_day_selector;
        // A color state list, so the label color can follow the button's view state rather than
        // being a single color.
        modeView.setTextColor(ContextCompat.getColorStateList(getContext(), colorResource));
        modeView.setText(shareItem.titleRes);
    }

    /**
     * Only the two WEIXIN and the two QQ platforms get an install check; a missing app shows a
     * toast and keeps the dialog open.
     */
    private void onShareItemSelected(PLATFORM platform) {
        boolean dismiss = true;
        if ((platform == PLATFORM.WEIXIN || platform == PLATFORM.WEIXIN_CIRCLE)
                && !WeixinUtils.isWeixinReady(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.umeng_socialize_text_weixin_no_install),
                    Toast.LENGTH_SHORT).show();
            dismiss = false;
        }

        if ((platform == PLATFORM.QQ || platform == PLATFORM.QZONE)
                && !AppInstallUtils.isQqInstalled(getContext())) {
            Toast.makeText(getContext(), getContext().getString(R.string.umeng_socialize_text_qq_no_install),
                    Toast.LENGTH_SHORT).show();
            dismiss = false;
        }

        // The listener is called even after a failed install check, with dismiss false, and always
        // before the dialog closes itself.
        if(listener != null) {
            listener.onPlatformSelected(platform, dismiss);
        }
        if (dismiss) {
            dismiss();
        }
    }

    /**
     * Appends buttons in the order given and never clears earlier entries, so calling it twice or
     * passing a platform twice gives repeated buttons; it must run before the dialog is first
     * shown.
     */
    public void setPlatforms(List<PLATFORM> platforms) {
        // Null or empty input selects five default buttons; qzoneItem is not among them.
        if (platforms == null || platforms.isEmpty()) {
            // 默认展示微信，朋友圈，新浪，QQ，更多
            shareItems.add(wechatItem);
            shareItems.add(wechatCircleItem);
            shareItems.add(sinaItem);
            shareItems.add(qqItem);
            shareItems.add(systemItem);
            return;
        }

        for (PLATFORM platform : platforms) {
            // Any PLATFORM value without a case here adds no button.
            switch (platform) {
                case WEIXIN:
                    shareItems.add(wechatItem);
                    break;
                case WEIXIN_CIRCLE:
                    shareItems.add(wechatCircleItem);
                    break;
                case SINA:
                    shareItems.add(sinaItem);
                    break;
                case QQ:
                    shareItems.add(qqItem);
                    break;
                case QZONE:
                    shareItems.add(qzoneItem);
                    break;
                case SYSTEM:
                    shareItems.add(systemItem);
                    break;
            }
        }
    }

    /**
     * Fields are set only by the constructor; platform is read by the click handler and the
     * resource ids by bindShareItem.
     */
    private static class ShareItem {
        PLATFORM platform;
        private int titleRes;
        private int iconRes;
        private int nightIconRes;

        ShareItem(PLATFORM platform, int titleRes, int iconRes, int nightIconRes) {
            this.platform = platform;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.nightIconRes = nightIconRes;
        }
    }

    private static class BookListFactory {
        /**
         * Builds a ListView with no dividers, no scrollbar and a transparent selector, so a tapped
         * row draws no highlight.
         */
        public static View createBookList(Context context, boolean nightMode, List<ShareBookInfo> books) {
            ListView listView = new ListView(context);
            listView.setDividerHeight(0);
            listView.setVerticalScrollBarEnabled(false);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setAdapter(new BookListAdapter(context, nightMode, books));
            return listView;
        }

        private static class BookListAdapter extends BaseAdapter {

            private final Context context;
            private final boolean nightMode;
            private final List<ShareBookInfo> books;

            public BookListAdapter(Context context, boolean nightMode, List<ShareBookInfo> books) {
                this.context = context;
                this.nightMode = nightMode;
                this.books = books;
            }

            @Override
            public int getCount() {
                // A null list yields zero rows instead of failing.
                return books != null ? books.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when given, since bindBookItem overwrites all of its
                // content.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.umeng_socialize_book_item_multi, parent, false);
                }
                ShareBookInfo book = books.get(position);
                ShareBoardDialog.bindBookItem(context, nightMode, convertView, book);
                return convertView;
            }
        }
    }

    /**
     * Implemented by the caller; dismiss is false when the target app was missing and the dialog
     * stays open, true when the dialog closes right after the callback.
     */
    public interface OnPlatformSelectedListener {
        /**
         * 平台被选中
         * @param platform 平台
         * @param dismiss 是否消失
         */
        void onPlatformSelected(PLATFORM platform, boolean dismiss);
    }
}
