package com.bravadex.tmreader.business.voice.base;

/**
 * Marker interface for presenters.
 */
public interface BasePresenter {
}
