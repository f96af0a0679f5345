/*
 * Each constant is declared as (key, location), in the constructor's parameter order, and both
 * values are read through the getters. In the constants here, location takes only the values 1, 2
 * or 3. Several constants share a key, such as the three that use key 0.
 */
package com.bravadex.android.security;

public enum GeneralSignType {
    BEFORE_ACCOUNT_KEY_TYPE (0, 1),
    APPEND_ACCOUNT_KEY_TYPE (0, 2),
    INSERT_ACCOUNT_KEY_TYPE (0, 3),
    APPEND_BOOK_KEY_TYPE (1, 2),
    BEFORE_BOOK_KEY_TYPE (1, 1),
    INSERT_BOOK_KEY_TYPE (1, 3),
    APPEND_MONTHLY_PAY_KEY_TYPE (4, 2),
    APPEND_CHARGE_AND_COLECTION_KEY_TYPE (5, 2),
    INSERT_CHARGE_AND_COLECTION_KEY_TYPE (5, 3),
    APPEND_WRITER_KEY_TYPE (6, 2),
    APPEND_MODIFY_CHAPTER_KEY_TYPE (7, 2),
    APPEND_WRITER_LABEL_KEY_TYPE (8, 2),
    APPEND_RECOMMEND_BOOK_KEY_TYPE (9, 2),
    BEFORE_REPORT_KEY_TYPE (10, 1),
    APPEND_CHECKIN_KEY_TYPE (2, 2),
    APPEND_LIVEING_KEY_TYPE (3, 2),
    APPEND_COLLECTION_BOOK_KEY_TYPE (11, 2),
    APPEND_CLOSE_MSG_KEY_TYPE (12, 2),
    APPEND_MSG_CENTER (13, 2),
    APPEND_USER_LOG (14, 2),
    ACCOUNT_KRY_NEW_TYPE (15, 2),
    ACCOUNT_EVA_NEW_TYPE (16, 2),
    APPEND_SHARE_KEY_TYPE (17, 2)
    ;

    /**
     * Both fields start at -1, but the constructor always overwrites them.
     */
    private int mLocation = -1;
    private int mKey = -1;

    GeneralSignType(int key, int location) {
        this.mLocation = location;
        this.mKey = key;
    }

    public int getLocation() {
        return mLocation;
    }

    public int getKey() {
        return mKey;
    }
}
