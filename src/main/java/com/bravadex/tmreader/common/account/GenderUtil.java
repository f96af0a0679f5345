/*
 * Converts between gender text, integer ids 1, 2 and 3, and display text; any unrecognized input
 * collapses to 3 or to the default label.
 */
package com.bravadex.tmreader.common.account;

import android.text.TextUtils;

public class GenderUtil {

    public static class GenderConverter {

        public static int parseGender(String genderStr) {
            int genderId;
            if (TextUtils.equals(genderStr, "女")) {
                genderId = 2;
            } else if (TextUtils.equals(genderStr, "男")) {
                genderId = 1;
            } else {
                genderId = 3;
            }
            return genderId;
        }

        /**
         * Example: 0 or 4 become 3, and 2 stays 2; fromJson uses this to keep stored ids within
         * 1..3.
         */
        public static int normalizeGender(int gender) {
            if (gender >= 1 && gender <= 3) {
                return gender;
            }

            return 3;
        }

        /**
         * Only 1 and 2 have their own label; 3 and every other value share the default branch.
         */
        public static String toString(int genderId) {
            String genderStr;
            switch (genderId) {
                case 1:
                    genderStr = "男";
                    break;
                case 2:
                    genderStr = "女";
                    break;
                default:
                    genderStr = "保密";
                    break;
            }
            return genderStr;
        }
    }
}
