/*
 * Empty interface with no methods, so implementing it adds no behaviour.
 */
package com.bravadex.tmreader.business.bookshelf.content.listener;

public interface Marker {
}
