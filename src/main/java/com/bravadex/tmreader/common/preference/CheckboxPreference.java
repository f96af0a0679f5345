/*
 * A preference row with a toggle box whose checked state is shown by tinting the box and sliding
 * its image left or right. State lives in three fields: checked, nightMode and an optional theme
 * palette. When no palette is set, a default day or night palette is chosen by nightMode. Clicks
 * on the row go through onClick, which asks the change listener before committing. Clicks on the
 * box itself flip the state and redraw it directly. onBindView applies the colours and calls
 * updateCheckBox to draw the current state.
 */
package com.bravadex.tmreader.common.preference;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.reader.theme.ThemeManager;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.drawable.TintUtils;
import com.melnetro.android.main.R;

public class CheckboxPreference extends Preference {

    /**
     * Selects the default palette when theme is null, and also fixes the image tint, divider
     * colour and title colour in onBindView.
     */
    private boolean nightMode = false;
    private boolean checked;
    /**
     * Explicit palette; while null, each bind and redraw falls back to the default day or night
     * palette.
     */
    private ThemePalette theme;

    public CheckboxPreference(Context context, String key) {
        super(context, key);
    }

    public CheckboxPreference setChecked(boolean checked) {
        // notifyChanged runs only on a real change, so setting the same value again does not
        // rebind the view.
        if (this.checked != checked) {
            this.checked = checked;
            notifyChanged();
        }

        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Unlike setChecked this does not call notifyChanged, so the new mode shows only on the next
     * bind.
     */
    public CheckboxPreference setNightMode(boolean nightMode) {
        this.nightMode = nightMode;

        return this;
    }

    public CheckboxPreference setTheme(ThemePalette theme) {
        this.theme = theme;
        return this;
    }

    @Override
    protected void onClick(View view) {
        super.onClick(view);
        // The flipped value is committed only if callChangeListener returns true; a listener
        // returning false leaves both the field and the view unchanged.
        boolean checked = !isChecked();
        if (!callChangeListener(checked)) {
            return;
        }

        setChecked(checked);
    }

    @Override
    protected View onCreateView(ViewGroup container) {
        View view = super.onCreateView(container);
        final FrameLayout checkBox = (FrameLayout) view.findViewById(R.id.preference_content_right_checkbox);
        // This listener flips the field before calling the change listener and redraws through
        // updateCheckBox rather than notifyChanged, whatever the listener returns.
        if (null != checkBox) {
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checked = !checked;
                    updateCheckBox(checkBox, checked);
                    callChangeListener(checked);
                }
            });
        }

        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The fallback goes into a local copy, so the field stays null and a later setNightMode
        // still changes which default is used.
        ThemePalette theme = this.theme;
        if (theme == null) {
            if (nightMode) {
                theme = ThemeManager.DEFAULT_THEME_PROVIDER.getNightTheme();
            } else {
                theme = ThemeManager.DEFAULT_THEME_PROVIDER.getDayTheme();
            }
        }
        // getTintColor is used here as a resource id for the row background.
        view.setBackgroundResource(theme.getTintColor());

        FrameLayout checkBox = (FrameLayout) view.findViewById(R.id.preference_content_right_checkbox);
        ImageView imageView = (ImageView) view.findViewById(R.id.preference_content_right_checkbox_image);
        // The image tint depends only on nightMode, not on the palette.
        if (null != checkBox) {
            TintUtils.setImageTintColor(imageView, nightMode ? 0xFF525252 : 0xFFFFFFFF);
            checkBox.setVisibility(View.VISIBLE);
            updateCheckBox(checkBox, checked);
        }

        View bottomDivider2 = view.findViewById(R.id.preference_content_container_bottom_divider2);
        if (null != bottomDivider2) {
            bottomDivider2.setBackgroundColor(nightMode ? ContextCompat.getColor(getContext(), R.color.item_line_dark)
                    : ContextCompat.getColor(getContext(), R.color.item_line_white));
        }

        TextView title = (TextView) view.findViewById(R.id.preference_title);
        if (null != title) {
            title.setTextColor(nightMode ? ContextCompat.getColor(getContext(), R.color.reader_textcolor_n_night)
                    : ContextCompat.getColor(getContext(), R.color.reader_textcolor_n_day));
        }
    }

    /**
     * Resolves the palette with the same fallback as onBindView, so binding and box clicks draw
     * with the same colours.
     */
    private void updateCheckBox(FrameLayout checkBox, boolean checked) {
        checkBox.setSelected(checked);
        ThemePalette theme = this.theme != null ? this.theme : (nightMode
                ? ThemeManager.DEFAULT_THEME_PROVIDER.getNightTheme() : ThemeManager.DEFAULT_THEME_PROVIDER.getDayTheme());

        // findViewById also matches the view it is called on, so this is checkBox itself when
        // checkBox carries that id.
        FrameLayout drawbleLayout = (FrameLayout) checkBox.findViewById(R.id.preference_content_right_checkbox);
        // Checked uses the palette's title colour as background tint; unchecked uses its border
        // colour.
        if (checked) {
            TintUtils.setBackgroundTintListRes(drawbleLayout, theme.getTitleColor());
        } else {
            TintUtils.setBackgroundTintListRes(drawbleLayout, theme.getBorderColor());
        }

        View imageView = checkBox.findViewById(R.id.preference_content_right_checkbox_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The layout params are changed in place, so requestLayout is needed to move the image.
        // For example, checked true sets RIGHT gravity and false sets LEFT; if the parent is not a
        // FrameLayout, the image does not move.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) layoutParams;
            fl.gravity = checked ? (Gravity.RIGHT) : (Gravity.LEFT);
            checkBox.requestLayout();
        }
    }
}
