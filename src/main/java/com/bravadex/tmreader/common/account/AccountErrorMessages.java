/*
 * Maps account error codes from the server to messages from the app's string resources, using the
 * application context. Codes 103001, 103002 and 20101205 share the invalid-user message. Codes
 * 20101101 to 20101110 share the bind-failure message.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.ParseUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.melnetro.android.main.R;

final class AccountErrorMessages {
    /**
     * Returns null for an empty code and for any code that no case or range matches, so callers
     * must be ready for no message.
     */
    static String getErrorMessage(String errorCode, String message) {
        String ret = null;
        if (TextUtils.isEmpty(errorCode)) return ret;

        final Context context = MelneTroApplication.getAppContext();
        switch (errorCode) {
            case "103001":
            case "103002":
            case "20101205": {
                ret = context.getString(R.string.account_err_invalid_user);
                break;
            }
            case "103003": {
                ret = context.getString(R.string.account_err_device_num_limit);
                break;
            }
            case "20101201": {
                ret = context.getString(R.string.account_err_gender_invalid);
                break;
            }
            case "20101202": {
                ret = context.getString(R.string.account_err_nick_name_empty);
                break;
            }
            case "20101203": {
                // The argument 10 is passed as the format argument of the too-long nickname
                // string.
                ret = context.getString(R.string.account_err_nick_name_too_long, 10);
                break;
            }
            case "20101204": {
                ret = context.getString(R.string.account_err_nick_name_illegal);
                break;
            }
            default: {
                // 绑定失败的错误码区间
                int errCode = ParseUtils.getInt(errorCode, -1);
                // The code string is parsed first. For example, "20101105" gives 20101105, which
                // is inside the range and picks the bind-failure message. A non-numeric code
                // parses to -1, matches nothing and leaves null.
                if (errCode >= 20101101 && errCode <= 20101110) {
                    ret = context.getString(R.string.account_err_bind_fail);
                }
            }
        }
        return ret;
    }
}
