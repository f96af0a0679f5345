/*
 * Holds one login or logout event as three strings, action, type and src, and carries it through
 * JSON, Parcel and comparisons. buildUserStatInfo and the JSONObject constructor form a round trip
 * that Account uses to persist the source, writeToParcel and the Parcel constructor form another,
 * and diff tests the three fields for equality.
 */
package com.bravadex.tmreader.common.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnetro.android.NoProGuard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户统计信息实体类。
 */
public class UserAccountAction implements Parcelable, NoProGuard {

    /** 表示登录行为的type：原生 */
    public static final String LOGIN_TYPE_NATIVE = "native";

    /** 表示原生登录行为的source：未知来源 */
    public static final String LOGIN_TYPE_NATIVE_SRC_UNKNOWN = "unknown";

    /** 表示登录行为的type：WEBVIEW登录*/
    public static final String LOGIN_TYPE_WEBVIEW = "webview";

    /** 表示登出行为的type：原生 */
    public static final String LOGOUT_TYPE_NATIVE = "native";

    /** 表示登出行为的原因：未知来源 */
    public static final String LOGOUT_TYPE_NATIVE_SRC_UNKNOWN = "unknown";

    /** 表示登出行为的原因：bduss过期 */
    public static final String LOGOUT_TYPE_NATIVE_SRC_BDUSS_EXPIRED = "bduss_expired";

    /** 表示登出行为的原因：其他 */
    public static final String LOGOUT_TYPE_NATIVE_SRC_OTHERS = "others";

    /** 表示登出行为的原因：web端bduss过期 */
    public static final String LOGOUT_TYPE_NATIVE_SRC_WEBVIEW_BDUSS_EXPIRED = "web_bduss_expired";

    public static final String INTENT_EXTRA_KEY_LOGIN_SRC = "intent_extra_key_login_src";

    private final String mAction;

    private final String mType;

    private final String mSrc;

    public static final String KEY_ACTION = "action";

    public static final String KEY_TYPE = "type";

    public static final String KEY_SRC = "src";

    public UserAccountAction(String action, String type, String src) {
        mAction = action;
        mType = type;
        mSrc = src;
    }

    /**
     * 用户行为枚举类
     *
     */
    public enum UserAccountActionEnum {
        /**登录行为*/
        LOGIN("login"),
        /**登出行为*/
        LOGOUT("logout");

        private String mName;

        UserAccountActionEnum(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    };

    /**
     * Stores the enum's name, "login" or "logout", as the action string.
     */
    public UserAccountAction(UserAccountActionEnum actionEnum, String type, String src) {
        this(actionEnum.getName(), type, src);
    }

    /**
     * Null input throws a JSONException with an empty message; each missing key becomes "", so
     * none of the three fields is null after this constructor returns normally.
     */
    public UserAccountAction(JSONObject userStat) throws JSONException {
        if (userStat == null) {
            throw new JSONException("");
        }
        if (userStat.has(KEY_ACTION)) {
            mAction = userStat.getString(KEY_ACTION);
        } else {
            mAction = "";
        }
        // type 可以为空
        if (userStat.has(KEY_TYPE)) {
            mType = userStat.getString(KEY_TYPE);
        } else {
            mType = "";
        }
        // src 可以为空
        if (userStat.has(KEY_SRC)) {
            mSrc = userStat.getString(KEY_SRC);
        } else {
            mSrc = "";
        }
    }

    /**
     * Returns null when action is null, which callers treat as nothing to save. A null src is
     * written as "", while a null type is passed to put, which in org.json drops the key, so
     * reloading turns it into "".
     */
    public JSONObject buildUserStatInfo() throws JSONException {
        final JSONObject jo = new JSONObject();
        if (mAction != null) {
            jo.put(KEY_ACTION, mAction);
            jo.put(KEY_TYPE, mType);
            jo.put(KEY_SRC, mSrc != null ? mSrc : "");
        } else {
            return null;
        }
        return jo;
    }

    public String getAction() {
        return mAction;
    }

    public String getType() {
        return mType;
    }

    public String getSrc() {
        return mSrc;
    }

    @Override
    public String toString() {
        // Falls back to "" when the action is null or building the JSON fails.
        JSONObject jo = null;
        try {
            jo = buildUserStatInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo != null ? jo.toString() : "";
    }

    /**
     * 判断两个{@code UserAccountAction}是否相同，判断action，type，src
     * @param action 用户行为信息
     * @return 是否相同
     */
    public boolean diff(UserAccountAction action) {
        // A null argument gives false; fields are compared with TextUtils.equals, so null and null
        // match but null and "" do not. Account.isSameAs relies on this for account sources.
        if (action == null) {
            return false;
        }

        if (action == this) {
            return true;
        }

        return (TextUtils.equals(action.getAction(), getAction())
                && TextUtils.equals(action.getSrc(), getSrc())
                && TextUtils.equals(action.getType(), getType()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes action, type, src in this order; the Parcel constructor reads them back in the same
     * order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mAction);
        out.writeString(mType);
        out.writeString(mSrc);
    }

    /**
     * Recreates instances through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<UserAccountAction> CREATOR = new Parcelable.Creator<UserAccountAction>() {

        @Override
        public UserAccountAction createFromParcel(Parcel in) {
            return new UserAccountAction(in);
        }

        @Override
        public UserAccountAction[] newArray(int size) {
            return new UserAccountAction[size];
        }
    };

    private UserAccountAction() {
        mAction = "";
        mType = "";
        mSrc = "";
    }

    UserAccountAction(Parcel in) {
        mAction = in.readString();
        mType = in.readString();
        mSrc = in.readString();
    }
}
