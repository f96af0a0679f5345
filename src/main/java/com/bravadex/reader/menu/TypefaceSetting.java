/*
 * Shows the reader's typefaces as a themed list in a vertical panel. A tap applies a font that is
 * downloaded or has no font URL; otherwise it starts a download through MenuController and
 * subscribes to DownloadManager for that URI. Download state events update the matching
 * TypefaceInfo and redraw the list, and each row shows a size, progress, download button or
 * checkmark based on that state. setMenuPresenter must run before the panel is made visible,
 * because it loads the list, attaches the adapter and supplies the controller that setVisibility
 * calls. Showing the panel resubscribes in-progress downloads, and hiding it unsubscribes all of
 * them.
 */
package com.bravadex.reader.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.reader.menu.fonts.ReaderFontLoader;
import com.bravadex.tmreader.common.downloads.api.DownloadListener;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.systembar.DisplayUtil;
import com.bravadex.tmreader.reader.theme.ThemePalette;
import com.bravadex.tmreader.ui.SafeClickListener;
import com.bravadex.tmreader.ui.drawable.TintUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class TypefaceSetting extends LinearLayout {

    private ImageView backButton;
    private ListView mListView;
    private View divider;
    private TextView titleView;
    /**
     * Loaded in initData and null until then. resumeDownloads and pauseDownloads check for null;
     * the adapter reads this list directly.
     */
    private List<TypefaceInfo> typefaces;
    private MenuController menuController;
    /**
     * Compared by reference with list entries to decide which row gets the checkmark. It is read
     * from the controller in initData and onResume.
     */
    private TypefaceInfo selectedTypeface;
    /**
     * Null until applyTheme runs, and rows skip coloring until then.
     */
    private ThemePalette theme;
    private boolean nightMode;

    private final TypefaceAdapter adapter = new TypefaceAdapter();

    public TypefaceSetting(Context context) {
        this(context, null);
    }

    public TypefaceSetting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        inflate(context, R.layout.reader_typeface_setting, this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.typeface_title);
        divider = findViewById(R.id.line);

        mListView = (ListView) findViewById(R.id.typeface_list);
    }

    public void setMenuPresenter(MenuController menuController) {
        this.menuController = menuController;
        initData();
    }

    private void initData() {
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onValidClick(View v) {
                menuController.dismissMenu();
            }
        });

        typefaces = menuController.getTypefaceList();
        selectedTypeface = menuController.getCurrentTypeface();
        // The adapter is attached only after typefaces is loaded, because getCount calls
        // typefaces.size().
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps are ignored whenever ClickUtils.isValidClick returns false.
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                final TypefaceInfo newTypeface = typefaces.get(position);
                // A typeface is usable when it is downloaded or has no font URL to fetch. Tapping
                // the already selected one does nothing.
                if (newTypeface.getDownLoadState() == DownloadState.State.DOWNLOADED
                        || TextUtils.isEmpty(newTypeface.getFontUrl())) {
                    if (newTypeface != selectedTypeface) {
                        menuController.applyTypeface(newTypeface);
                        // After applying, the selection moves only if the font file exists at its
                        // path. Otherwise the state is reset to NOT_START so the row shows a
                        // download button again, and the old selection stays.
                        if (new File(newTypeface.getTypefacePath(getContext())).exists()) {
                            selectedTypeface = newTypeface;
                        } else {
                            newTypeface.setDownLoadState(DownloadState.State.NOT_START);
                        }
                        adapter.notifyDataSetChanged();

                        ReaderStats.logTypeface("typeface_select", newTypeface.getFullName());
                    }
                } else if (newTypeface.getDownLoadState() != DownloadState.State.DOWNLOADING) {
                    // A typeface whose download is already running ignores taps. Any other starts
                    // downloading when the network is connected and subscribes the listener to its
                    // URI; without a network, an error message is shown.
                    if (DisplayUtil.isNetworkConnected(getContext())) {
                        menuController.downloadTypeface(newTypeface);
                        DownloadManager.getInstance().subscribe(
                                newTypeface.getDownloadUri(), downloadListener);
                    } else {
                        menuController.showMessage(R.string.network_error);
                    }
                }

            }
        });
    }

    public void applyTheme(ThemePalette theme, boolean isNight) {
        // The theme is stored for the rows, then the list is redrawn so visible rows pick up the
        // new colors.
        nightMode = isNight;
        this.theme = theme;
        setBackgroundResource(theme.getTintColor());
        TintUtils.setImageTintListRes(backButton, theme.getDividerColor());
        titleView.setTextColor(ContextCompat.getColorStateList(getContext(), theme.getSubTextColor()));
        divider.setBackgroundResource(theme.getButtonColor());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // When shown, the controller is told, rows are redrawn and running downloads are
        // resubscribed. When hidden, every listener is unsubscribed so no updates arrive.
        if (visibility == VISIBLE) {
            menuController.onTypefaceMenuShow();
            adapter.notifyDataSetChanged();
            resumeDownloads();
        } else {
            pauseDownloads();
        }
    }

    void onResume() {
        // Re-reads the controller's current typeface so the checkmark follows it.
        selectedTypeface = menuController.getCurrentTypeface();
        adapter.notifyDataSetChanged();
    }

    void onPause() {
    }

    private void resumeDownloads() {
        if (typefaces == null) {
            return;
        }
        for (TypefaceInfo info : typefaces) {
            // Only downloads still in progress are resubscribed.
            if (info.getDownloadUri() != null
                    && info.getDownLoadState() == DownloadState.State.DOWNLOADING) {
                DownloadManager.getInstance().subscribe(info.getDownloadUri(), downloadListener);
            }
        }
    }

    private void pauseDownloads() {
        if (typefaces == null) {
            return;
        }
        for (TypefaceInfo info : typefaces) {
            // Unsubscribes every typeface that has a URI, whatever its state, so any subscription
            // made by a tap or by resumeDownloads is covered.
            if (info.getDownloadUri() != null) {
                DownloadManager.getInstance().unsubscribe(info.getDownloadUri(), downloadListener);
            }
        }
    }

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStateChanged(DownloadState state) {

            // Events are dropped unless the panel and all its ancestors are visible, which is what
            // isShown checks.
            if (!TypefaceSetting.this.isShown()) {
                return;
            }

            // Matched by URI string, and the first match takes the state and percent. The percent
            // is truncated, so 42.7 becomes 42. The list is redrawn even when no typeface matches.
            final String uri = state.getUri().toString();
            for (TypefaceInfo info : typefaces) {
                Uri downloadUri = info.getDownloadUri();
                if (downloadUri != null && TextUtils.equals(uri, downloadUri.toString())) {
                    info.setDownLoadState(state.getState());
                    info.setDownloadPercent((int) state.getPercent());
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    };

    private class TypefaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return typefaces.size();
        }

        @Override
        public Object getItem(int position) {
            return typefaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypefaceItemHolder holder;
            // A recycled row carries its holder in the tag set by the holder constructor. A new
            // row builds a holder, which inflates its own view.
            if (convertView != null) {
                holder = (TypefaceItemHolder) convertView.getTag();
            } else {
                holder = new TypefaceItemHolder();
            }

            final TypefaceInfo typefaceInfo = typefaces.get(position);
            holder.bindItem(typefaceInfo);

            // Colors are applied only once applyTheme has supplied a theme.
            if (theme != null) {
                holder.applyColors();
            }

            return holder.view;
        }
    }

    private class TypefaceItemHolder {

        private View view;

        private TextView nameView;
        private TextView sizeView;
        private TextView downloadingView;
        private TextView downloadButton;
        private ImageView selectedIcon;

        @SuppressLint("InflateParams")
        public TypefaceItemHolder() {
            // Inflated without a parent because the adapter returns the view directly. The tag
            // links the view back to this holder for reuse.
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.reader_typeface_item, null);
            view.setTag(this);

            nameView = (TextView) view.findViewById(R.id.typeface_name);
            sizeView = (TextView) view.findViewById(R.id.typeface_size);
            downloadButton = (TextView) view.findViewById(R.id.download);
            downloadingView = (TextView) view.findViewById(R.id.downloading);
            selectedIcon = (ImageView) view.findViewById(R.id.typeface_selected);
        }

        private void bindItem(TypefaceInfo info) {

            // Without name codes, the full name is drawn in its own font, or in the default font
            // if the loader returns null. With codes, the codes are drawn in the getSqrTypeface
            // font; if that font is unavailable, the full name is drawn in the default font.
            if (TextUtils.isEmpty(info.getFullNameCodes())) {
                nameView.setText(info.getFullName());
                Typeface typeface = ReaderFontLoader.loadTypeface(info);
                if (typeface != null) {
                    nameView.setTypeface(typeface);
                } else {
                    nameView.setTypeface(Typeface.DEFAULT);
                }
            } else {
                Typeface typeface = ReaderFontLoader.getSqrTypeface();
                if (typeface != null) {
                    nameView.setText(info.getFullNameCodes());
                    nameView.setTypeface(typeface);
                } else {
                    nameView.setText(info.getFullName());
                    nameView.setTypeface(Typeface.DEFAULT);
                }
            }

            // Size is hidden for usable fonts. Otherwise the size is shown in megabytes with one
            // decimal, so 5242880 shows "5.0M".
            if (info.getDownLoadState() == DownloadState.State.DOWNLOADED || TextUtils.isEmpty(info.getFontUrl())) {
                sizeView.setVisibility(GONE);
            } else {
                sizeView.setVisibility(VISIBLE);
                sizeView.setText(String.format(Locale.getDefault(), "%3.1fM", info.getFileSize() / 1024f / 1024f));
            }

            // All state views are reset first, because a recycled row keeps the visibility left by
            // its previous item.
            nameView.setSelected(false);
            downloadButton.setVisibility(GONE);
            downloadingView.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);

            // A usable font shows the checkmark only when it is the selected object. Otherwise a
            // running download shows its percent, and anything else shows the download button.
            if (info.getDownLoadState() == DownloadState.State.DOWNLOADED || TextUtils.isEmpty(info.getFontUrl())) {
                if (info == selectedTypeface) {
                    nameView.setSelected(true);
                    selectedIcon.setVisibility(VISIBLE);
                }
            } else {
                if (info.getDownLoadState() == DownloadState.State.DOWNLOADING) {
                    downloadingView.setVisibility(VISIBLE);
                    downloadingView.setText(getContext().getString(
                            R.string.typeface_downloading, info.getDownloadPercent()));
                } else {
                    downloadButton.setVisibility(VISIBLE);
                }
            }
        }

        private void applyColors() {
            // Theme getters return color resource ids, which are resolved here for each row.
            nameView.setTextColor(ContextCompat.getColor(getContext(), theme.getDividerColor()));
            TintUtils.setImageTintRes(selectedIcon, theme.getTextColor());
            sizeView.setTextColor(ContextCompat.getColor(getContext(), theme.getIconColor()));
            downloadButton.setTextColor(ContextCompat.getColor(getContext(), theme.getDividerColor()));
            TintUtils.setBackgroundTintListRes(downloadButton, theme.getSelectionColor());
            downloadingView.setTextColor(ContextCompat.getColor(getContext(), theme.getIconColor()));
        }
    }
}
