/*
 * Gson-mapped model of shelf recommendation cards: the outer object holds a list of cards, and
 * each card type is a RecommendCard subclass. Each subclass adds its own display fields to the
 * shared ID, timing, position and routing fields. Cards sort by posIndex through compareTo. Two
 * cards count as equal when their cardId and updateTime match, and RecommendBook tightens that
 * test by also comparing its extra JSON data. Nested classes such as RecommendBanner,
 * RecommendImageItem and RecommendBookDetail are plain holders used inside the list fields of
 * those cards.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 推荐数据
 */
public class RecommendData {
    @SerializedName("recommendList")
    public final List<RecommendCard> recommendList = new ArrayList<>();// 推荐卡片列表

    public static class RecommendCard implements Comparable {
        @SerializedName("cardType")
        public int cardType;// 卡片类型
        @SerializedName("posIndex")
        public int posIndex;// 在书架的展示位置排序

        @SerializedName("cardBgImageUrl")
        public String cardBgImageUrl;// 卡片背景图

        @SerializedName("cardId")
        public String cardId; // 卡片ID
        @SerializedName("startTime")
        public long startTime; // 卡片开始时间
        @SerializedName("endTime")
        public long endTime; // 卡片结束时间
        @SerializedName("routerScheme")
        public String routerScheme;// 路由
        @SerializedName("rank")
        public int rank; // 排名
        @SerializedName("priority")
        public int priority; // 优先级
        @SerializedName("updateTime")
        public long updateTime;//卡片的更新时间

        @Override
        public int compareTo(Object o) {
            // Raw Comparable, so the argument is cast and anything other than a RecommendCard
            // throws ClassCastException; the order is ascending posIndex.
            final RecommendCard object = (RecommendCard) o;
            return comparePosIndex(object);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RecommendCard) {
                final RecommendCard card = (RecommendCard) o;
                // Both the card ID and its update time must match, so the same card with a newer
                // updateTime counts as different; TextUtils.equals treats two null IDs as equal.
                return TextUtils.equals(cardId, card.cardId) && updateTime == card.updateTime;
            }
            return false;
        }

        public int comparePosIndex(RecommendCard object) {
            // Difference of positions: posIndex 2 against 5 gives -3, so the card at position 2
            // sorts first.
            return posIndex - object.posIndex;
        }


    }

    /**
     * 通栏轮播图
     */
    public static class RecommendBanner {
        /**
         * Starts as an empty list, so a banner built in code can take URLs without a null check.
         */
        @SerializedName("imageUrls")
        public List<String> imageUrls = new ArrayList<>();// 图片链接
        @SerializedName("recommendTitle")
        public String recommendTitle;// 推荐标题
        @SerializedName("recommendText")
        public String recommendText;// 推荐内容
        @SerializedName("routerScheme")
        public String routerScheme; // 路由跳转
    }

    /**
     * 通栏轮播图
     */
    public static class RecommendBookList extends RecommendCard {
        @SerializedName("cardTitle")
        public String cardTitle;// 卡片标题
        @SerializedName("bookItems")
        public List<RecommendBanner> bookItems = new ArrayList<>();// 轮播内容
    }

    public static class RecommendImageItem {
        @SerializedName("router")
        public String router; //路由跳转
        @SerializedName("imageUrl")
        public String imageUrl;//图片地址
    }

    public static class RecommendListCard extends RecommendCard {
        @SerializedName("bookItemsList")
        public List<RecommendImageItem> bookItemsList = new ArrayList<>();// 轮播内容
        @SerializedName("btnText")
        public String btnText; // 按钮文字

        @SerializedName("recommendTitle")
        public String recommendTitle;// 推荐标题
        @SerializedName("recommendText")
        public String recommendText;// 推荐内容
        @SerializedName("routerScheme")
        public String routerScheme3; // 路由跳转

    }

    public static class RecommendBookDetail {
        @SerializedName("recommendText")
        public String recommendText;// 推荐内容
        @SerializedName("recommendTitle")
        public String recommendTitle;// 推荐标题
        @SerializedName("imageUrl")
        public String imageUrl; // 图片地址
        @SerializedName("bookId")
        public String bookId; // 书籍Id
        @SerializedName("bookSource")
        public int bookSource; // 推荐来源字段 数字
        @SerializedName("bookName")
        public String bookName; // 书籍名字
        @SerializedName("authorName")
        public String authorName; // 作者名字
        @SerializedName("topClass")
        public int topClass;
    }

    /****************************************************推荐卡片 带阅读 和 换一换 按钮 *******************************************************************************/

    public static class RecommendDetailCard extends RecommendCard {
        @SerializedName("currentSelectIndex")
        public int currentSelectIndex;//默认显示的位置
        @SerializedName("cardDetail")
        public List<RecommendBookDetail> cardDetail = new ArrayList<>();// 内容
        @SerializedName("btnExchange")
        public String btnExchange; //换一换按钮标题
        @SerializedName("btnRead")
        public String btnRead; //阅读按钮标题
    }

    /**
     * 通栏图片 + 带按钮
     */
    public static class RecommendButtonCard extends RecommendCard {
        @SerializedName("recommendText")
        public String recommendText;// 推荐内容
        @SerializedName("btnText")
        public String btnText; // 按钮文字
        @SerializedName("btnColor")
        public String btnColor;//按钮颜色
        @SerializedName("imageUrl")
        public String imageUrl; //图片地址
        @SerializedName("routerScheme")
        public String routerScheme4; // 路由跳转
    }

    /**
     * 书籍
     */
    public static class RecommendBook extends RecommendCard {
        public String bookCoverUrl; // 封面地址
        public JSONObject extraData; //额外的字段
        public String recommendTitle;// 标题
        public int bookSource;// 书籍来源
        public String routerScheme2; //route
        public String buttonText; // 按钮文字
        public String bookName; // 书籍名字
        public String authorName; // 作者
        public int bookStatus; //书籍状态
        public int chapterCount; //章节数
        public int topClass;//所属小说分类
        public String lastChapterName; //最新章节的名字
        public String lastContent; //最新章节的内容
        public int readCount; // 阅读量
        public int rating; // 按钮文字颜色

        @Override
        public boolean equals(Object o) {
            // Starts true so that an argument that is not a RecommendBook is judged by
            // RecommendCard.equals alone.
            boolean same = true;
            if (o instanceof RecommendBook) {
                final JSONObject extra = ((RecommendBook) o).extraData;
                // Compares the serialized JSON text, with a null extraData counted as the empty
                // string. Two books without extraData therefore match, while one holding an empty
                // JSONObject (text {}) does not match one holding none.
                same = TextUtils.equals(extra != null ? extra.toString() : "", this.extraData != null ? this.extraData.toString() : "");
            }
            // The card ID and update time checked by RecommendCard must match as well.
            return super.equals(o) && same;
        }
    }
}
