/*
 * Shows a titled row with a horizontal strip of choices, either text or image resources, where one
 * index is marked selected. onBindView binds the title and hands a StateAdapter to an
 * AdapterLinearLayout. A click on a different choice stores the new index, redraws the strip and
 * reports the index through notifyIndexChanged. Colours come from an explicit ThemePalette or,
 * when none is set, from the default day or night theme picked by nightMode.
 */
package com.bravadex.tmreader.common.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.ui.common.AdapterLinearLayout;
import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.main.R;

public class CheckedPreference extends Preference {
    private ThemePalette theme;
    private boolean nightMode = false;

    @Override
    public Preference setTitle(String title) {
        // Stores the title in this class's own field, which onBindView writes into item_title of
        // the custom layout; the base class title field is not touched.
        return setItemTitle(title);
    }

    /**
     * Caches the one child view found on inflate, so a recycled convertView skips the lookup.
     */
    private class ViewHolder {
        private View view;
    }

    private class ImageStateAdapter extends StateAdapter {

        private ImageStateAdapter(int[] ids) {
            super(ids);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout
                        .view_multi_state_image_item, parent, false);
                ViewHolder svh = new ViewHolder();
                svh.view = convertView.findViewById(R.id.image);
                convertView.setTag(svh);
            }

            ViewHolder svh = (ViewHolder) convertView.getTag();
            final View view = svh.view;
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // The selected state must be set before applyStateStyle, which reads isSelected to
            // pick the background tint and relies on it for the ColorStateList that colours the
            // icon.
            image.setSelected(selectedIndex == position);
            image.setImageResource(getId(position));

            applyStateStyle(image);

            return convertView;
        }
    }

    private class TextStateAdapter extends StateAdapter {

        private TextStateAdapter(int[] ids) {
            super(ids);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout
                        .view_multi_state_text_item, parent, false);
                ViewHolder svh = new ViewHolder();
                svh.view = convertView.findViewById(R.id.text);
                convertView.setTag(svh);
            }

            ViewHolder svh = (ViewHolder) convertView.getTag();
            TextView textView = (TextView) svh.view;
            textView.setSelected(selectedIndex == position);
            // setText(int) resolves the id as a string resource, so setTextStates expects string
            // resource ids.
            textView.setText(getId(position));

            applyStateStyle(textView);

            return convertView;
        }
    }


    private String mTitle;
    /**
     * Index into the choice list; a value outside 0..count-1 leaves every choice unselected.
     */
    private int selectedIndex;
    private Context mContext;
    private StateAdapter stateAdapter;

    public CheckedPreference(Context context, String key) {
        super(context, key);
        // The base class inflates this row layout into its custom container, and PreferenceAdapter
        // gives this class its own view type.
        setLayoutResId(R.layout.view_setting_checked_itemview);
        mContext = context;
    }

    public CheckedPreference setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public CheckedPreference setTheme(ThemePalette theme) {
        this.theme = theme;
        return this;
    }

    public CheckedPreference setItemTitle(String title) {
        mTitle = title;
        return this;
    }

    public CheckedPreference setTitleRes(int resId) {
        // Resolved once into a String with the constructor's context.
        mTitle = mContext.getString(resId);
        return this;
    }

    /**
     * Only stores the index; the strip shows it on the next bind.
     */
    public CheckedPreference setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    /**
     * Each setTextStates or setImageStates call replaces the adapter, so the last call decides the
     * kind of choices; ids must not be null because getCount reads its length.
     */
    public CheckedPreference setTextStates(int... ids) {
        stateAdapter = new TextStateAdapter(ids);
        return this;
    }

    public CheckedPreference setImageStates(int[] ids) {
        stateAdapter = new ImageStateAdapter(ids);
        return this;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        if (theme != null) {
            // getTintColor is used as a resource id here, the same value that applyStateStyle
            // resolves with ContextCompat.getColor.
            view.setBackgroundResource(theme.getTintColor());
        }

        TextView titleView = (TextView) view.findViewById(R.id.item_title);
        titleView.setTextColor(nightMode ? ContextCompat.getColor(mContext, R.color.reader_textcolor_n_night) :
                ContextCompat.getColor(mContext, R.color.reader_textcolor_n_day));
        titleView.setText(mTitle);

        // Without states, only the title is bound.
        if (null == stateAdapter) {
            return;
        }

        AdapterLinearLayout itemLayout = (AdapterLinearLayout) view.findViewById(R.id.item_layout);
        itemLayout.setSpace(20);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setAdapter(stateAdapter);
        itemLayout.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout parent, View view, int position) {
                // Tapping the choice that is already selected is ignored, so the index listener
                // fires only on a real change.
                if (position == selectedIndex) {
                    return;
                }

                selectedIndex = position;
                // Requests a redraw of the strip so the old and new choice swap their selected
                // look, then reports the new index.
                stateAdapter.notifyDataSetChanged();

                notifyIndexChanged(selectedIndex);
            }
        });
    }

    /**
     * Styles one choice. The shared button background is reapplied on every bind and tinted with
     * the title colour when selected or the border colour otherwise. The text colour or image tint
     * comes from a two-entry ColorStateList. The selected spec must come first because the first
     * matching entry wins and the empty spec matches every state. With that order, a selected view
     * gets the tint colour and any other view gets the sub text colour.
     */
    private void applyStateStyle(View view) {
        view.setBackgroundResource(R.drawable.reader_setting_checkable_button_bg);

        ThemePalette theme = resolveTheme();

        if (view.isSelected()) {
            TintUtils.setBackgroundTintListRes(view, theme.getTitleColor());
        } else {
            TintUtils.setBackgroundTintListRes(view, theme.getBorderColor());
        }

        int selectedColor = ContextCompat.getColor(mContext, theme.getTintColor());
        int normalColor = ContextCompat.getColor(mContext, theme.getSubTextColor());

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{},
        };
        int[] colors = new int[]{
                selectedColor,
                normalColor
        };
        ColorStateList csl = new ColorStateList(states, colors);

        if (view instanceof TextView) {
            ((TextView)view).setTextColor(csl);
        } else if (view instanceof ImageView) {
            TintUtils.setImageTint((ImageView) view, csl);
        }
    }

    /**
     * An explicit theme wins; otherwise the default provider's night or day theme is chosen from
     * nightMode.
     */
    private ThemePalette resolveTheme() {
        ThemePalette theme = this.theme;
        if (theme == null) {
            theme = nightMode ? ThemeManager.DEFAULT_THEME_PROVIDER.getNightTheme()
                    : ThemeManager.DEFAULT_THEME_PROVIDER.getDayTheme();
        }
        return theme;
    }

    /**
     * Wraps the resource id array; getItem returns the id boxed as an Integer, and getItemId is
     * just the position.
     */
    private abstract class StateAdapter extends BaseAdapter {

        private int[] ids;

        private StateAdapter(int[] ids) {
            this.ids = ids;
        }

        @Override
        public int getCount() {
            return ids.length;
        }

        @Override
        public Object getItem(int position) {
            return ids[position];
        }

        protected int getId(int position) {
            return ids[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
