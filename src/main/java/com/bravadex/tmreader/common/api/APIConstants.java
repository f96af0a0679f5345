/*
 * Central list of server endpoints, with one static getter for each. Each getter builds its URL
 * from ApiHelper's current config, so results change when that config is replaced. Some getters
 * append IDs or query parameters, or sign them, to the base value. The two nested enums map
 * between server keys and their numeric codes: FlutterSignKey pairs each sign key string with an
 * index, and FlutterModuleDomain pairs each domain key with an index.
 */
package com.bravadex.tmreader.common.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bravadex.android.utils.StringUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.tmreader.common.network.request.RequestSigner;
import com.bravadex.tmreader.common.network.loader.SignConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 服务端接口常量维护
 */
public class APIConstants {

    /**
     * 书城服务地址
     */
    public static String getBookStoreUrl() {
        // getApiValue returns a configured page URL by name. getUrl combines a domain key with a
        // path. Both read ApiHelper's current config.
        return ApiHelper.getInstance().getApiValue("bookStore");
    }

    /**
     * 排行榜feed流地址
     */
    public static String getRankUrl() {
        return ApiHelper.getInstance().getApiValue("rankUrl");
    }

    /**
     * 福利社入口
     */
    public static String getWelfareUrl() {
        return ApiHelper.getInstance().getApiValue("welfareUrl");
    }

    /**
     * Appends the book id directly to the configured prefix; the type argument does not affect the
     * result.
     */
    public static String getBookDetailUrl(String bookId, String type) {
        return ApiHelper.getInstance().getApiValue("bookDetailPublish") + bookId;
    }

    /**
     * 搜索建议词
     *
     * @param key 用户输入的关键词
     */
    public static String getSearchSuggestUrl(String key) {
        // The key is URL-encoded before it is placed in q, so spaces and non-ASCII input stay
        // within the query.
        String queryPath = "/tm_sugs?p=1&q=" + UrlUtils.encode(key);
        return ApiHelper.getInstance().getUrl("sug", queryPath);
    }

    /**
     * 搜索结果
     */
    public static String getSearchResultUrl(String key) {
        String params = ApiHelper.getInstance().getApiValue("renderWebSearch") + UrlUtils.encode(key);
        // keyword_time is milliseconds since boot, which makes each search URL different; for
        // example, a value of 123456 gives keyword_time=123456.
        return UrlUtils.addParam(params, "keyword_time", String.valueOf(SystemClock.elapsedRealtime()));
    }

    /**
     * 上传／生成用户数据
     */
    public static String getAccountMakeUrl() {
        return ApiHelper.getInstance().getUrl("account", "/andapi/account/make");
    }

    /**
     * 生成账号
     */
    public static String getAccountGenerateUrl() {
        return ApiHelper.getInstance().getUrl("account", "/andapi/account/generate");
    }

    /**
     * 登录操作
     */
    public static String getLoginUrl() {
        return ApiHelper.getInstance().getUrl("account", "/andapi/auth/login");
    }

    /**
     * 注销
     */
    public static String getLogoutUrl() {
        return ApiHelper.getInstance().getUrl("account", "/andapi/auth/logout");
    }

    /**
     * 账户详情
     */
    public static String getProfileDetailUrl() {
        return ApiHelper.getInstance().getUrl("account", "/andapi/profile/detail");
    }

    /**
     * 书签接口
     */
    public static String getBookmarkUrl() {
        return ApiHelper.getInstance().getUrl("bookcloud", "/tmandapi/v1");
    }

    /**
     * 全本下载 - 获取书籍信息
     */
    public static String getBookInfoUrl() {
        return ApiHelper.getInstance().getUrl("walden", "/front/book/info");
    }

    /**
     * 全本下载 - 获取章节目录
     */
    public static String getCatalogListUrl() {
        return ApiHelper.getInstance().getUrl("walden", "/front/book/cataloglist");
    }

    /**
     * 阅读器加载内容
     */
    public static String getChapterContentUrl(String bookId, String chapterId) {
        // The sign covers bookId and chapterId joined with no separator, so bookId "12" with
        // chapterId "345" signs "12345" using the key from SignConstants.getSignKey(16).
        String token = SignConstants.getSignKey(16);
        String sign = RequestSigner.signParams(bookId + chapterId, token);
        String params = "?bookId=" + bookId + "&chapterId=" + chapterId + "&sign=" + sign;
        // The query string is added to the path before getUrl joins it to the walden domain, so
        // the sign must match the exact ids sent.
        return ApiHelper.getInstance().getUrl("walden", "/front/chapter/content" + params);
    }

    /**
     * 全本下载 - 下载
     */
    public static String getEpubDownloadUrl() {
        return ApiHelper.getInstance().getUrl("walden", "/front/down/epuburl");
    }

