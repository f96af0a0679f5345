/*
 * Receives download-button setup, download-progress updates and requests to reload the catalog.
 */
package com.bravadex.reader.menu.drawer.catalog;

import com.bravadex.tmreader.reader.model.CatalogViewDownloadInfo;

public interface CatalogDownloadListener {

	void setDownloadButton(CatalogViewDownloadInfo downloadInfo);
	
	void updateDownloadInfo(CatalogViewDownloadInfo downloadInfo);
	
	void requestRefresh();
	
}
