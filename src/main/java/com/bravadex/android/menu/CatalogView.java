/*
 * Shows a book's table of contents as an expandable list, with a title block (name, cover, author,
 * progress), a loading/empty/error panel and a bottom download button. Refresh requests (reload,
 * refresh) and download updates (setDownloadButton) are posted to a main-looper Handler, so
 * refreshCatalog and applyDownloadInfo run on the main thread. refreshCatalog pulls the book and
 * chapters from the CatalogDataSource. composeCatalog turns the flat chapter list into groups and
 * children and fills two maps between each flat chapter index and a "group,child" key. refreshList
 * uses those maps to highlight, expand and scroll to the current chapter, while clicks are mapped
 * back to a flat index and reported to the TimeTickListener, which also receives retry, download
 * and shown events.
 */
package com.bravadex.android.menu;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.theme.ThemeManager;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.tmreader.common.stats.ReaderStats;
import com.bravadex.tmreader.reader.api.ReaderApi;
import com.bravadex.tmreader.reader.business.book.BookTypeUtils;
import com.bravadex.tmreader.reader.model.BookChapterInfo;
import com.bravadex.tmreader.reader.model.BookInfo;
import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;
import com.bravadex.tmreader.reader.model.ChapterItem;
import com.bravadex.tmreader.reader.style.ThemeStyle;
import com.bravadex.tmreader.reader.util.ReaderUtils;
import com.bravadex.tmreader.ui.BookCoverView2;
import com.melnetro.android.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogView extends LinearLayout implements View.OnClickListener,
		CatalogCallback {
	private final Resources mResources;
	private ExpandableListView catalogList;
	private LinearLayout exceptionLayout;
	private RelativeLayout titleRegion;
	private TextView titleText;
	private BookCoverView2 bookCover;
	private TextView bookAuthor;
	private TextView bookProgress;
	private View topMargin;
	private View titleLine;

	private ImageView loadingIcon;
	private TextView exceptionText;
	private TextView exceptionButton;
	private RelativeLayout downloadRegion;
	private TextView downloadButton;
	/**
	 * List adapter, created in setupViews; refreshList feeds it the composed chapters and the
	 * current group/child position.
	 */
	private BatteryLevelListener adapter;
	/**
	 * Last download state stored by applyDownloadInfo or showDownloadButton; onDownloadClick does
	 * nothing while it is null.
	 */
	private CatalogViewDownloadInfo downloadInfo;

	/**
	 * Flat chapter index to "group,child" key, filled by composeCatalog through putKeys; a
	 * top-level item uses child -1, e.g. index 3 -> "1,-1". refreshList reads it to locate the
	 * current item.
	 */
	private final Map<Integer, String> positionToKey = new HashMap<Integer, String>();
	/**
	 * Reverse of positionToKey, read by onItemClicked to turn a tapped group/child back into a
	 * flat chapter index. Both maps stay empty in flat mode.
	 */
	private final Map<String, Integer> keyToPosition = new HashMap<String, Integer>();

	/**
	 * Handler message codes: refreshMsg runs refreshCatalog, downloadMsg runs applyDownloadInfo
	 * with the message object.
	 */
	private final int refreshMsg = 8193;
	private final int downloadMsg = 8194;
	/**
	 * Set by reload and cleared by refreshList after it scrolls, so only a reload jumps to the
	 * current chapter; refresh() keeps the user's scroll position.
	 */
	private boolean needScroll = false;
	private boolean flatList = false; // 是否按照平列展示目录
	private int expandMode = 0; // 0代表展开所有，1代表展开当前篇

	/**
	 * When false, refreshList expands every group and skips highlighting and scrolling.
	 */
	private boolean selectCurrentItem = true;
	private boolean defaultTheme = false;
	/**
	 * Decides whether showError offers the retry button; set by setNetBook and overwritten on each
	 * refreshCatalog from the book code.
	 */
	private boolean netBook = false;
	private boolean hasSubItems = false;
	private Context mContext;
	/**
	 * Bound to the main looper, so messages posted from any thread update views on the UI thread,
	 * one at a time in posting order.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshMsg:
				refreshCatalog();
				break;

			case downloadMsg:
				Object obj = msg.obj;
				if (obj instanceof CatalogViewDownloadInfo) {
					CatalogViewDownloadInfo info = (CatalogViewDownloadInfo) obj;
					applyDownloadInfo(info);
				}
				break;
			}
		}
	};
	/**
	 * Source of book, chapters, loading/empty flags and current chapter index; every use checks it
	 * for null, so an unset source leaves the view unchanged.
	 */
	private CatalogDataSource dataSource;
	private TimeTickListener listener;

	public CatalogView(Context context) {
		this(context, null);
	}

	public CatalogView(Context context, AttributeSet attrs) {
		this(context, attrs, null, null);
	}

	/**
	 * Composed catalog: top-level items whose sub-item lists hold the level > 1 chapters, or a
	 * plain copy in flat mode; null when there are no chapters.
	 */
	private List<ChapterItem> chapters;

	public CatalogView(Context context, AttributeSet attrs, View header,
			View footer) {
		super(context, attrs);
		mContext = context;
		mResources = mContext.getResources();
		// initView must run before setupViews, which wires listeners and the adapter onto the
		// views it finds.
		initView(context);
		setupViews(context, header, footer);

	}

	public void setDataSource(CatalogDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Any exception while adding the header or footer is printed and setup continues, so the list
	 * still gets its adapter and listeners.
	 */
	private void setupViews(Context context, View header, View footer) {
		try {

			if (null != header) {
				header.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				catalogList.addHeaderView(header);
			}
			if (null != footer) {
				footer.setLayoutParams(new AbsListView.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				catalogList.addFooterView(footer);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置适配器
		adapter = new BatteryLevelListener(context);
		catalogList.setAdapter(adapter);
		// 设置监听
		catalogList
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					// Returning true marks the click handled, so ExpandableListView does not
					// toggle the group on tap itself.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						onItemClicked(groupPosition, -1);
						return true;
					}
				});
		catalogList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						onItemClicked(groupPosition, childPosition);
						return true;
					}
				});
		catalogList
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					// In expandMode 1 only one group stays open: expanding a group collapses every
					// other one. Flat mode skips this.
					@Override
					public void onGroupExpand(int groupPosition) {
						if (flatList)
							return;
						// 展开当前章节
						if (1 == expandMode) {
							for (int i = 0, size = adapter.getGroupCount(); i < size; i++) {
								if (i != groupPosition)
									catalogList.collapseGroup(i);
							}
						}
					}
				});
		exceptionButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		// 防止穿透（多个父布局叠加时默认穿透！！！）
		downloadRegion.setClickable(true);
		titleRegion.setClickable(true);
		exceptionLayout.setClickable(true);
		applyTheme();
	}

	/**
	 * 
	 * @param groupPos
	 *            一级目录位置
	 * @param childPos
	 *            二级目录位置, 没有则为-1
	 */
	private void onItemClicked(int groupPos, int childPos) {
		// The listener hears about the click before the highlight and index lookup. With
		// sub-levels the key "group,child" is looked up in keyToPosition: for items at levels
		// 1,2,2,1,2 a tap on group 1 child 0 gives "1,0" and chapter 4. In flat mode the map is
		// empty and the group position is used as the chapter index.
		notifyItemClickStart();
		if (selectCurrentItem && adapter != null) {
			adapter.setCurrentPosition(groupPos, childPos);
		}
		int chaptPos = groupPos;
		int groupPosition = groupPos;
		int childPosition = childPos;
		// 用key值从keyToPosition找到真正的章节位置
		if (keyToPosition != null && !keyToPosition.isEmpty()) {
			String key = groupPosition + "," + childPosition;
			chaptPos = keyToPosition.get(key);
		}
		if (listener != null) {
			listener.onChapterSelected(chaptPos);
		}
	}

	private void initView(final Context context) {
		LayoutInflater.from(context).inflate(R.layout.reader_catalog, this);
		topMargin = findViewById(R.id.top_margin);
		topMargin.getLayoutParams().height = DisplayUtils.getStatusBarHeight(mContext);
		catalogList = (ExpandableListView) findViewById(R.id.list_catalog);
		exceptionLayout = (LinearLayout) findViewById(R.id.ll_exception);
		titleRegion = (RelativeLayout) findViewById(R.id.reader_catalog_title_rl);
		titleText = (TextView) findViewById(R.id.reader_catalog_title);
		bookCover = (BookCoverView2) findViewById(R.id.book_image);
		bookAuthor = (TextView) findViewById(R.id.book_author);
		bookProgress = (TextView) findViewById(R.id.book_progress_info);
		titleLine = findViewById(R.id.title_line);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading_icon);
		exceptionText = (TextView) findViewById(R.id.exception_text);
		exceptionButton = (TextView) findViewById(R.id.exception_button);
		downloadRegion = (RelativeLayout) findViewById(R.id.reader_catalog_below);
		downloadButton = (TextView) findViewById(R.id.reader_catalog_download_button);

	}

	/**
	 * Replaces the list with the panel showing the loading text and an animated icon; the icon
	 * comes from the app theme when defaultTheme is set, otherwise from the reader theme, matching
	 * applyTheme.
	 */
	public void showLoading() {
		hideList();
		exceptionLayout.setVisibility(View.VISIBLE);
		exceptionText.setText(mResources
				.getText(R.string.reader_catalog_exception_loading));
		exceptionButton.setVisibility(View.GONE);
		// 显示loading
		loadingIcon.setVisibility(View.VISIBLE);
		ThemeStyle mCurrentStyle = defaultTheme ? ThemeManager.INSTANCE
				.getCurrentStyle() : ReaderApi.getInstance(mContext)
				.getThemeStyle();
		loadingIcon.setBackgroundResource(mCurrentStyle.getLoadingIconRes());
		ViewUtils.startAnimatable(loadingIcon);
	}

	/**
	 * Shared by showEmpty and showError: hides the list, shows the panel and hides the loading
	 * icon; callers then set the text and retry button.
	 */
	private void showExceptionLayout() {
		hideList();
		exceptionLayout.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.GONE);
	}

	private void showEmpty() {
		showExceptionLayout();
		exceptionText.setText(mResources.getString(R.string.catalog_empty));
		// 显示空界面，隐藏重试按钮
		exceptionButton.setVisibility(View.GONE);
	}

	private void showError() {
		showExceptionLayout();
		// 显示网络错误，根据是否网络书籍，是否显示重试按钮
		exceptionText.setText(mResources.getString(R.string.catalog_error));
		exceptionButton.setVisibility(netBook ? View.VISIBLE : View.GONE);
	}

	private void hideException() {
		exceptionLayout.setVisibility(CatalogView.GONE);
	}

	/**
	 * Re-applies the theme, then requests a refresh that also scrolls to the current chapter; the
	 * refresh runs later on the main thread, not inside this call.
	 */
	public void reload() {
		applyTheme();
		needScroll = true;
		handler.sendMessage(handler.obtainMessage(refreshMsg));
	}

	/**
	 * Does nothing until both a data source and its book info exist. A format of "1" selects flat
	 * mode; flatList and netBook must be set before setCatalogData, because composeCatalog and
	 * showError read them.
	 */
	private void refreshCatalog() {
		if (dataSource == null)
			return;

		BookInfo bookInfo = dataSource.getBookInfo();

		if (bookInfo == null)
			return;
		flatList = "1".equals(bookInfo.getFormat());
		setBookInfo(bookInfo);
		netBook = !BookTypeUtils.isLocalBook(bookInfo.getBookCode());
		bookId = bookInfo.getBookId();
		setCatalogData(dataSource.getChapters(), dataSource.isLoading());
	}

	private String bookId;

	/**
	 * Composes first, then picks one view: the list if any chapters remain, the loading panel
	 * while loading, the empty panel if the source reports an empty catalog, otherwise the error
	 * panel (also when there is no source).
	 */
	private void setCatalogData(List<ChapterItem> list, boolean isLoading) {

		composeCatalog(list);
		if (chapters != null && !chapters.isEmpty()) {
			// 有数据
			showList();
		} else if (isLoading) {
			// 目录正在加载
			showLoading();
		} else {
			boolean empty = false;
			if (dataSource != null) {
				empty = dataSource.isEmptyCatalog();
			}
			if (empty) {
				// 空目录
				showEmpty();
			} else {
				// 目录数据加载错误
				showError();
			}
		}
	}

	/**
	 * 将目录整理成分篇、章节两级结构，并记录章节位置与两级位置的对应关系
	 */
	private void composeCatalog(List<ChapterItem> cs) {
		// Both maps are cleared on every call, so keys never outlive the list they were built
		// from; null or empty input also sets chapters to null, which setCatalogData treats as no
		// data.
		positionToKey.clear();
		keyToPosition.clear();
		if (cs == null || cs.isEmpty()) {
			chapters = null;
			return;
		}
		// 是否以平列形式展示目录
		if (flatList) {
			// Flat mode keeps a copy of the caller's list and records no keys.
			chapters = new ArrayList<ChapterItem>(cs);
			return;
		}
		// The existing list object is cleared and reused rather than reallocated.
		if (chapters == null) {
			chapters = new ArrayList<ChapterItem>();
		} else {
			chapters.clear();
		}
		if (AppConfig.DEBUG) {
			LogUtils.d("CatalogView", "composeCatalogInfo begin ======== ");
		}
		// global_pos counts every input item, including ones that fit neither branch below (level
		// 0 or less after the first group), so indexes stay aligned with the caller's list even
		// when an item gets no key.
		int global_pos = 0;
		hasSubItems = false;
		for (ChapterItem chapterItem : cs) {
			int level = chapterItem.getLevel();
			if (level == 1
					|| chapters.isEmpty()// 一级目录，或者还没有分篇时，
										// 一律当做level == 1
					) {
				// Items are reused across calls; clearing an old sub-item list stops a second
				// compose from appending the same children again.
				List<ChapterItem> subList = chapterItem.getSubItems();
				if (subList != null && !subList.isEmpty()) {
					subList.clear();
				}
				chapters.add(chapterItem);
				putKeys(global_pos, chapters.size() - 1, -1);
			} else if (level > 1) {
				if (!hasSubItems) {
					hasSubItems = true;
				}
				if (!chapters.isEmpty()) {
					// 去最后一个分篇的目录
					ChapterItem lastChapterItem = chapters
							.get(chapters.size() - 1);
					List<ChapterItem> subList = lastChapterItem.getSubItems();
					if (subList == null) {
						// 设置分篇的子章节list
						subList = new ArrayList<ChapterItem>();
						lastChapterItem.setSubItems(subList);
					}
					// Example: levels 1,2,2,1,2 give groups 0 and 1 and keys 0 -> "0,-1", 1 ->
					// "0,0", 2 -> "0,1", 3 -> "1,-1", 4 -> "1,0"; a leading level-2 item becomes a
					// group.
					subList.add(chapterItem);
					putKeys(global_pos, chapters.size() - 1, subList.size() - 1);
				}
			}
			global_pos++;
		}
		if (AppConfig.DEBUG) {
			LogUtils.d("CatalogView", "composeCatalogInfo end ======== ");
		}
	}

	private void putKeys(int pos, int groupPos, int childPos) {
		String key = groupPos + "," + childPos;
		positionToKey.put(pos, key);
		keyToPosition.put(key, pos);
	}

	/**
	 * Pushes the composed chapters to the adapter, then highlights the current chapter and, after
	 * a reload, scrolls to it.
	 */
	private void refreshList() {
		if (null == adapter)
			return;
		adapter.setData(chapters);
		// 没有当前行，则展开全部目录
		if (!selectCurrentItem) {
			for (int i = 0, size = adapter.getGroupCount(); i < size; i++) {
				catalogList.expandGroup(i);
			}
			return;
		}
		if (dataSource == null)
			return;
		// 章节ID对应位置游标
		int global_pos = dataSource.getCurrentChapterIndex();
		// The current flat index is turned into group/child by splitting its key at the comma,
		// e.g. "1,0" gives group 1, child 0. Without a key, group stays the flat index and child
		// stays -1, as in flat mode.
		int groupPos = global_pos;
		int childPos = -1;
		if (!flatList) {
			if (positionToKey != null && !positionToKey.isEmpty()) {
				String key = positionToKey.get(global_pos);
				if (!TextUtils.isEmpty(key)) {
					int index = key.indexOf(",");
					if (index >= 0) {
						// 大篇类型，groupPosition表示大篇的index，childPosition表示当前第几章
						String strgroupPos = key.substring(0, index);
						String strchildPos = key.substring(index + 1);
						try {
							groupPos = Integer.valueOf(strgroupPos);
							childPos = Integer.valueOf(strchildPos);
						} catch (Exception e) {
						}
					}
				}
			}
			// 展开目录
			updateExpandState(groupPos);
		}
		// 设置父子的游标信息
		adapter.setCurrentPosition(groupPos, childPos);
		// In expandMode 0 the list scrolls three rows above the current flat index, e.g. chapter
		// 10 -> row 7, chapters 0 to 3 -> row 0. Otherwise the row is group + child + 1, e.g.
		// group 2 child 4 -> row 7.
		if (needScroll) {
			if (0 == expandMode) { // 展开时
				if (global_pos > 3) {
					global_pos -= 3;
				} else {
					global_pos = 0;
				}
				catalogList.setSelection(global_pos);
			} else { // 依次展开，不展开时
				catalogList.setSelection(groupPos + childPos + 1);
			}
			needScroll = false;
		}
	}

	/**
	 * 展开目录的情况。<br>
	 * <li>展开当前的</li> <li>展开全部的</li>
	 * 
	 * @param groupPos
	 *            groupPosition
	 */
	private void updateExpandState(int groupPos) {
		// Only applies to grouped catalogs. Mode 0 expands every group; otherwise every group but
		// groupPos is collapsed and groupPos is expanded only when it is below the group count, so
		// a position past the end opens nothing.
		int itemCount;
		if (flatList)
			return;
		// 展开全部目录
		itemCount = adapter.getGroupCount();
		if (0 == expandMode) {
			// 展开全部章节
			for (int i = 0; i < itemCount; i++) {
				catalogList.expandGroup(i);
			}
		}
		// 展开当前章节
		else {

			for (int i = 0; i < itemCount; i++) {
				if (i != groupPos)
					catalogList.collapseGroup(i);
			}

			if (groupPos < itemCount) {
				catalogList.expandGroup(groupPos);
			}
		}
	}

	/**
	 * note: implements {@link CatalogCallback#refresh()}
	 */
	@Override
	public void refresh() {
		// Unlike reload, this refresh neither re-applies the theme nor scrolls.
		handler.sendMessage(handler.obtainMessage(refreshMsg));
	}

	/**
	 * 设置目录的数据源，并刷新界面。<br>
	 * 
	 * @param list
	 *            数据源, 形如
	 * 
	 *            <pre>
	 *     1.大篇罪
	 *       第01章谚
	 *       第02章
	 *     2.大篇硕鼠
	 *       第01章跋
	 *       第02章行
	 * </pre>
	 * @param isSetTags
	 *            list结构是否为平铺形式
	 */
	public void setCatalog(List<ChapterItem> list, boolean isSetTags) {
		// The flag is set before setCatalogData because composeCatalog reads it; loading is passed
		// as false, so an empty list shows the empty or error panel.
		flatList = isSetTags;
		setCatalogData(list, false);
	}

	/**
	 * note: implements {@link View.OnClickListener#onClick(View)}
	 */
	@Override
	public void onClick(View v) {
		// Only the download button and the retry button are handled; any other view using this
		// listener is ignored.
		int id = v.getId();
		if (id == R.id.reader_catalog_download_button) {
			/** 点击下载 */
			onDownloadClick();
			ReaderStats.logEvent("catalog_download");
		} else if (id == R.id.exception_button) {
			/** 重试 */
			if (listener != null) {
				listener.onRetry();
			}
		}
	}

	private void onDownloadClick() {
		if (downloadInfo == null) {
			return;
		}
		if (listener != null) {
			listener.onDownloadButtonClick(downloadInfo);
		}
	}

	/**
	 * 显示下载按钮<br>
	 * 这个函数带有setText动作,不要频繁调用.
	 * 
	 * @param downloadInfo
	 *            下载信息
	 */
	@Override
	public void setDownloadButton(CatalogViewDownloadInfo downloadInfo) {
		// Null info is dropped here; otherwise the update is posted so applyDownloadInfo touches
		// the views on the main thread.
		if (downloadInfo == null) {
			return;
		}
		Message msg = new Message();
		msg.what = downloadMsg;
		msg.obj = downloadInfo;
		handler.sendMessage(msg);
	}

	@Override
	public void showDownloadButton(CatalogViewDownloadInfo downloadInfo) {
		// Applied directly on the calling thread. uiState 6 hides the region and returns before
		// the info is stored; other states store it and copy text, clickability and enabled state
		// from it.
		if (downloadInfo == null) {
			return;
		}
		/** 隐藏下载按钮 */
		if (6 == downloadInfo.uiState) {
			downloadRegion.setVisibility(View.GONE);
			return;
		} else {
			downloadRegion.setVisibility(View.VISIBLE);
		}
		this.downloadInfo = downloadInfo;
		/** 设置按钮文案 */
		downloadButton.setText(downloadInfo.buttonText);
		/** 是否可以点击 */
		downloadButton.setClickable(downloadInfo.canClick);
		/** 是否enable */
		downloadButton.setEnabled(!downloadInfo.disable);
	}

	private void applyDownloadInfo(CatalogViewDownloadInfo downloadInfo) {
		if (downloadInfo == null) {
			return;
		}
		// Unlike showDownloadButton, the info is stored before the uiState check, so it is kept
		// even when the region is hidden.
		this.downloadInfo = downloadInfo;
		/** 隐藏下载按钮 */
		if (6 == downloadInfo.uiState) {
			downloadRegion.setVisibility(View.GONE);
			return;
		} else {
			downloadRegion.setVisibility(View.VISIBLE);
		}
		// uiState 0 uses built-in texts for buttonType 1 and 2, leaves the text unchanged for
		// other types and always enables the button; any other state hands the info to
		// showDownloadButton.
		if (0 == downloadInfo.uiState) {
			// 加载内置下载按钮的设置
			if (1 == downloadInfo.buttonType) {
				// 下载按钮
				downloadButton.setText(mContext.getResources().getString(R.string.reader_catalogview_book));
			} else if (2 == downloadInfo.buttonType) {
				// 解锁
				downloadButton.setText(mContext.getResources().getString(R.string.reader_catalogview_paid));
			}
			downloadButton.setClickable(true);
			downloadButton.setEnabled(true);
		} else {
			/** 外部的情况处理 */
			showDownloadButton(downloadInfo);
		}
	}

	/**
	 * 设置是否显示标题View
	 * 
	 * @param value
	 */
	public void setTitleRegionVisibility(boolean value) {
		titleRegion.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置是否显示底部下载区域View
	 * 
	 * @param value
	 */
	public void setDownloadRegionVisibility(boolean value) {
		downloadRegion.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否选择当前项
	 * 
	 * @param value
	 */
	public void setSelectedCurrentItem(boolean value) {
		// The flag is kept here as well because refreshList and onItemClicked read it, not only
		// the adapter.
		selectCurrentItem = value;
		if (adapter != null) {
			adapter.setSelectedCurrentItem(value);
		}
	}

	/**
	 * 设置是否是默认主题<br>
	 * 即不使用阅读器默认主题，使用整个app主题
	 * 
	 * @param defaultTheme
	 *            是否是默认主题
	 */
	public void setDefaultTheme(boolean defaultTheme) {
		// applyTheme only changes views if the resolved style id differs from the one last
		// applied.
		this.defaultTheme = defaultTheme;
		if (adapter != null) {
			adapter.setNeedDefaultTheme(defaultTheme);
		}
		applyTheme();
	}

	private ThemeStyle currentTheme;

	/**
	 * Picks the app style (never night mode) when defaultTheme is set, otherwise the reader style
	 * and its night flag. A null style leaves everything as it is, and a style with the same id as
	 * the last one applied is skipped.
	 */
	private void applyTheme() {
		ThemeStyle mCurrentStyle;
		boolean isNightMode;
		if (defaultTheme) {
			mCurrentStyle = ThemeManager.INSTANCE.getCurrentStyle();
			isNightMode = false;
		} else {
			mCurrentStyle = ReaderApi.getInstance(mContext).getThemeStyle();
			isNightMode = ReaderApi.getInstance(mContext).isNightMode();

		}
		if (mCurrentStyle == null)
			return;
		if (currentTheme != null
				&& currentTheme.getStyleId() == mCurrentStyle.getStyleId()) {
			return;
		}
		currentTheme = mCurrentStyle;
		Resources res = getContext().getResources();
		catalogList.setBackgroundResource(currentTheme.getBackgroundRes());
		titleRegion.setBackgroundResource(currentTheme.getBackgroundRes());
		topMargin.setBackgroundResource(currentTheme.getBackgroundRes());
		// Night mode tints the cover with a dark shade; day mode applies a transparent filter.
		bookCover.setColorFilter(ContextCompat.getColor(getContext(), isNightMode ? R.color.reader_bitmap_shade_color_dark : R.color.transparent));
		bookCover.setNightMode(isNightMode);
		titleText.setTextColor(ContextCompat.getColor(getContext(),
				isNightMode ? R.color.reader_textcolor_n_night : R.color.reader_textcolor_n_day));
		bookAuthor.setTextColor(ContextCompat.getColor(getContext(),
				isNightMode ? R.color.reader_textcolor_n_night : R.color.reader_text_color_middle_day));
		bookProgress.setTextColor(ContextCompat.getColor(getContext(),
				isNightMode ? R.color.reader_textcolor_n_night : R.color.reader_text_color_light_day));
		titleLine.setBackgroundColor(ContextCompat.getColor(getContext(),
				mCurrentStyle.getTitleLineColor()));
		catalogList.setSelector(currentTheme.getSelectorRes());
		exceptionLayout.setBackgroundResource(currentTheme.getBackgroundRes());
		exceptionButton.setBackgroundResource(currentTheme
				.getButtonBackgroundRes());
		exceptionButton.setTextColor(ContextCompat.getColor(getContext(), currentTheme
				.getButtonTextColor()));
		exceptionText.setTextColor(ContextCompat.getColor(getContext(), currentTheme
				.getExceptionTextColor()));
		downloadButton.setBackgroundResource(currentTheme
				.getButtonBackgroundRes());
		downloadButton.setTextColor(ContextCompat.getColor(getContext(), currentTheme
				.getButtonTextColor()));
		downloadRegion.setBackgroundResource(currentTheme.getBackgroundRes());
	}

	/**
	 * 设置是否是网络书籍
	 * 
	 * @param isNetBook
	 */
	public void setNetBook(boolean isNetBook) {
		this.netBook = isNetBook;
	}

	public void setListener(TimeTickListener listener) {
		this.listener = listener;
	}

	/**
	 * Called at the start of every list item click, before highlighting and chapter lookup.
	 */
	public void notifyItemClickStart() {
		if (listener != null) {
			listener.onItemClickStart();
		}
	}

	/**
	 * Shows the list, notifies the listener, hides the panel, then lets refreshList highlight and
	 * scroll.
	 */
	private void showList() {
		catalogList.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onCatalogShown();
		}
		hideException();
		refreshList();
	}

	private void hideList() {
		catalogList.setVisibility(View.GONE);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		catalogList.setOnScrollListener(listener);
	}

	/**
	 * 滚动ListView
	 * 
	 * @param dy
	 */
	public void scrollBy(int dy) {
		catalogList.scrollListBy(dy);
	}

	private void setBookInfo(BookInfo bookInfo) {
		// The top margin is only made visible here, never hidden again; its height is set once in
		// initView to the status bar height.
		if (ReaderUtils.needTopMargin()) {
			topMargin.setVisibility(View.VISIBLE);
		}
		titleText.setText(bookInfo.getBookName());
		bookCover.setDefaultImage(R.drawable.img_bookmark_def);
		bookCover.setImageUrl(bookInfo.getCoverUrl());
		bookAuthor.setText(bookInfo.getAuthor());
		List<ChapterItem> list = null;
		int count = 0;
		if (dataSource != null && (list = dataSource.getChapters()) != null) {
			count = list.size();
		}
		BookChapterInfo chapter = bookInfo.getBookChapterInfo();
		// Progress text needs both chapter info and a non-empty chapter list from the data source,
		// otherwise it is cleared. The stored progress is divided by 100, e.g. 2550 -> 25.5.
		if (chapter == null || count == 0) {
			bookProgress.setText(null);
		} else {
			bookProgress.setText(mContext.getString(R.string.reader_catalogview_progress_info, count,
					chapter.getProgress() / 100.0F));
		}
	}
}
