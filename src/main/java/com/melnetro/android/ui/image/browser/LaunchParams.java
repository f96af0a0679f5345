/*
 * Mutable options bag passed to ImageBrowserActivity.launch and read back by the activity and its
 * pager adapter. It holds the image list, start index, chrome flags, browse and open modes,
 * orientation, night mode, brightness flag, colour filter and the optional source bounds that
 * enable the zoom transition.
 */
package com.melnetro.android.ui.image.browser;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 参数类。
 */
public class LaunchParams {

	/**
	 * Starts as an empty list, so getItems is non-null unless replaced.
	 */
	private List<ImageItem> items = new ArrayList<ImageItem>();
	private int startIndex;
	private boolean showActionBar;
	private boolean showActionBarFlag;
	private boolean showIndexText;
	/**
	 * Defaults to PREVIEW, where tapping a page closes the browser.
	 */
	private BrowseMode browseMode = BrowseMode.PREVIEW;
    private OpenType openType = OpenType.FADE;

	private Rect bounds;
	private boolean fullScreen;

	private boolean portrait = true; // 竖屏
	private boolean nightMode = false; // 日夜间

	private boolean changeBrightness = true;

	private ColorMatrixColorFilter colorFilter = null;

	public ColorMatrixColorFilter getColorMatrixColorFilter() {
		return colorFilter;
	}

	public void setColorMatrixColorFilter(ColorMatrixColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}

	/**
	 * Compared with the current orientation; an orientation is requested only when the two differ.
	 */
	public boolean isPortrait() {
		return portrait;
	}

	public void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	public boolean isNightMode() {
		return nightMode;
	}

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	public boolean isChangeBrightness() {
		return changeBrightness;
	}

	public void setChangeBrightness(boolean changeBrightness) {
		this.changeBrightness = changeBrightness;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

    /**
     * 起点区域位置，设置该rect才有过渡动画
     */
	public void setBounds(Rect bounds) {
		// A non-empty rect enables the zoom transition; launch resets it to null when the start
		// item is unusable.
		this.bounds = bounds;
	}

    public Rect getBounds() {
		return bounds;
	}

	/**
	 * @param urls 资源列表
	 */
	public void setUrls(List<String> urls) {
		// Appends to existing items rather than replacing them; each URL becomes an item with null
		// extra fields. Null or empty input leaves the list unchanged.
		if (urls != null && !urls.isEmpty()) {
			for (String url : urls) {
				ImageItem item = new ImageItem(url, null, null);
				items.add(item);
			}
		}
	}
	
	public void setItems(List<ImageItem> data) {
		// Replaces the list only for non-empty data; null or an empty list keeps the current
		// items.
		if (data != null && !data.isEmpty()) {
			items.clear();
			items.addAll(data);
		}
	}

	/**
	 * @param startIndex 起始位置<br/>
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @param showActionBarFlag 是否显示工具栏
	 */
	public void setShowActionBarFlag(boolean showActionBarFlag) {
		this.showActionBarFlag = showActionBarFlag;
	}

	public List<ImageItem> getItems() {
		return items;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		// Clamps the stored index: with 5 items, 7 or -1 both yield 0, so callers never get an
		// index outside the list.
		int count = items != null ? items.size() : 0;
		return (startIndex < 0 || startIndex >= count) ? 0 : startIndex;
	}
    
	public boolean isShowActionBarFlag() {
		return showActionBarFlag;
	}

	public boolean isShowIndexText() {
		return showIndexText;
	}

	public void setShowIndexText(boolean showIndexText) {
		this.showIndexText = showIndexText;
	}

	public boolean isShowActionBar() {
		return showActionBar;
	}

    public OpenType getOpenType() {
        return openType;
    }

    public BrowseMode getBrowseMode() {
        return browseMode;
    }

	/**
	 * 启动类型<br/>
	 */
	public enum OpenType {
		LEFTRIGHT,
		FADE;
	}

	/**
	 * 浏览模式<br/>
	 *         PREVIEW: 预览<br/>
	 *         DETAILS: 详情<br/>
	 */
	public enum BrowseMode {
		PREVIEW,
		DETAILS;
	}
}
