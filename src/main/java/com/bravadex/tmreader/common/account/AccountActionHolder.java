/*
 * Holds a mutable UserAccountAction and prints as that action when one is set.
 */
package com.bravadex.tmreader.common.account;

public final class AccountActionHolder {
    public UserAccountAction action;

    @Override
    public String toString() {
        if (action != null) {
            return action.toString();
        }
        return super.toString();
    }
}
