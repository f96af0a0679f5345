/*
 * Assembles the pull-down label feature from one label model and one shared LabelStyle. The
 * constructor builds a PageLabelLayer, then a ScrollPageView that draws from that layer, then a
 * ScrollGestureListener that drives both. The three getters overridden from AbstractFeature hand
 * these objects to the SDK as its page, surface and gesture listeners. The controller also
 * subscribes to the model, so a data change re-registers the layer's listener, and a theme change
 * goes through setNightMode.
 */
package com.bravadex.reader.label;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.AbstractFeature;
import com.bravadex.android.readsdk.feature.GestureListener;
import com.bravadex.android.readsdk.feature.PageEventListener;
import com.bravadex.android.readsdk.feature.SurfaceListener;
import com.bravadex.tmreader.reader.model.ThemeChangeListener;
import com.bravadex.tmreader.reader.theme.ThemePalette;

public class PageController extends AbstractFeature implements LabelContract.ChangeListener, ThemeChangeListener {

  private PageLabelLayer pageCache;
  private ScrollPageView pageView;
  private ScrollGestureListener gestureListener;

  @Override
  public PageEventListener getPageListener() {
    return getPageCache();
  }

  @Override
  public SurfaceListener getSurfaceListener() {
    return getPageView();
  }

  @Override
  public GestureListener getGestureListener() {
    return getScrollGestureListener();
  }

  public PageController(ReaderSdk readerSdk, LabelContract.LabelModel labelModel) {
    super(readerSdk);
    // The layer and the view are built from this same style object.
    LabelStyle style = new LabelStyle(readerSdk);
    pageCache = new PageLabelLayer(readerSdk, labelModel, style);
    pageView = new ScrollPageView(readerSdk, readerSdk.getReaderView(), pageCache, labelModel, style);
    // The gesture listener takes the layer and the view that were just built, so it has to be
    // constructed after both.
    gestureListener = new ScrollGestureListener(pageCache, pageView, labelModel);
    labelModel.addListener(this);

  }

  public ScrollPageView getPageView() {
    return pageView;
  }

  public PageLabelLayer getPageCache() {
    return pageCache;
  }

  public ScrollGestureListener getScrollGestureListener() {
    return gestureListener;
  }

  public boolean isScrolling(){
    return gestureListener.isScrolling();
  }

  public void setNightMode(boolean nightMode) {
    pageView.setNightMode(nightMode);
    // The layer's cache is cleared after the view switches colours, so nothing cached under the
    // previous mode is kept.
    pageCache.clearCache();
  }

  @Override
  public void onDataChanged() {
    pageCache.registerListener();
  }

  @Override
  public void onThemeChanged(ThemePalette theme, boolean isNightTheme) {
    setNightMode(isNightTheme);
  }

}
