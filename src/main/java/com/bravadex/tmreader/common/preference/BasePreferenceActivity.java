/*
 * Hosts a list of preference rows for an activity. onCreate inflates the root layout, wires a
 * PreferenceAdapter into the ListView with this activity as the shared change listener, and fills
 * it from the subclass's createPreferences(). A row click goes first to the onClick2 hook and,
 * only if that returns false, to the preference's own performClick. reloadPreferences rebuilds the
 * whole list from createPreferences() again.
 */
package com.bravadex.tmreader.common.preference;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.util.List;

public abstract class BasePreferenceActivity extends ActionBarActivity implements Preference
        .OnChangeListener {
    private static final boolean DEBUG = AppConfig.DEBUG;

    private PreferenceAdapter adapter;
    private ListView mListView;
    private List<Preference> preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_root);

        adapter = new PreferenceAdapter(this);
        mListView = (ListView) findViewById(R.id.preference_listview);
        // The default list highlight and dividers are blanked out because each Preference row
        // draws its own pressed background and divider views.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(0);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Preference preference = (Preference) adapter.getItem(position);
                if (preference != null) {
                    // Returning true from onClick2 skips performClick entirely, so the
                    // preference's onClick, ClickListener and Intent are not used for that tap.
                    if (!onClick2(preference)) {
                        preference.performClick(view);
                    }

                    if (DEBUG) {
                        Log.d("BasePreferenceActivity", "onItemClick, preference = " + preference.getKey());
                    }
                }
            }
        });

        // Setup preferences data
        preferences = createPreferences();
        adapter.setPreferences(preferences);
    }

    /**
     * Returns the {@link Preference} with the given key.
     */
    protected Preference findPreference(String key) {
        // A linear scan that returns the first match; an empty or null key, or a call before
        // onCreate has built the list, gives null.
        if (!TextUtils.isEmpty(key) && preferences != null) {
            for (Preference pref : preferences) {
                if (TextUtils.equals(key, pref.getKey())) {
                    return pref;
                }
            }
        }
        return null;
    }

    public void reloadPreferences() {
        // Does nothing before onCreate, since the adapter is only created there.
        if (adapter != null) {
            preferences = createPreferences();
            adapter.setPreferences(preferences);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates and returns a list of {@link Preference} to be displayed.
     */
    protected abstract List<Preference> createPreferences();

    /**
     * Override this method to handle the click event yourself.
     */
    protected boolean onClick2(Preference preference) {
        return false;
    }

    @Override
    public boolean onChange(Preference preference, Object newValue) {
        // Every preference in the adapter reports here through callChangeListener; the default
        // true accepts every new value.
        return true;
    }
}
