/*
 * Presents the typeface list supplied by a SettingListener and lets the user apply a font or fetch
 * one. Nothing is bound until setSettingViewListener runs: it pulls the list and the current
 * selection from the listener, attaches the adapter and installs the back and row click handlers.
 * Tapping a row that is downloaded or has no font URL applies that font; tapping a row that is not
 * yet downloading starts a download and registers downloadListener for its URI. Download callbacks
 * write state and percent into the matching TypefaceInfo and redraw the list. Showing the view
 * re-registers listeners for running downloads, and any other visibility change unregisters them.
 */
package com.melnetro.android.reader.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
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

import com.melnetro.android.core.stat.AppLogger;
import com.melnetro.android.core.downloads.api.DownloadListener;
import com.melnetro.android.core.downloads.api.DownloadManager;
import com.melnetro.android.core.downloads.api.DownloadState;
import com.melnetro.android.reader.business.typeface.TypefaceLoader;
import com.melnetro.android.reader.model.ReaderTheme;
import com.melnetro.android.reader.model.TypefaceInfo;
import com.melnetro.android.readerlib.R;
import com.melnetro.android.ui.OnSingleClickListener;
import com.melnetro.android.ui.drawable.DrawableUtils;

import java.util.List;
import java.util.Locale;

/**
 * 字体设置视图
 */
public class TypefaceSetting extends LinearLayout {

    /**
     * Stored by applyTheme and read by each row holder to pick night or day colors.
     */
    private boolean nightMode;
    /**
     * Null until applyTheme runs; rows skip theming while it is null.
     */
    private ReaderTheme theme;

    private ImageView backButton;
    private TextView titleText;
    private View divider;
    private ListView mListView;

    /**
     * The list the adapter reads; assigned in initData from the listener.
     */
    private List<TypefaceInfo> typefaces;
    /**
     * Compared by reference, both on row clicks and when bindData decides which row gets the check
     * mark.
     */
    private TypefaceInfo selectedTypeface;
    private final TypefaceAdapter adapter = new TypefaceAdapter();

    private SettingListener settingListener;

    public TypefaceSetting(Context context) {
        this(context, null);
    }

