/*
 * Shows a panel that lists typefaces and lets the user switch to a font that is already on the
 * device or start downloading one that is not. Nothing is wired until setSettingViewListener
 * supplies a listener: initData then takes the list and the current typeface from it and attaches
 * the adapter. The adapter reads the shared typefaceList and selectedTypeface fields, and row
 * colors appear only after applyTheme has stored a theme. Download progress arrives through one
 * DownloadStateListener, registered per font URI. setVisibility adds it for fonts that are
 * downloading and removes it on any other change, and each callback writes state and percent into
 * the list entries before redrawing the rows.
 */
package com.bravadex.android.menu;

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

import com.bravadex.android.menu.typeface.TypefaceLoader;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.tmreader.common.downloads.api.DownloadManager;
import com.bravadex.tmreader.common.downloads.api.DownloadState;
import com.bravadex.tmreader.common.downloads.api.DownloadStateListener;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.model.TypefaceInfo;
import com.bravadex.tmreader.reader.theme.ThemeStyle;
import com.bravadex.tmreader.reader.util.NetworkUtils;
import com.bravadex.tmreader.ui.ViewClickListener;
import com.bravadex.tmreader.ui.resource.ResourceHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 字体设置view
 */
public class TypefaceSetting extends LinearLayout {

    private ImageView backButton;

    private TextView titleView;

    private View lineView;

    private ListView mListView;

    /**
     * Reads typefaceList and selectedTypeface of the enclosing view, so the list must not be shown
     * before initData has filled typefaceList.
     */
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

