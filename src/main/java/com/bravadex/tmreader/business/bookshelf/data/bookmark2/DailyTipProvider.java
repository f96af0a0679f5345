/*
 * Picks the bookshelf tip shown each day from a list of normal tips and a list of dated holiday
 * tips, which Gson fills through the SerializedName keys. getDailyTip compares today's date with
 * the date stored in BookShelfPrefs. A new day takes today's holiday tip if one matches, else a
 * random normal tip, and resets the count to 1. Within the same day a new normal tip is picked
 * until the count reaches 2; after that the stored last tip, or a default string resource, is
 * repeated.
 */
package com.bravadex.tmreader.business.bookshelf.data.bookmark2;

import android.text.TextUtils;

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.business.bookshelf.data.BookShelfPrefs;
import com.google.gson.annotations.SerializedName;
import com.melnetro.android.main.R;

import java.util.List;
import java.util.Random;

public class DailyTipProvider {

    @SerializedName("normal")
    public List<String> normalTips;

    /**
     * Holiday entries are matched by exact string against today's date formatted with FORMAT_5, so
     * their dates must use the same format.
     */
    @SerializedName("holiday")
    public List<DailyTip> holidayTips;

    /**
     * 获取每日tip
     */
    public String getDailyTip() {
        // State lives in BookShelfPrefs: the date of the last tip, how many tips were picked that
        // day, and the last tip itself.
        String tipDate = BookShelfPrefs.getInstance().getUserTipDate();
        String now = DateFormatUtils.formatNow(DateFormatUtils.DateFormatType.FORMAT_5);

        if (TextUtils.equals(tipDate, now)) {
            int tipCount = BookShelfPrefs.getInstance().getUserTipCount();
            // Example: the first call of a day stores count 1, the second picks a new normal tip
            // and stores 2, and the third and later calls reuse the stored tip.
            if (tipCount >= 2) {
                // 当天展示次数已达上限，沿用上次的tip
                String tip = BookShelfPrefs.getInstance().getUserTipLast();
                if (TextUtils.isEmpty(tip)) {
                    return MelneTroApplication.getAppContext().getResources()
                            .getString(R.string.bookshelf_default_user_tip);
                } else {
                    return tip;
                }
            } else {
                // 当天展示次数未达上限，换一条普通tip
                String tip = pickNormalTip();
                saveTipState(now, tip, tipCount + 1);
                return tip;
            }
        } else {
            // 检查节假日
            DailyTip tip1 = null;
            for (DailyTip t1 : holidayTips) {
                if (t1.date.equals(now)) {
                    tip1 = t1;
                    break;
                }
            }

            if (tip1 != null) {
                String tip = tip1.tip;
                saveTipState(now, tip, 1);
                return tip;
            } else {
                // Normal tip
                String tip = pickNormalTip();
                saveTipState(now, tip, 1);
                return tip;
            }
        }
    }

    private void saveTipState(String date, String tip, int count) {
        BookShelfPrefs.getInstance().setUserTipDate(date);
        BookShelfPrefs.getInstance().setUserTipLast(tip);
        BookShelfPrefs.getInstance().setUserTipCount(count);
    }

    private String pickNormalTip() {
        // A fresh Random is created on each call; normalTips must hold at least one tip, since
        // nextInt(0) throws.
        int index = new Random().nextInt(normalTips.size());
        return normalTips.get(index);
    }

    public static class DailyTip {

        @SerializedName("date")
        public String date;

        @SerializedName("tip")
        public String tip;
    }
}
