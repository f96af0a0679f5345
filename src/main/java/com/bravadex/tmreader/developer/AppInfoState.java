/*
 * Builds a developer page that lists app, build, account, network and device facts as
 * title/content rows in a ListView. onCreateView creates the list and wires tap and long-press
 * handlers. It then fills an InfoListAdapter through initData before attaching it. Tapping a row
 * shows its full content in a dialog, and long-pressing copies that content to the clipboard.
 * Values are gathered once, when the view is created, so they do not refresh while the page stays
 * open.
 */
package com.bravadex.tmreader.developer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravadex.android.developer.R;
import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.ClipboardUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.c.CpuInfo;
import com.bravadex.tmreader.app.ActionBarInterface;
import com.bravadex.tmreader.app.VersionStore;
import com.bravadex.tmreader.common.account.AccountHelper;
import com.bravadex.tmreader.common.settings.AppSettings;
import com.bravadex.tmreader.common.framework.page.AbstractActionBarState;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.bravadex.tmreader.common.utils.ToastHelper;
import com.bravadex.tmreader.ui.dialog.AlertDialog;

import java.lang.reflect.Method;

public class AppInfoState extends AbstractActionBarState {

    private Context mContext;
    /**
     * Created in onCreateView before any row can be clicked; both listeners read it at event time
     * rather than capturing it.
     */
    private InfoListAdapter mAdapter;

