/*
 * Builds the ordered list of personal page entries, each an ItemInfo set up through chained
 * setters, into one list that is reused between calls. Some entries are conditional: the note
 * entry depends on a Flutter flag, the welfare entry on a remote config switch plus a non-empty
 * URL, and the scan, developer and Flutter entries on the analytics service being enabled. An
 * entry's badge text also serves as the statistics value that logItemClick records when the entry
 * is tapped. handleItemClick clears the toggle and the red point of a feedback row.
 */
package com.bravadex.tmreader.business.personal;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.config.BookMarkLimitConfig;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper;
import com.bravadex.tmreader.flutter.FlutterFlags;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalItemBuilder {
    /**
     * buildItems clears and refills this same instance and returns it, so a list returned earlier
     * changes when buildItems runs again.
     */
    private List<ItemInfo> itemList = new ArrayList<>();
    public List<ItemInfo> buildItems(Context context) {
        // With no context the method returns null rather than an empty list, and the previous
        // contents are left untouched.
        if (context == null) {
            return null;
        }
        if (itemList != null) {
            itemList.clear();
        }
        //购买记录
        itemList.add(new ItemInfo()
                .setType(ItemInfo.ItemType.BUY_HISTORY)
                .setTitle(context.getResources().getString(R.string.buy_record))
                .setVisible(false)
                .setBadgeVisible(false)
                .setEnabled(true)
                .setDotVisible(false)
                .setBadgeText("cl_purchase")
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_personal_buy_record))
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        // The note entry is added only when the Flutter note flag is on, and it reuses the
        // purchase record icon.
        if (FlutterFlags.isNoteFlutterEnabled()) {
            itemList.add(new ItemInfo()
                    .setType(ItemInfo.ItemType.MY_NOTE)
                    .setTitle(context.getResources().getString(R.string.my_note))
                    .setVisible(false)
                    .setBadgeVisible(false)
                    .setEnabled(true)
                    .setDotVisible(false)
                    .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_personal_buy_record))
                    .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        }

        // This entry shares the badge key "cl_purchase" with the purchase record entry, so
        // logItemClick records taps on either under the same event value.
        itemList.add(new ItemInfo()
                .setType(ItemInfo.ItemType.ACTIVITY)
                .setTitle(context.getResources().getString(R.string.activity))
                .setVisible(false)
                .setBadgeVisible(false)
                .setEnabled(false)
                .setDotVisible(false)
                .setBadgeText("cl_purchase")
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.icon_actvity_entrance))
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
        //意见反馈
        itemList.add(new ItemInfo()
                .setType(ItemInfo.ItemType.FEEDBACK)
                .setTitle(context.getResources().getString(R.string.feedback))
                .setBadgeVisible(false)
                .setVisible(false)
                .setDotVisible(false)
                .setEnabled(false)
                .setBadgeText("cl_suggest")
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_personal_feedback))
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

        //给个好评
        itemList.add(new ItemInfo()
                .setType(ItemInfo.ItemType.COMMENT_APP)
                .setTitle(context.getResources().getString(R.string.comment_app))
                .setBadgeVisible(false)
                .setVisible(false)
                .setDotVisible(false)
                .setEnabled(false)
                .setBadgeText("cl_encourage")
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_personal_praise))
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

        // Read once here and used only by the three entries appended at the end; the settings
        // entry in between does not depend on it.
        boolean analyticsEnabled = ServiceManager.getService(AnalyticsService.class).isEnabled();
        //设置
        itemList.add(new ItemInfo()
                .setType(ItemInfo.ItemType.SETTINGS)
                .setTitle(context.getResources().getString(R.string.setting))
                .setBadgeVisible(false)
                .setVisible(false)
                .setDotVisible(true)
                .setEnabled(false)
                .setBadgeText("cl_setting")
                .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_personal_setting))
                .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

        // Welfare is added only when the switch value is exactly "1" and the URL is non-empty; a
        // value such as "true" leaves it out. It is the only entry the adapter draws with
        // WelfareItemView.
        if (isWelfareEnabled()) {
            String welfareUrl = APIConstants.getWelfareUrl();
            if (!TextUtils.isEmpty(welfareUrl)) {
                itemList.add(new ItemInfo()
                        .setType(ItemInfo.ItemType.WELFARE)
                        .setBadgeText("welfare")
                        .setTitle(context.getResources().getString(R.string.welfare))
                        .setSubtitle(context.getResources().getString(R.string.welfare_detail))
                        .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_personal_welfare))
                        .setUrl(welfareUrl)
                        .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));
            }
        }
        // Scan, developer mode and the Flutter entry are appended after welfare, in that order.
        // Only the scan entry calls setEnabled, and it sets it to true.
        if (analyticsEnabled) {
            itemList.add(new ItemInfo()
                    .setType(ItemInfo.ItemType.QRCODE)
                    .setTitle("扫一扫")
                    .setBadgeVisible(true)
                    .setEnabled(true)
                    .setVisible(false)
                    .setDotVisible(false)
                    .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_icon_scan))
                    .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

            itemList.add(new ItemInfo()
                    .setType(ItemInfo.ItemType.DEBUG)
                    .setTitle("开发者模式")
                    .setBadgeVisible(false)
                    .setVisible(false)
                    .setDotVisible(false)
                    .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_icon_developer))
                    .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

            itemList.add(new ItemInfo()
                    .setType(ItemInfo.ItemType.FLUTTER)
                    .setTitle("Flutter入口")
                    .setBadgeVisible(false)
                    .setVisible(false)
                    .setDotVisible(false)
                    .setIconDrawable(ContextCompat.getDrawable(context, R.drawable.img_icon_developer))
                    .setBottomLineType(ItemInfo.ItemBottomLineType.NONE));

        }
        return itemList;
    }

    private boolean isWelfareEnabled() {
        // The default is the empty string, so a missing config key leaves welfare disabled.
        String switchValue = BookMarkLimitConfig.getInstance().getString("config_key_welfareSwitch", "");
        return "1".equals(switchValue);
    }

    public boolean hasIntent(Activity activity, ItemInfo item) {
        // Returns true only when the item, its intent and the activity are all non-null; it starts
        // nothing itself.
        return item != null && item.getIntent() != null && activity != null;
    }

    public void logItemClick(ItemInfo item) {
        if (item != null) {
            // The badge text is the event value recorded under "HomePersonalState". An item whose
            // badge text is empty records nothing.
            String logKey = item.getBadgeText();

            item.getDescription();
            if (!TextUtils.isEmpty(logKey)) {
                StatisticsHelper.UTRecordApi.recordEvent("HomePersonalState", logKey);
            }
        }
    }

    public void handleItemClick(Context context, String key, ItemView view) {
        ItemInfo item = view.getViewData();
        // Acts only when the row's toggle is on and the row is FEEDBACK. It then turns the toggle
        // off and hides the view's red point, so a second tap does nothing.
        if (item.isToggleOn()) {
            ItemInfo.ItemType itemType = item.getType();
            switch (itemType) {
                case FEEDBACK:
                    item.setToggleOn(false);
                    view.hideRedPoint();
                    break;
                default:
                    break;
            }
        }
    }
}
