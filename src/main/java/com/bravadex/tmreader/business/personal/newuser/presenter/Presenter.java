/*
 * Marker interface with no methods, used as the common presenter type that the card view accepts.
 */
package com.bravadex.tmreader.business.personal.newuser.presenter;

public interface Presenter {
}
