/*
 * Red-dot node that reports a boolean flag, read by counting groups.
 */
package com.bravadex.tmreader.ui.reddot;

public interface FlaggedRedDotNode extends RedDotNode {
    boolean isFlagged();
}