    /**
     * 获取反馈地址
     */
    public static String getFeedbackUrl() {
        return ApiHelper.getInstance().getApiValue("feedBack");
    }

    /**
     * 未读回复地址
     */
    public static String getFeedbackUnreadUrl() {
        return ApiHelper.getInstance().getApiValue("feedBackUnread");
    }

    /**
     * 获取支付方式列表
     */
    public static String getPayWayUrl() {
        return ApiHelper.getInstance().getUrl("spay", "/andapi/andpay/payway");
    }

    /**
     * 获取支付价格列表
     */
    public static String getPriceListUrl() {
        return ApiHelper.getInstance().getUrl("spay", "/andapi/andpay/pricelist");
    }

    /**
     * 创建订单
     */
    public static String getCreateOrderUrl() {
        return ApiHelper.getInstance().getUrl("spay", "/andapi/andpay/create");
    }


    /**
     * 运营配置：天猫启动
     */
    public static String getTmallLaunchUrl() {
        return ApiHelper.getInstance().getUrl("tmallappconf", "/andapi/launch/tmall");
    }

    /**
     * 进入我的消费页
     */
    public static String getPurchaseHistoryUrl() {
        return ApiHelper.getInstance().getApiValue("purchaseHistory");
    }

    /**
     * 阅读推荐
     *
     * @param bookId    书籍ID
     * @param isEndPage 是否是章尾，章首为1，章尾为2
     */
    public static String getReadRecommendUrl(String bookId, boolean isEndPage) {
        // The server expects "1" for the start of a chapter and "2" for its end.
        String endpage = isEndPage ? "2" : "1";
        String type = StringUtils.getOrDefault(bookId, "");
        // With bookId "88" on an end page this gives the readRecommend prefix plus "88/2"; a null
        // bookId falls back to an empty segment.
        return ApiHelper.getInstance().getApiValue("readRecommend") + type + "/" + endpage;
    }

    /**
     * 统计接口地址
     */
    public static String getWaStatUrl() {
        return ApiHelper.getInstance().getApiValue("waStatUrl");
    }

    /**
     * 发表书评
     */
    public static String getPublishCommentUrl() {
        return ApiHelper.getInstance().getUrl("comment", "/novel/i.php?do=tb_pubsp");
    }

    /**
     * 回复书评
     */
    public static String getReplyCommentUrl() {
        return ApiHelper.getInstance().getUrl("comment", "/novel/i.php?do=tb_replysp");
    }

    /**
     * 书籍的书评列表
     */
    public static String getBookCommentListUrl(String bookId, String type) {
        return ApiHelper.getInstance().getApiValue("bookCommentList") + bookId;
    }

    /**
     * 书籍的书评详情
     */
    public static String getBookCommentDetailUrl(String bookId, String commentId) {
        return ApiHelper.getInstance().getApiValue("bookCommentDetail") + bookId + "/" + commentId;
    }

    /**
     * 获取书籍书评
     */
    public static String getBookCommentUrl(String bookId, String commentId) {
        // bookId and commentId are added without encoding, so they must already be URL-safe.
        String suffix = "/novel/i.php?do=tb_getsp&source=23&bookId=" + bookId + "&tsid=" + commentId;
        return ApiHelper.getInstance().getUrl("comment", suffix);
    }

    /**
     * 订单状态
     */
    public static String getOrderStatusUrl() {
        return ApiHelper.getInstance().getUrl("order", "/api/order/status");
    }

    /**
     * 服务条款协议
     */
    public static String getUserServiceAgreementUrl() {
        return ApiHelper.getInstance().getApiValue("userServiceAgreement");
    }

    /**
     * 隐私条款协议
     */
    public static String getPrivacyProtectionAgreementUrl() {
        return ApiHelper.getInstance().getApiValue("privacyProtectionAgreement");
    }

    /**
     * 分享地址：妙读或封面
     */
    public static String getShareUrl(String channel, boolean isMiaoDu) {
        if (isMiaoDu) {
            // Both branches share the same share prefix and differ only in the path segment before
            // the channel.
            return ApiHelper.getInstance().getApiValue("share") + "miaodu/" + channel;
        } else {
            return ApiHelper.getInstance().getApiValue("share") + "cover/" + channel;
        }
    }

