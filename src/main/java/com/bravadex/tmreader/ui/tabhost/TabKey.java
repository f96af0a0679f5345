/*
 * Holds the key BaseTabHost uses to index a tab's indicator and click callbacks; setters chain.
 */
package com.bravadex.tmreader.ui.tabhost;

public class TabKey {
	private boolean selected;
	private String key = "undefined";

	public TabKey setSelected(boolean selected){
		this.selected = selected;
		return this;
	}
	
	public TabKey setKey(String key){
		this.key = key;
		return this;
	}

	public String getKey(){
		return key;
	}
}
