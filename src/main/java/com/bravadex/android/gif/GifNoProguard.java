package com.bravadex.android.gif;

/**
 * 混淆过程中要忽略的bean
 */
public interface GifNoProguard {

}