    public TypefaceSetting(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        // Inflates the layout directly into this LinearLayout, so the lookups below find their
        // views as descendants of this view.
        inflate(context, R.layout.reader_typeface_setting, this);

        backButton = (ImageView) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.typeface_title);
        divider = findViewById(R.id.line);
        mListView = (ListView) findViewById(R.id.typeface_list);
    }

    public void setSettingViewListener(SettingListener listener) {
        settingListener = listener;

        // The list, adapter and click handlers are set up here, so the view shows no rows until a
        // non-null listener is passed.
        initData();
    }

    private void initData() {
        if (settingListener != null) {
            backButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (settingListener != null) {
                        settingListener.hideSettingView();
                    }
                }
            });

            typefaces = settingListener.getTypefaceList();
            selectedTypeface = settingListener.getSelectedTypeface();

            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position indexes straight into typefaces because the adapter's order and
                    // item ids come from the same list.
                    TypefaceInfo info = typefaces.get(position);

                    // 已下载的字体-点击更改字体
                    if (info.getDownLoadState() == DownloadState.State.DOWNLOADED || TextUtils.isEmpty(info.getFontUrl())) {
                        // A row that is downloaded, or has no font URL and so needs no download,
                        // is applied only if it is a different object from the current selection;
                        // tapping the selected row does nothing.
                        if (info != selectedTypeface && settingListener != null) {
                            selectedTypeface = info;
                            settingListener.applyTypeface(selectedTypeface);

                            // 设置完字体，更新视图
                            adapter.notifyDataSetChanged();

                            // The stat event is logged only when the font actually changes.
                            AppLogger.statEvent("typeface_select", info.getFullName());
                        }
                    } else if (info.getDownLoadState() != DownloadState.State.DOWNLOADING) {
                        // 下载中的字体不处理，这里处理没有下载的字体。
                        settingListener.downloadTypeface(info);
                        // Entries already downloading fall through both branches and are ignored;
                        // any other entry starts a download, and downloadListener is attached to
                        // its download URI so progress reaches the rows.
                        DownloadManager.getInstance().registerListener(info.getDownloadUri(), downloadListener);
                    }
                }
            });
        }
    }

    /**
     * 应用主题到视图上
     */
    public void applyTheme(ReaderTheme theme, boolean isNightTheme) {
        nightMode = isNightTheme;
        this.theme = theme;
        // Panel colors come from the theme and the flag; the notify below redraws the rows, whose
        // holders read theme and nightMode to color themselves.
        setBackgroundResource(theme.getBackgroundResId());
        backButton.setImageDrawable(DrawableUtils.getDrawable(isNightTheme ?
                R.drawable.reader_back_night : R.drawable.img_action_bar_back_day_n));
        titleText.setTextColor(getContext().getResources().getColor(isNightTheme ? R.color.reader_textcolor_n_night : android.R.color.black));
        divider.setBackgroundResource(theme.getDividerResId());

        adapter.notifyDataSetChanged();
    }

    @Override
    public void setVisibility(int visibility) {
        // Only VISIBLE with a listener set refreshes and re-registers; any other value, including
        // VISIBLE without a listener, unregisters the download listeners.
        super.setVisibility(visibility);
        if (visibility == VISIBLE && settingListener != null) {
            settingListener.refreshTypefaceList();
            adapter.notifyDataSetChanged();
            // Re-registers downloadListener only for entries still in the DOWNLOADING state,
            // because pauseDownloads removed them all when the view was hidden.
            resumeDownloads();
        } else {
            pauseDownloads();
        }
    }

    private void resumeDownloads() {
        // typefaces is null until setSettingViewListener has run with a listener, so both helpers
        // do nothing before then.
        if (typefaces != null) {
            for (TypefaceInfo info : typefaces) {
                // Entries without a download URI have no download to track and are skipped.
                if (info.getDownloadUri() == null) {
                    continue;
                }

                // 下载中的字体
                if (info.getDownLoadState() == DownloadState.State.DOWNLOADING) {
                    DownloadManager.getInstance().registerListener(info.getDownloadUri(), downloadListener);
                }
            }
        }
    }

    private void pauseDownloads() {
        if (typefaces != null) {
            for (TypefaceInfo info : typefaces) {
                if (info.getDownloadUri() == null) {
                    continue;
                }

                // Unregisters for every entry with a URI whatever its state, so no callbacks
                // arrive while the view is hidden.
                DownloadManager.getInstance().unregisterListener(info.getDownloadUri(), downloadListener);
            }
        }
    }

    private class TypefaceViewHolder {
        private View view;
        private TextView nameView;
        private TextView sizeView;
        private TextView downloadButton;
        private TextView downloadingView;
        private ImageView selectedIcon;

        public TypefaceViewHolder() {
            // Each holder inflates its own row view and stores itself as the view's tag, which
            // getView reads back when a row is recycled.
            view = LayoutInflater.from(TypefaceSetting.this.getContext()).inflate(R.layout.reader_typeface_item, null);
            // 将holder保存到视图中以便复用
            view.setTag(this);

            nameView = (TextView) view.findViewById(R.id.typeface_name);
            sizeView = (TextView) view.findViewById(R.id.typeface_size);
            downloadButton = (TextView) view.findViewById(R.id.download);
            downloadingView = (TextView) view.findViewById(R.id.downloading);
            selectedIcon = (ImageView) view.findViewById(R.id.typeface_selected);
        }

        private void bindData(TypefaceInfo info) {
            // 设置字体名称以及对其应用字体
            if (TextUtils.isEmpty(info.getFullNameCodes())){
                nameView.setText(info.getFullName());
                Typeface typeface = TypefaceLoader.getTypeface(info);
                if (typeface != null) {
                    nameView.setTypeface(typeface);
                } else {
                    nameView.setTypeface(Typeface.DEFAULT);
                }
            } else {
                Typeface typeface = TypefaceLoader.getNameCodesTypeface();
                if (typeface != null) {
                    nameView.setText(info.getFullNameCodes());
                    nameView.setTypeface(typeface);
                } else {
                    nameView.setText(info.getFullName());
                    nameView.setTypeface(Typeface.DEFAULT);
                }

            }

            // 设置字体大小
            if (TextUtils.isEmpty(info.getFontUrl())) {
                // 没有下载地址，不显示大小
                sizeView.setVisibility(GONE);
            } else {
                sizeView.setVisibility(VISIBLE);
                // getFileSize is divided by 1024 twice and shown with one decimal; 3145728 shows
                // as 3.0M and 524288 as 0.5M.
                sizeView.setText(String.format(Locale.getDefault(), "%3.1fM", (float) info.getFileSize() / 1024 / 1024));
            }

            // 隐藏字体选择等视图, 需要特别指出的是selected也需要隐藏，防止上一个item的状态被复用导致错误
            nameView.setSelected(false);
            downloadButton.setVisibility(GONE);
            downloadingView.setVisibility(GONE);
            selectedIcon.setVisibility(GONE);

            // 根据下载状态显示对应视图
            if (info.getDownLoadState() == DownloadState.State.DOWNLOADED || TextUtils.isEmpty(info.getFontUrl())) {
                // Downloaded or URL-less fonts show no download controls; only the entry that is
                // the same object as selectedTypeface gets the selected name state and the check
                // icon.
                if (info == selectedTypeface) {
                    // 标记当前选中的字体
                    nameView.setSelected(true);
                    selectedIcon.setVisibility(VISIBLE);
                }
            } else {
                // A downloading entry shows its percent through the typeface_downloading string;
                // any other state shows the download button.
                if (info.getDownLoadState() == DownloadState.State.DOWNLOADING) {
                    downloadingView.setVisibility(VISIBLE);
                    downloadingView.setText(getContext().getString(R.string.typeface_downloading, info.getDownloadPercent()));
                } else {
                    downloadButton.setVisibility(VISIBLE);
                }
            }
        }

        private void applyTheme() {
            Resources resource = TypefaceSetting.this.getResources();
            // Row colors combine theme resources with nightMode, so the outer applyTheme must have
            // run first; getView checks theme for exactly that.
            nameView.setTextColor(resource.getColorStateList(theme.getTextColorResId()));
            selectedIcon.setImageDrawable(DrawableUtils.getDrawable(theme.getSelectedIconResId()));
            sizeView.setTextColor(resource.getColorStateList(nightMode ? R.color.reader_text_color_light_night_selector : R.color.reader_text_color_light_day_selector));
            downloadButton.setTextColor(resource.getColorStateList(nightMode ? R.color.reader_turn_type_item_color_night : R.color.reader_turn_type_item_color_white));
            downloadButton.setBackgroundResource(theme.getButtonBackgroundResId());
            downloadingView.setTextColor(resource.getColorStateList(nightMode ? R.color.reader_turn_type_item_color_night : R.color.reader_text_color_light_day_selector));
        }
    }

    private class TypefaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads typefaces directly, so the adapter works only once initData has assigned the
            // list, which initData does before attaching it.
            return typefaces.size();
        }

        @Override
        public Object getItem(int position) {
            return typefaces.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, matching the index used in onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TypefaceViewHolder holder;
            if (convertView != null) {
                // A recycled row carries its holder as tag, so bindData rewrites every field
                // instead of inflating a new view.
                holder = (TypefaceViewHolder) convertView.getTag();
            } else {
                holder = new TypefaceViewHolder();
            }

            holder.bindData(typefaces.get(position));
            if (theme != null) {
                holder.applyTheme();
            }

            return holder.view;
        }
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStateChanged(DownloadState downloadState) {
            // Updates are dropped while the view is not shown; resumeDownloads re-registers
            // running downloads when it becomes visible again.
            if (TypefaceSetting.this.isShown()) {
                String downloadUri = downloadState.getUri().toString();
                // Matches by comparing URI strings and stops at the first entry with the same URI;
                // the progress is cast to int for the percent text.
                for (TypefaceInfo info : typefaces) {
                    Uri infoUri = info.getDownloadUri();
                    if (infoUri != null
                            && TextUtils.equals(downloadUri, infoUri.toString())) {

                        info.setDownLoadState(downloadState.getState());
                        info.setDownloadPercent((int) downloadState.getProgress());
                        break;
                    }
                }

                // The list is redrawn after every callback while shown, even when no entry
                // matched.
                adapter.notifyDataSetChanged();
            }
        }
    };
}