    /**
     * 分享地址：书籍列表
     */
    public static String getShareListUrl(JSONArray bookId) {
        // The ids are joined with commas and no trailing comma; for example, [1,2,3] gives
        // "list/1,2,3".
        StringBuilder url = new StringBuilder();
        try {
            for (int i = 0; i < bookId.length() - 1; i++) {
                url.append(bookId.get(i)).append(",");
            }
            // For an empty array this get(-1) throws, the exception is caught, and the URL ends at
            // "list/" with nothing appended.
            url.append(bookId.get(bookId.length() - 1));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApiHelper.getInstance().getApiValue("share") + "list/" + url.toString();
    }

    /**
     * 标注服务
     */
    public static String getInnerBookmarkUrl() {
        return ApiHelper.getInstance().getUrl("note", "/tm/innerbookmark");
    }

    /**
     * 获取推广信息列表
     */
    public static String getPromotionListUrl() {
        return ApiHelper.getInstance().getUrl("promotion", "/card/app/list");
    }

    /**
     * 获取活动信息
     */
    public static String getActivityListUrl() {
        return ApiHelper.getInstance().getUrl("activity", "/api/tmallreader/activity/list");
    }

    /**
     * 想法同步接口
     */
    public static String getNoteSyncUrl() {
        return ApiHelper.getInstance().getUrl("note", "/tm/note/sync");
    }

    /**
     * 个人中心接口
     */
    public static String getNotePersonalCenterUrl() {
        return ApiHelper.getInstance().getUrl("note", "/tm/note/personalcenter");
    }

    /**
     * 章节公共想法接口
     */
    public static String getChapterPublicNoteUrl() {
        return ApiHelper.getInstance().getUrl("note", "/tm/note/chapterpublic");
    }

    /**
     * 章节想法数接口
     */
    public static String getChapterNoteCountUrl() {
        return ApiHelper.getInstance().getUrl("note", "/tm/note/chaptercnt");
    }

    /**
     * 想法点赞接口
     */
    public static String getNoteLikeUrl() {
        return ApiHelper.getInstance().getUrl("note", "/tm/note/like");
    }

    /**
     * flutter sign key
     */
    public enum FlutterSignKey {
        /**
         * Each constant pairs a numeric index with the string key used for lookup; the two can
         * differ, for example ORDER has key "9" and index 11.
         */
        LAUNCH(0, "0"),
        CONTENT(1, "1"),
        ACCOUNT_GENERATE(2, "2"),
        ACCOUNT_SESSION(3, "3"),
        ACCOUNT_DETAIL(4, "4"),
        ACCOUNT_LOGIN(5, "5"),
        BOOKMARK(6, "6"),
        PAY(7, "7"),
        SPEND(8, "8"),
        ORDER(11, "9"),
        NOTE(12, "10"),
        ACTIVITY(13, "13"),
        PROMOTION_INFO(14, "14"),
        RENDER(15, "15"),
        NONE(-1, "");

        private int signKeyIndex;
        private String signKey;

        FlutterSignKey(int index, String maKey) {
            this.signKeyIndex = index;
            this.signKey = maKey;
        }

        public int getSignIndex() {
            return signKeyIndex;
        }

        /**
         * Matches on the string key, not the index, and returns NONE when no key matches,
         * including for null.
         */
        public static FlutterSignKey get(String signIndex) {
            for (FlutterSignKey signKey : FlutterSignKey.values()) {
                if (TextUtils.equals(signIndex, signKey.signKey)) {
                    return signKey;
                }
            }
            return NONE;
        }
    }

    /**
     * flutter模块对应的domain
     */
    public enum FlutterModuleDomain {
        /**
         * The names are the domain keys passed to getUrl above, e.g. "walden", "spay".
         */
        NONE("none", 0),                  //不合符的domain
        /**
         * Each name here is a domain key that the getters above pass to getUrl; index is the
         * numeric code used to look it up.
         */
        ACCOUNT("account", 1),              //账号体系
        SPEND("spend", 2),                 //我的购买
        PAY("spay", 3),                      //支付
        WALDEN("walden", 4),        //全本下载
        BOOKMARK("bookcloud", 5),         //书签相关接口
        NOTE("note", 6),          //标注服务
        OPERATION("tmallappconf", 7),      //运营服务
        SEARCH("sug", 8),           //搜索服务
        MESSAGE("message", 9),      //消息服务
        ORDER("order", 10),            //订单服务
        COMMENT("comment", 11),          //书评相关接口
        ACTIVITY("activity", 12),          //活动相关接口
        RENDER_CONF("renderConf", 13),       //渲染接口配置
        RENDER_DATA("renderData", 14),       //渲染数据接口
        ;

        private String name;
        private int index;

        FlutterModuleDomain(String domainName, int domainIndex) {
            name = domainName;
            index = domainIndex;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

        //通过index获取对应的domain
        public static FlutterModuleDomain get(int index) {
            // A linear scan over all values; an unknown index such as 99 returns NONE.
            for (FlutterModuleDomain domain : FlutterModuleDomain.values()) {
                if (domain.getIndex() == index) {
                    return domain;
                }
            }
            return NONE;
        }
    }
}
