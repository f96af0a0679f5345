/*
 * Red-dot node that exposes an integer count that can be read and set.
 */
package com.bravadex.tmreader.ui.reddot;

public interface CountRedDotNode extends RedDotNode {
    int getCount();

    void setCount(int newCount);
}