        // Adds the panel layout as children of this LinearLayout, so the findViewById lookups
        // below must come after it.
        inflate(context, R.layout.reader_typeface_setting, this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.typeface_title);
        lineView = findViewById(R.id.line);
        mListView = (ListView) findViewById(R.id.typeface_list);
    }

    private SettingViewListener settingViewListener;

    /**
     * Setting the listener is what wires up the back button, the list data and tap handling.
     * Passing null returns early in initData and leaves earlier wiring in place.
     */
    public void setSettingViewListener(SettingViewListener settingViewListener) {
        this.settingViewListener = settingViewListener;
        initData();
    }

    private List<TypefaceInfo> typefaceList;
    private TypefaceInfo selectedTypeface;

    private void initData() {
        if (settingViewListener == null) {
            return;
        }
        backButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Checked again at click time because the field can be replaced after this handler
                // was attached.
                if (settingViewListener != null) {
                    settingViewListener.onBackClicked();
                }
            }
        });
        // The entries are mutated in place later (download state and percent), and the adapter
        // renders these same objects.
        typefaceList = settingViewListener.getTypefaceList();
        selectedTypeface = settingViewListener.getCurrentTypeface();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (settingViewListener == null) {
                    return;
                }

                //过快点击
                if (!ClickUtils.isValidClick()) {
                    return;
                }
                // The list position indexes straight into typefaceList, because the adapter
                // exposes that list in order.
                TypefaceInfo info = typefaceList.get(position);
                // A downloaded font, or one without a URL, is switched to on tap. Every other
                // state starts a download instead.
                if (info.getDownLoadState() == DownloadState.State.DOWNLOADED || TextUtils.isEmpty(info.getFontUrl())) {
                    //未选中则需要切换字体
                    if (info != selectedTypeface) {
                        // Success is judged by whether the font file exists at the entry's path
                        // after the listener switches. If the file is missing, the entry is reset
                        // to NOT_START so its row shows the download button again, and
                        // selectedTypeface stays unchanged.
                        settingViewListener.selectTypeface(info);
                        //判断是否切换成功
                        File file = new File(info.getTypefacePath(getContext()));
                        if (file.exists()) {
                            //成功则更新UI
                            selectedTypeface = info;
                        } else {
                            //失败则改UI到未下载
                            info.setDownLoadState(DownloadState.State.NOT_START);
                        }
                        // Rows are refreshed on both outcomes, and the stats event is recorded
                        // even when the switch failed.
                        adapter.notifyDataSetChanged();
                        ReaderStats.onEvent("typeface_select", info.getFullName());
                    }
                } else {
                    //下载中不重复下载
                    if (info.getDownLoadState() != DownloadState.State.DOWNLOADING) {
                        if (NetworkUtils.isNetworkConnected(getContext())) {
                            settingViewListener.downloadTypeface(info);
                            // Registered right after the download is requested so that its
                            // progress reaches this panel. pauseDownloads removes it again when
                            // the panel stops being visible.
                            DownloadManager.getInstance().addListener(info.getDownloadUri(), downloadListener);
                        } else {
                            settingViewListener.showToast(R.string.network_error);
                        }
                    }
                }
            }
        });
    }

    /** 当前主题 */
    private ThemeStyle themeInfo;
    /** 是否在夜间模式 */
    private boolean nightMode;

    /**
     * Stores the theme and night flag for TypefaceViewHolder.applyColors. Rows are only recolored
     * once themeInfo is non-null, so list items keep their layout colors until this is first
     * called.
     */
    public void applyTheme(ThemeStyle themeInfo, boolean night) {
        this.nightMode = night;
        this.themeInfo = themeInfo;
        setBackgroundResource(themeInfo.getPanelBackground());
        backButton.setImageDrawable(ResourceHelper.getDrawable(night ? R.drawable.reader_back_night : R.drawable.img_action_bar_back_day_n));
        titleView.setTextColor(ContextCompat.getColor(getContext(), night ? R.color.reader_textcolor_n_night : android.R.color.black));
        lineView.setBackgroundResource(themeInfo.getDividerBackground());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility other than VISIBLE, and VISIBLE before a listener exists, falls to the
        // else branch and unregisters every download listener.
        super.setVisibility(visibility);

        if (visibility == VISIBLE && settingViewListener != null) {
            // 显示时更新字体状态并监听下载中的字体
            settingViewListener.updateTypefaceStates();
            adapter.notifyDataSetChanged();
            // Runs after updateTypefaceStates, so only entries that are still DOWNLOADING after
            // that refresh get a listener again.
            resumeDownloads();
        } else {
            pauseDownloads();
        }
    }

    /**
     * Re-reads the current typeface from the listener, which must already be set, so a change made
     * elsewhere is marked in the list.
     */
    void onResume() {
        selectedTypeface = settingViewListener.getCurrentTypeface();
        adapter.notifyDataSetChanged();
    }

    void onPause() {
    }

    private class TypefaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typefaceList.size();
        }

        @Override
        public Object getItem(int position) {
            return typefaceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypefaceViewHolder holder;
            // A recycled row carries its holder in its tag, which the holder's constructor set, so
            // only new rows inflate a layout.
            if (convertView != null) {
                holder = (TypefaceViewHolder) convertView.getTag();
            } else {
                holder = new TypefaceViewHolder();
            }
            holder.bindInfo(typefaceList.get(position));
            if (themeInfo != null) {
                holder.applyColors();
            }
            return holder.view;
        }

    }

    private class TypefaceViewHolder {
        TextView nameView;
        TextView sizeView;
        View view;
        TextView downloadButton;
        TextView downloadingView;
        ImageView selectedIcon;

        TypefaceViewHolder() {
            view = LayoutInflater.from(getContext()).inflate(R.layout.reader_typeface_item, null);
            // The tag links the inflated row back to this holder so getView can reuse it.
            view.setTag(this);

            nameView = (TextView) view.findViewById(R.id.typeface_name);
            sizeView = (TextView) view.findViewById(R.id.typeface_size);
            downloadButton = (TextView) view.findViewById(R.id.download);
            downloadingView = (TextView) view.findViewById(R.id.downloading);
            selectedIcon = (ImageView) view.findViewById(R.id.typeface_selected);
        }

        private void bindInfo(final TypefaceInfo info) {
            // Without a codes string, the name is drawn in the font itself, falling back to the
            // default typeface if it cannot be loaded. With one, the codes text is drawn in the
            // shared codes typeface, or the plain name is shown if that typeface is unavailable.
            if (TextUtils.isEmpty(info.getFullNameCodes())) {
                nameView.setText(info.getFullName());
                //本地显示字体
                Typeface typeface = TypefaceLoader.loadTypeface(info);
                if (typeface != null) {
                    nameView.setTypeface(typeface);
                } else {
                    nameView.setTypeface(Typeface.DEFAULT);
                }
            } else {
                Typeface t = TypefaceLoader.getCodesTypeface();
                if (t != null) {
                    nameView.setText(info.getFullNameCodes());
                    nameView.setTypeface(t);
                } else {
                    nameView.setText(info.getFullName());
                    nameView.setTypeface(Typeface.DEFAULT);
                }
            }

            //未下载、可下载 显示大小
            if (info.getDownLoadState() != DownloadState.State.DOWNLOADED && !TextUtils.isEmpty(info.getFontUrl())) {
                sizeView.setVisibility(VISIBLE);
                // Bytes become megabytes with one decimal: 3,145,728 / 1024 / 1024 = 3.0, shown as
                // "3.0M".
                sizeView.setText(String.format(Locale.getDefault(), "%3.1fM", info.getFileSize() / 1024f / 1024));
            } else {
                sizeView.setVisibility(GONE);
            }

            //隐藏
            nameView.setSelected(false);
            // Every status widget is hidden first, because a recycled row may still show the state
            // of another font.
            downloadButton.setVisibility(GONE);
            downloadingView.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);

            //设置
            if (info.getDownLoadState() != DownloadState.State.DOWNLOADED && !TextUtils.isEmpty(info.getFontUrl())) {
                // Fonts that still need downloading show either the percentage text while
                // downloading or the download button otherwise. Downloaded fonts, or fonts without
                // a URL, show the selected marker only when they are the selected one.
                if (info.getDownLoadState() == DownloadState.State.DOWNLOADING) {
                    downloadingView.setVisibility(VISIBLE);
                    downloadingView.setText(getContext().getString(R.string.typeface_downloading, info.getDownloadPercent()));
                } else {
                    downloadButton.setVisibility(VISIBLE);
                }
            } else {
                // This is an identity comparison, so selectedTypeface must be the same object as
                // the list entry, not an equal copy.
                if (info == selectedTypeface) {
                    nameView.setSelected(true);
                    selectedIcon.setVisibility(VISIBLE);
                }
            }
        }

        private void applyColors() {
            nameView.setTextColor(ContextCompat.getColorStateList(getContext(), themeInfo.getItemTextColor()));
            selectedIcon.setImageDrawable(ResourceHelper.getDrawable(themeInfo.getSelectedIcon()));
            sizeView.setTextColor(ContextCompat.getColorStateList(getContext(), nightMode ? R.color.reader_text_color_light_night_selector : R.color.reader_text_color_light_day_selector));
            downloadButton.setTextColor(ContextCompat.getColorStateList(getContext(), nightMode ? R.color.reader_turn_type_item_color_night : R.color.reader_turn_type_item_color_white));
            downloadButton.setBackgroundResource(themeInfo.getButtonBackground());
            downloadingView.setTextColor(ContextCompat.getColorStateList(getContext(), nightMode ? R.color.reader_turn_type_item_color_night : R.color.reader_text_color_light_day_selector));
        }
    }

    /**
     * Updates arriving while the panel is not shown are dropped. Otherwise the first entry whose
     * URI string matches takes the new state and a truncated percent (42.9 becomes 42), and every
     * row is redrawn.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener() {
        @Override
        public void onDownloadStateChanged(DownloadState state) {
            if (!isShown()) {
                return;
            }
            String uri = state.getUri().toString();
            for (TypefaceInfo info : typefaceList) {
                Uri fontUri = info.getDownloadUri();
                if (fontUri != null && TextUtils.equals(uri, fontUri.toString())) {
                    info.setDownLoadState(state.getState());
                    info.setDownloadPercent((int) state.getPercent());
                    break;
                }
            }
            adapter.notifyDataSetChanged();

        }
    };


    private void resumeDownloads() {
        if (typefaceList == null) {
            return;
        }
        for (TypefaceInfo info : typefaceList) {
            // Only entries still downloading are re-subscribed, because finished or unstarted
            // fonts will report no more progress.
            if (info.getDownloadUri() != null && info.getDownLoadState() == DownloadState.State.DOWNLOADING) {
                DownloadManager.getInstance().addListener(info.getDownloadUri(), downloadListener);
            }
        }
    }

    private void pauseDownloads() {
        if (typefaceList == null) {
            return;
        }
        for (TypefaceInfo info : typefaceList) {
            // Removes the listener from every entry that has a URI, not only the downloading ones,
            // so listeners added by a tap are also cleared.
            if (info.getDownloadUri() != null) {
                DownloadManager.getInstance().removeListener(info.getDownloadUri(), downloadListener);
            }
        }
    }
}
