/*
 * Holds a final-field snapshot of an online account, built either through AccountBuilder or by
 * merging a server JSON reply into an earlier snapshot with fromJson. The constructor normalizes
 * the builder before copying it: username is replaced by displayName, the gender text is derived
 * from genderId, and the two float balances are kept only for a valid type-2 account. equals and
 * hashCode look at uid alone, while isSameAs compares every field plus the account source. The
 * account source is persisted separately as JSON through saveAccountSource and read back with
 * loadAccountSource.
 */
package com.bravadex.tmreader.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.ParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Online account info
 */
public class Account {
    public final String uid;

    public final String session;

    public final String openId;

    public final int type;

    public final String accessToken;

    public final long expiresIn;

    public final String displayName;

    public final String username;

    public final String email;

    public final String phone;

    public final String portraitUri;

    public final String portraitUri2;

    public final String gender;

    public final int genderId;

    public final String province;

    public final String city;

    public final int loginType;

    public final float tDou;

    public final float tYDou;

    /** 用户信息来源 */
    public final UserAccountAction accountSrc;

    /**
     * Builds from a fresh builder, so uid and session are null, isValid is false, type and
     * loginType are -1, genderId is 3, and both balances end up 0.
     */
    public Account() {
        this(new AccountBuilder());
    }

    /**
     * Mutates the passed builder: its username and gender are overwritten before copying, so
     * values set through setUsername or setGender never reach the account.
     */
    public Account(AccountBuilder ab) {
        // username 统一使用 displayName
        if (!TextUtils.equals(ab.username, ab.displayName)) {
            ab.username = ab.displayName;
        }

        // 由 genderId 生成 gender
        ab.gender = GenderUtil.GenderConverter.toString(ab.genderId);

        // uid, session and type must be assigned before the isTypeTwo call below, because that
        // check reads these final fields of the object still under construction.
        uid = ab.uid;
        openId = ab.openId;
        accessToken = ab.accessToken;
        expiresIn = ab.expiresIn;
        displayName = ab.displayName;
        username = ab.username;
        loginType = ab.loginType;
        session = ab.session;
        type = ab.type;
        gender = ab.gender;
        genderId = ab.genderId;

        portraitUri = ab.portraitUri;
        portraitUri2 = ab.portraitUri2;

        email = ab.email;
        phone = ab.phone;

        province = ab.province;
        city = ab.city;

        accountSrc = ab.accountSrc;

        // Example: type 2 with a non-empty uid and session keeps a tDou of 3.5; the same data with
        // type 1 or an empty session stores 0 for both balances.
        if (isTypeTwo()) {
            tDou = ab.tDou;
            tYDou = ab.tYDou;
        } else {
            tDou = 0;
            tYDou = 0;
        }
    }