    @Override
    public View createView(ViewGroup parent, Bundle savedState) {
        // The page shows no action bar; the mode is set before delegating to the base class's view
        // creation.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(parent, savedState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        mContext = getContext();
        final Resources res = mContext.getResources();
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(mContext, R.color.common_line)));
        listView.setDividerHeight(res.getDimensionPixelSize(R.dimen.common_line_size));
        listView.setSelector(ContextCompat.getDrawable(mContext, R.drawable.bg_common_item_selector));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InfoListAdapter.InfoItem item = mAdapter.getItemAt(position);
                // A position with no item is ignored rather than opening an empty dialog.
                if (item == null) {
                    return;
                }
                // The dialog title falls back to a fixed string resource when the item's title is
                // empty, so untitled rows still get a heading.
                new AlertDialog.DialogBuilder(mContext)
                        .setTitle(ParseUtils.firstNotEmpty(item.title,
                                mContext.getResources().getString(R.string.bookshelf_menu_debug)))
                        .setMessage(item.content).setPositiveButton(R.string.got_it, null).show();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                InfoListAdapter.InfoItem item = mAdapter.getItemAt(position);
                if (item == null) {
                    return false;
                }
                String content = item.content;

                // Returning false leaves the long-press unconsumed when there is nothing to copy,
                // either because there is no item or because its content is empty.
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
                ClipboardUtils.getInstance(getContext()).setText(content);
                ToastHelper.showText("复制成功");
                return true;
            }
        });
        mAdapter = new InfoListAdapter(mContext);
        // Rows are appended before the adapter is attached, so the list shows them on its first
        // layout.
        initData(mAdapter);
        listView.setAdapter(mAdapter);
        return listView;
    }

    private void initData(InfoListAdapter adapter) {
        String packageName = mContext.getPackageName();
        NetworkParams networkParams = NetworkParams.getInstance();

        // Deploy info: versionCode_commitId_buildTime
        String[] deployInfo = "1060_745836f670f33c2ba62708ce10c0fc6a52ef11e4_2019-10-18 17:33:31".split("_");
        // Both values default to empty strings, and the rows show those if the deploy string
        // splits into fewer than three pieces; index 0 of the split is not used.
        String commitBuildTime = "";
        String commitId = "";
        if (ArrayUtils.length(deployInfo) >= 3) {
            commitId = deployInfo[1];
            commitBuildTime = deployInfo[2];
        }

        adapter.addItem(new InfoListAdapter.InfoItem("应用包名", packageName));
        adapter.addItem(new InfoListAdapter.InfoItem("版本信息", "1.6.2.19"));
        adapter.addItem(new InfoListAdapter.InfoItem("版本代码", "1060200 (version code)"));
        adapter.addItem(new InfoListAdapter.InfoItem("阅读器sdk", ReaderSdk.getVersion()));
        // Debuggable and PICKING_ID are written as fixed literals here, not read from the build.
        adapter.addItem(new InfoListAdapter.InfoItem("Debuggable", String.valueOf(false)));
        adapter.addItem(new InfoListAdapter.InfoItem("PICKING_ID", String.valueOf(0)));
        adapter.addItem(new InfoListAdapter.InfoItem("CommitId", commitId));
        adapter.addItem(new InfoListAdapter.InfoItem("构建时间", commitBuildTime));
        adapter.addItem(new InfoListAdapter.InfoItem("代码混淆", String.valueOf(isProguard())));
        adapter.addItem(new InfoListAdapter.InfoItem("发布包", String.valueOf(AppSettings.isRelease())));
        adapter.addItem(new InfoListAdapter.InfoItem("渠道号", networkParams.getPlaceId()));
        adapter.addItem(new InfoListAdapter.InfoItem("首次安装渠道号", networkParams.getFirstPlaceId()));
        adapter.addItem(new InfoListAdapter.InfoItem("新装用户", String.valueOf(VersionStore.getInstance().isFirstLaunch())));
        try {
            // Reading manifest meta-data may throw; any Throwable is swallowed and the channel row
            // is left out. The row is also left out when the bundle is null or empty, and a
            // missing channel key shows as an empty string.
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null && !bundle.isEmpty()) {
                adapter.addItem(new InfoListAdapter.InfoItem("友盟渠道号", ParseUtils.firstNotEmpty(bundle.getString("UMENG_CHANNEL"), "")));
            }
        } catch (Throwable e) {
            // ignore
        }

        adapter.addItem(new InfoListAdapter.InfoItem("UID", AccountHelper.getUserId()));
        adapter.addItem(new InfoListAdapter.InfoItem("CUID", networkParams.getCuid()));
        adapter.addItem(new InfoListAdapter.InfoItem("IMEI", networkParams.getImei()));
        adapter.addItem(new InfoListAdapter.InfoItem("屏幕像素", networkParams.getWindowSize()));
        // Shows the density in dpi, with a note that 160 is the baseline.
        adapter.addItem(new InfoListAdapter.InfoItem("屏幕密度", String.valueOf(DisplayUtils.getDensityDpi(mContext)) + "    (标准为160)"));
        adapter.addItem(new InfoListAdapter.InfoItem("SDK版本", String.valueOf(Build.VERSION.SDK_INT)));
        adapter.addItem(new InfoListAdapter.InfoItem("系统版本", networkParams.getOsVersion()));
        adapter.addItem(new InfoListAdapter.InfoItem("制造厂商", networkParams.getManufacturer()));
        adapter.addItem(new InfoListAdapter.InfoItem("手机型号", networkParams.getModel()));
        adapter.addItem(new InfoListAdapter.InfoItem("UserAgent", networkParams.getUserAgent()));
        adapter.addItem(new InfoListAdapter.InfoItem("公参", networkParams.getParamsJson(false)));
        adapter.addItem(new InfoListAdapter.InfoItem("IP 地址", NetworkUtils.getIpAddress()));
        CpuInfo cpuInfo = CpuInfo.getInstance();
        // Processor ids and feature flags are joined with CRLF so they appear on two lines in the
        // dialog.
        adapter.addItem(new InfoListAdapter.InfoItem("CPU 信息",
                "Processor = " + cpuInfo.processorIds + "\r\n" + "Features = " + cpuInfo.featureFlags));
    }

    // This method is looked up by name; if it is missing, the code was obfuscated.
    private boolean isProguard() {
        // getClass() is the runtime class, and getDeclaredMethods excludes inherited methods, so
        // only that class's own methods are searched. Finding the name returns false; otherwise
        // the result is true.
        Method[] method = getClass().getDeclaredMethods();
        for (Method f : method) {
            if (TextUtils.equals(f.getName(), "isProguard")) {
                return false;
            }
        }
        return true;
    }
}
