/*
 * Builds a developer screen that lists app, build and device facts as title and content rows in a
 * ListView. createView turns the action bar off before the base view is built. onCreateView
 * creates the list, fills the adapter once through initData, and wires two gestures: a tap opens a
 * dialog with the row's full content, and a long press copies that content to the clipboard.
 */
package com.melnetro.android.features.developer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.ClipboardUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ScreenUtils;
import com.bravadex.android.utils.UrlUtils;
import com.bravadex.android.utils.cpu.CpuInfo;
import com.melnetro.android.app.ActionBarInterface;
import com.melnetro.android.app.ActionBarState;
import com.melnetro.android.app.AppStartState;
import com.melnetro.android.app.build.BuildChannel;
import com.melnetro.android.common.ToastUtils;
import com.melnetro.android.core.account.AccountUtils;
import com.melnetro.android.core.network.device.DeviceInfo;
import com.melnetro.android.features.developer.DebugItemAdapter.DebugItem;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.dialog.AlertDialog;

import java.lang.reflect.Method;

public class AppInfoState extends ActionBarState {
    /**
     * Created and filled in onCreateView; both list listeners read rows from it by position.
     */
    private DebugItemAdapter mAdapter;
    private Context mContext;

    @Override
    public View createView(ViewGroup parent, Bundle savedInstanceState) {
        // Set before calling the base createView so the base view is built with no action bar.
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        return super.createView(parent, savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getContext();

        Resources resources = mContext.getResources();
        ListView listView = new ListView(mContext);
        listView.setDivider(new ColorDrawable(resources.getColor(R.color.common_line)));
        listView.setDividerHeight(resources.getDimensionPixelSize(R.dimen.common_line_size));
        listView.setSelector(resources.getDrawable(R.drawable.bg_common_item_selector));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position with no item makes the tap do nothing; otherwise the dialog title
                // comes from item.title through orDefault, with the debug menu string as the
                // default.
                DebugItem item = mAdapter.getDebugItem(position);
                if (item != null) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(UrlUtils.orDefault(item.title, mContext.getResources().getString(R.string.bookshelf_menu_debug)))
                            .setMessage(item.content)
                            .setPositiveButtonResId(R.string.got_it, null).show2();

                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true only when text was copied, so a row with empty content leaves the
                // long press unconsumed and the list can still treat it as a normal tap.
                boolean result = false;
                DebugItem item = mAdapter.getDebugItem(position);
                if (item != null) {
                    String content = item.content;
                    if (!TextUtils.isEmpty(content)) {
                        ClipboardUtils.getClipboard(getContext()).setText(content);
                        ToastUtils.showToast("复制成功");
                        result = true;
                    }
                }
                return result;
            }
        });
        // The adapter is filled before it is set on the list, so the rows are present when the
        // list first draws.
        mAdapter = new DebugItemAdapter(mContext);
        initData(mAdapter);
        listView.setAdapter(mAdapter);
        return listView;
    }

    /**
     * Rows are added in a fixed order, which is the order in which they appear on screen.
     */
    private void initData(DebugItemAdapter adapter) {
        String packageName = mContext.getPackageName();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        String commitId = "";
        String time = "";
        String str = "1009_9968fcbb4b3ac75c044e67321e5eba422754691e_2018-07-26 09:28:59";
        // The build string is split on underscores; with at least three parts, the second becomes
        // the CommitId row and the third the build time row, otherwise both rows stay empty.
        String[] strArr = str.split("_");
        if (ArrayUtils.size(strArr) >= 3) {
            commitId = strArr[1];
            time = strArr[2];
        }
        adapter.add(new DebugItem("应用包名", packageName));
        adapter.add(new DebugItem("版本信息", "1.0.5.0"));
        adapter.add(new DebugItem("版本代码", "1000500 (version code)"));
        adapter.add(new DebugItem("Debuggable", String.valueOf(false)));
        adapter.add(new DebugItem("PICKING_ID", String.valueOf(0)));
        adapter.add(new DebugItem("CommitId", commitId));
        adapter.add(new DebugItem("构建时间", time));
        adapter.add(new DebugItem("代码混淆", String.valueOf(isProguard())));
        adapter.add(new DebugItem("发布包", String.valueOf(BuildChannel.isRelease())));
        adapter.add(new DebugItem("渠道号", deviceInfo.getChannel()));
        adapter.add(new DebugItem("首次安装渠道号", deviceInfo.getFirstInstallChannel()));
        adapter.add(new DebugItem("新装用户", String.valueOf(AppStartState.getInstance().isNewUser())));
        // Reading the application meta-data may fail; any Throwable is ignored and the channel row
        // is left out, as it also is when no meta-data is present.
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && !metaData.isEmpty()) {
                adapter.add(new DebugItem("友盟渠道号", UrlUtils.orDefault(metaData.getString("UMENG_CHANNEL"), "")));
            }
        } catch (Throwable e) {
        }
        adapter.add(new DebugItem("UID", AccountUtils.getUserId()));
        adapter.add(new DebugItem("CUID", deviceInfo.getCuid()));
        adapter.add(new DebugItem("IMEI", deviceInfo.getImei()));
        adapter.add(new DebugItem("屏幕像素", deviceInfo.getResolution()));
        // The density row shows the screen's dpi value followed by the reference value 160 as a
        // note.
        adapter.add(new DebugItem("屏幕密度", String.valueOf(ScreenUtils.getDpi(mContext)) + "    (标准为160)"));
        adapter.add(new DebugItem("SDK版本", String.valueOf(Build.VERSION.SDK_INT)));
        adapter.add(new DebugItem("系统版本", deviceInfo.getOsVersion()));
        adapter.add(new DebugItem("制造厂商", deviceInfo.getManufacturer()));
        adapter.add(new DebugItem("手机型号", deviceInfo.getModel()));
        adapter.add(new DebugItem("UserAgent", deviceInfo.getUserAgent()));
        adapter.add(new DebugItem("公参", deviceInfo.getPublicParams(false)));
        adapter.add(new DebugItem("IP 地址", NetworkUtils.getIpAddress()));
        CpuInfo cpuInfo = CpuInfo.getInstance();
        adapter.add(new DebugItem("CPU 信息", "Processor = " + cpuInfo.processor + "\r\nFeatures = " + cpuInfo.features));
    }

    /**
     * 方法名被混淆时找不到 "isProguard"，据此判断是否做了代码混淆
     */
    private boolean isProguard() {
        boolean result = true;
        // getDeclaredMethods includes private methods, so this private method is found by its own
        // name whenever that name is still present at run time.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (TextUtils.equals(method.getName(), "isProguard")) {
                result = false;
            }
        }
        return result;
    }
}
