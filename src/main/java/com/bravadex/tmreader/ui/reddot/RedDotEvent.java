/*
 * Carries an integer type and arguments that groups pass down to every node through dispatchEvent.
 */
package com.bravadex.tmreader.ui.reddot;

/**
 * 小红点事件[RedDotEvent]
 */
public class RedDotEvent {

    private int type;

    private Object[] args;

    public RedDotEvent(int type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public int getType() {
        return type;
    }
}