    /**
     * Writes the source as JSON text under key_account_src. Nothing is written when the source is
     * null or its action is null (buildUserStatInfo then returns null), so an earlier stored value
     * stays in place; a JSONException is only printed.
     */
    protected static void saveAccountSource(Context context, UserAccountAction accountSource) {
        if (accountSource != null) {
            // 保存
            try {
                JSONObject jo = accountSource.buildUserStatInfo();
                if (jo != null) {
                    AccountPreferences.putString(context, "key_account_src", jo.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An absent or empty stored string, or text that fails to parse as JSON, yields null;
     * otherwise keys missing from the JSON come back as empty strings.
     */
    protected static UserAccountAction loadAccountSource(Context context) {
        try {
            String userStatInfo = AccountPreferences.getString2(context, "key_account_src", null);
            if (!TextUtils.isEmpty(userStatInfo)) {
                JSONObject jo = new JSONObject(userStatInfo);
                return new UserAccountAction(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Identity is uid only: two accounts with the same uid but different sessions or names are
     * equal, and two accounts with a null uid are equal too; hashCode gives 0 for a null uid, so
     * the pair stays consistent.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Account that = (Account) obj;
        return !(uid != null ? !uid.equals(that.uid) : that.uid != null);
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Account{ "
                + "uid = '"   + uid   + '\''
                + ", session = '" + session + '\''
                + ", openid = '" + openId + '\''
                + ", type = '" + type + '\''
                + ", accessToken = '" + accessToken + '\''
                + ", expiresIn = '" + expiresIn + '\''
                + ", displayname = '" + displayName + '\''
                + ", username ='" + username + '\''
                + ", email = '" + email + '\''
                + ", phone = '" + phone + '\''
                + ", gender = '" + gender + '\''
                + ", genderId = " + genderId
                + ", province = '" + province + '\''
                + ", city = '" + city + '\''
                + ", loginType = '" + loginType + '\''
                + ", portraitUri = '" + portraitUri + '\''
                + ", portraitUri2 = '" + portraitUri2 + '\''
                + ", tDou = '" + tDou + '\''
                + ", tYDou = '" + tYDou + '\''
                + ", accountSrc = '" + accountSrc + '\''
                + "}";
    }

    /**
     * Both type checks require isValid first, so a type-2 account with an empty session still
     * reports false.
     */
    public boolean isTypeTwo() {
        return isValid() && type == 2;
    }

    public boolean isTypeOne() {
        return isValid() && type == 1;
    }

    /**
     * Valid means uid and session are both non-null and non-empty; no other field is checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(session);
    }

    /**
     * 判断两个{@code Account}是否相同，比较全部字段及
     * {@link UserAccountAction#diff(UserAccountAction)}
     *
     * @param account {@code Account}对象
     * @return 是否相同
     */
    public boolean isSameAs(Account account) {
        if (account == null) {
            return false;
        }

        if (account == this) {
            return true;
        }

        // Two null sources count as the same; one null and one non-null count as different;
        // otherwise UserAccountAction.diff decides.
        boolean isSameAccountSrc = (account.accountSrc == null && accountSrc == null)
                || (account.accountSrc != null && accountSrc != null
                    && account.accountSrc.diff(accountSrc));

        // Float balances are compared with ==, and strings with TextUtils.equals, which treats two
        // nulls as equal.
        return isSameAccountSrc
                && TextUtils.equals(account.uid, uid)
                && TextUtils.equals(account.openId, openId)
                && TextUtils.equals(account.accessToken, accessToken)
                && (account.expiresIn == expiresIn)
                && TextUtils.equals(account.displayName, displayName)
                && TextUtils.equals(account.username, username)
                && (account.loginType == loginType)
                && TextUtils.equals(account.session, session)
                && (account.type == type)
                && TextUtils.equals(account.gender, gender)
                && (account.genderId == genderId)
                && TextUtils.equals(account.portraitUri, portraitUri)
                && TextUtils.equals(account.portraitUri2, portraitUri2)
                && (account.tDou == tDou)
                && (account.tYDou == tYDou)
                && TextUtils.equals(account.email, email)
                && TextUtils.equals(account.phone, phone)
                && TextUtils.equals(account.province, province)
                && TextUtils.equals(account.city, city);
    }

    /**
     * Merges a server reply into oldAccount. Numeric fields present in the reply replace the old
     * values; string fields are chosen by ParseUtils.firstNotEmpty with the reply's value passed
     * first; openId, accessToken and expiresIn always come from the old account because the reply
     * is never read for them. An empty string, or malformed JSON, yields a blank Account rather
     * than oldAccount.
     */
    public static Account fromJson(Account oldAccount, String json) {
        if (TextUtils.isEmpty(json)) {
            return new Account();
        }

        // A null oldAccount is replaced by a blank one, so the fallbacks below become builder
        // defaults such as genderId 3 and type -1.
        Account tmpOldAccount = oldAccount != null ? oldAccount : new Account();
        Account newAccount;

        try {
            JSONObject jobj = new JSONObject(json);
            String uid = jobj.optString("userId");
            String session = jobj.optString("tsid");
            String displayName = jobj.optString("nickName");
            String portraitUri = jobj.optString("photo");
            // -1 marks an absent value for the int and float fields, tested below with > -1 and >=
            // 0, so a real -1 (or any negative balance) from the server counts as missing.
            int gender = jobj.optInt("gender", -1);
            int loginType = jobj.optInt("loginType", -1);
            float tDou = (float) jobj.optDouble("tDou", -1);
            float tYDou = (float) jobj.optDouble("tYDou", -1);
            int type = jobj.optInt("userType", -1);

            AccountBuilder builder = new AccountBuilder();
            // 缺失的字段沿用旧账号的值
            builder.genderId = GenderUtil.GenderConverter.normalizeGender(gender > -1 ? gender : tmpOldAccount.genderId);
            builder.gender = GenderUtil.GenderConverter.toString(builder.genderId);
            builder.type = type > -1 ? type : tmpOldAccount.type;
            builder.loginType = loginType > -1 ? loginType : tmpOldAccount.loginType;
            // A tDou of 0 in the reply is kept, since the test is >= 0, while an absent tDou (-1)
            // falls back to the old balance; the constructor still zeroes both unless the result
            // is a valid type-2 account.
            builder.tDou = tDou >= 0 ? tDou : tmpOldAccount.tDou;
            builder.tYDou = tYDou >= 0 ? tYDou : tmpOldAccount.tYDou;
            builder.uid = ParseUtils.firstNotEmpty(uid, tmpOldAccount.uid);
            builder.session = ParseUtils.firstNotEmpty(session, tmpOldAccount.session);
            builder.displayName = ParseUtils.firstNotEmpty(displayName, tmpOldAccount.displayName);
            builder.portraitUri = ParseUtils.firstNotEmpty(portraitUri, tmpOldAccount.portraitUri);
            builder.username = ParseUtils.firstNotEmpty(tmpOldAccount.username, builder.displayName);
            builder.portraitUri2 = ParseUtils.firstNotEmpty(tmpOldAccount.portraitUri2, tmpOldAccount.portraitUri);
            builder.accessToken = tmpOldAccount.accessToken;
            builder.expiresIn = tmpOldAccount.expiresIn;
            builder.openId = tmpOldAccount.openId;

            newAccount = new Account(builder);

        } catch (JSONException e) {
            e.printStackTrace();
            newAccount = new Account();
        }

        return newAccount;
    }

    /**
     * Mutable holder consumed by the Account constructor. Defaults: loginType and type -1,
     * genderId 3, everything else null or 0. tDou, tYDou, email, phone and accountSrc have no
     * setter here and are filled through package access or the copy constructor.
     */
    public static class AccountBuilder  {
        String uid;

        String session;

        String openId;

        String accessToken;

        long expiresIn;

        String displayName;

        String username;

        int loginType = -1;

        int type = -1;

        String gender;

        int genderId = 3;

        String portraitUri;

        String portraitUri2;

        float tDou;

        float tYDou;

        String email;

        String phone;

        String province;

        String city;

        UserAccountAction accountSrc;

        public AccountBuilder() {

        }

        /**
         * A null account leaves the defaults. accountSrc is rebuilt from its action, type and src,
         * so the builder gets its own UserAccountAction instance instead of sharing the account's.
         */
        public AccountBuilder(Account account) {
            if (account == null) {
                return;
            }

            uid = account.uid;
            openId = account.openId;
            accessToken = account.accessToken;
            expiresIn = account.expiresIn;
            displayName = account.displayName;
            username = account.username;
            loginType = account.loginType;
            session = account.session;
            type = account.type;
            gender = account.gender;
            genderId = account.genderId;
            portraitUri = account.portraitUri;
            portraitUri2 = account.portraitUri2;
            tDou = account.tDou;
            tYDou = account.tYDou;
            email = account.email;
            phone = account.phone;
            province = account.province;
            city = account.city;

            if (account.accountSrc == null) {
                accountSrc = null;
            } else {
                accountSrc = new UserAccountAction(account.accountSrc.getAction(), account.accountSrc.getType(), account.accountSrc.getSrc());
            }
        }

        public AccountBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public AccountBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public AccountBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public AccountBuilder setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
            return this;
        }

        public AccountBuilder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public AccountBuilder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public AccountBuilder setSession(String session) {
            this.session = session;
            return this;
        }

        public AccountBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public AccountBuilder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public AccountBuilder setGenderId(int genderId) {
            this.genderId = genderId;
            return this;
        }

        public AccountBuilder setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
            return this;
        }

        public AccountBuilder setPortraitUri2(String portraitUri2) {
            this.portraitUri2 = portraitUri2;
            return this;
        }

        public AccountBuilder setProvince(String province) {
            this.province = province;
            return this;
        }

        public AccountBuilder setCity(String city) {
            this.city = city;
            return this;
        }

        /**
         * The Account constructor modifies this builder, so reusing it after build sees username
         * equal to displayName and gender derived from genderId.
         */
        public Account build() {
            return new Account(this);
        }
    }
}
