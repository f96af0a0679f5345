/*
 * Callbacks from the catalog list: a chapter was tapped, or a reload is allowed.
 */
package com.bravadex.reader.menu.drawer.catalog;

public interface CatalogCallback {
	
	void onChapterSelected(int index);
	
	boolean canReload();
	
}
