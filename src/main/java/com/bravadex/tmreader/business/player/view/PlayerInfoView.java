/*
 * Shows a catalog entry in a card: cover image, name, description, a row of tags, a list of
 * chapters and a close button. The other two constructors lead to the three-argument one, which
 * inflates the layout into this view and caches its children, so every later method relies on
 * those ids existing. setData first applies fixed colors, drawables and sizes, then fills in the
 * content, rebuilding the tag and chapter containers on each call. Click handling for the close
 * button is supplied from outside through setNegativeOnClickListener.
 */
package com.bravadex.tmreader.business.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.LoadCallback;
import com.bravadex.android.core.imageloader.api.NetImageView;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.business.player.PlayerConstants;
import com.bravadex.tmreader.business.player.catalog.model.CatalogInfo;
import com.bravadex.tmreader.business.player.utils.LayoutDimens;
import com.melnetro.android.main.R;

import java.util.List;

public class PlayerInfoView extends RelativeLayout {
    private View.OnClickListener negativeClickListener;
    private LinearLayout tipsContainer;
    private LinearLayout worksContainer;
    private TextView titleView;
    private TextView descView;
    private NetImageView iconView;
    private ImageView closeView;
    private MaxHeightScrollView scrollView;
    private View topShadowView;
    private View bottomShadowView;

    public PlayerInfoView(Context context) {
        this(context, null);
    }

    public PlayerInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root puts the layout's views directly under this RelativeLayout,
        // so the findViewById calls below find them. If a view under one of these ids has a
        // different type, its cast throws ClassCastException.
        LayoutInflater.from(context).inflate(R.layout.md_view_audio_player_declaimer, this);
        iconView = (NetImageView) findViewById(R.id.declaimer_icon);
        titleView = (TextView) findViewById(R.id.declaimer_name);
        descView = (TextView) findViewById(R.id.declaimer_desc);
        closeView = (ImageView) findViewById(R.id.close_view);
        tipsContainer = (LinearLayout) findViewById(R.id.declaimer_tips_container);
        worksContainer = (LinearLayout) findViewById(R.id.declaimer_works_container);
        scrollView = (MaxHeightScrollView) findViewById(R.id.declaimer_scrollview);
        topShadowView = findViewById(R.id.scroll_top_shadow);
        bottomShadowView = findViewById(R.id.scroll_bottom_shadow);
    }

    public void setData(CatalogInfo catalogInfo) {
        // Styling runs before the null check, so setData(null) still applies the day colors, max
        // height and margin but leaves the earlier text, image and child views as they were.
        titleView.setTextColor(getResources().getColor(R.color.h1));
        descView.setTextColor(getResources().getColor(R.color.h3));
        iconView.setAlpha(PlayerConstants.opaqueAlpha);
        findViewById(R.id.declaimer_card_container).setBackgroundColor(getResources().getColor(R.color.h5));
        scrollView.setMaxHeight(LayoutDimens.getPanelHeight());
        LayoutParams layoutParams = (LayoutParams) closeView.getLayoutParams();
        layoutParams.topMargin = LayoutDimens.getTopMargin();
        closeView.setImageResource(R.drawable.icon_dialog_close_2_day);
        topShadowView.setBackgroundResource(R.drawable.bg_scroll_shadow_top_day);
        bottomShadowView.setBackgroundResource(R.drawable.bg_scroll_shadow_bottom_day);

        if (catalogInfo == null) {
            return;
        }
        iconView.setDefaultImage(R.drawable.declaimer_default_image);
        iconView.load(catalogInfo.cover, new LoadCallback() {
            @Override
            public void onComplete(Object data, LoadResult result) {
                // A null result counts as a failure. In either case the default drawable is set
                // again explicitly instead of relying only on setDefaultImage.
                if (result == null || !result.success) {
                    iconView.setImageResource(R.drawable.declaimer_default_image);
                }
            }
        });
        titleView.setText(catalogInfo.name);
        descView.setText(catalogInfo.description);
        titleView.setTypeface(ReaderFontLoader.getSongtiTypeface());
        // Null tags count as zero, and with no tags the container is hidden. Each call replaces the
        // previous children with one view per tag.
        int tipTagSize = 0;
        List<String> tags = catalogInfo.tags;
        if (tags != null) {
            tipTagSize = tags.size();
        }
        tipsContainer.removeAllViews();
        for (int i = 0; i < tipTagSize; i++) {
            addTip(tags.get(i));
        }
        tipsContainer.setVisibility(tipTagSize > 0 ? VISIBLE : GONE);

        // Chapters follow the same rule as tags: null counts as zero items, old children are
        // removed first, and an empty list hides the container.
        int worksSize = 0;
        if (catalogInfo.chapters != null) {
            worksSize = catalogInfo.chapters.size();
        }
        worksContainer.removeAllViews();
        for (int i = 0; i < worksSize; i++) {
            addWork(catalogInfo.chapters.get(i));
        }
        worksContainer.setVisibility(worksSize > 0 ? VISIBLE : GONE);
    }

    public void setNegativeOnClickListener(View.OnClickListener listener) {
        // Keeps a reference as well as attaching it. Calling again replaces the earlier listener,
        // and passing null clears it.
        negativeClickListener = listener;
        closeView.setOnClickListener(negativeClickListener);
    }

    private void addTip(String text) {
        // Inflating with a null parent drops the root layout_ attributes of the tip layout, so
        // addView gives it the container's default LinearLayout params. The root must be a
        // TextViewDrawable or the cast throws.
        TextViewDrawable tipView = (TextViewDrawable) LayoutInflater.from(getContext()).inflate(R.layout.md_view_player_declaimer_tips, null);
        tipView.setText(text);
        tipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_black_square_day, 0, 0, 0);
        tipsContainer.addView(tipView);
        tipView.setTextColor(getResources().getColor(R.color.h1));
    }

    private void addWork(CatalogInfo.CatalogChapter work) {
        // Also inflated without a parent, so each row takes worksContainer's default params. Its
        // colors are the reverse of the header's, with the title in h3 and the description in h1.
        View workView = LayoutInflater.from(getContext()).inflate(R.layout.md_view_player_declaimer_work, null);
        TextView titleView = (TextView) workView.findViewById(R.id.declaimer_work_item_title);
        TextView descView = (TextView) workView.findViewById(R.id.declaimer_work_item_desc);
        titleView.setText(work.name);
        descView.setText(work.detailText);
        titleView.setTextColor(getResources().getColor(R.color.h3));
        descView.setTextColor(getResources().getColor(R.color.h1));
        worksContainer.addView(workView);
    }
}
