/*
 * Shows the feedback web page in the inherited browser screen and lets that page upload images
 * from the gallery or the camera. onCreate builds the page URL from device, network and account
 * values, passes it to the base class through intent extras, and registers a file-chooser
 * listener. loadContent rebuilds the URL once a required login has produced a session, or closes
 * the screen if it has not. The listener stores the web view's callback and a mode flag, then
 * starts a picker. onActivityResult reads that flag to answer the Uri[] or the single-Uri
 * callback, falling back to the camera file when a successful result carries no picked data.
 */
package com.bravadex.tmreader.business.feedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ParseUtils;
import com.bravadex.android.utils.UrlBuilder;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.bravadex.tmreader.common.network.request.AesCipher;
import com.bravadex.tmreader.ui.reddot.RedDotManager;
import com.melnetro.android.AppConfig;
import com.melnetro.android.main.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BrowserActivity {
    //用以标记是否显示关闭按钮
    private boolean closeButtonShown;
    /**
     * Account snapshot taken in onCreate and read again in loadContent after a login prompt; only
     * its session is checked here.
     */
    private Account accountInfo;
    //是否检查登录
    private boolean loginRequired;

    /* 用于文件选择 */
    protected ValueCallback<Uri> filePathCallback;
    /**
     * Pending Uri[] callback from the web view; onActivityResult answers it, even with null, and
     * then clears it.
     */
    protected ValueCallback<Uri[]> filePathCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The URL is built, including its red-dot check for jump_to_tab, before the feedback count
        // is set to zero at the end of onCreate.
        String feedbackUrl = buildFeedbackUrl();
        String title = getString(R.string.feedback);
        accountInfo = AccountManagerHolder.getAccountManager().getAccount();
        // An empty session at launch means a login is required; the same flag later tells
        // loadContent to re-read the account.
        loginRequired = TextUtils.isEmpty(accountInfo.session);

        // The extras url, title and extra_check_login are written onto the launching intent before
        // super.onCreate runs, so the base browser activity starts with the feedback values.
        Intent intent = getIntent();
        intent.putExtra("url", feedbackUrl);
        intent.putExtra("title", title);
        intent.putExtra("extra_check_login", loginRequired);
        super.onCreate(savedInstanceState);
        RedDotManager.getInstance().setCount("feedback", 0);

        // 设置文件选择的回调
        setFileChooser(new BrowserView.FileChooserListener() {

            /* 用于>=5.0以上的文件选择*/
            @Override
            public boolean showFileChooser(ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
                // Mode 1 routes the next onActivityResult to the Uri[] branch; this path offers
                // only the image gallery, with no camera option.
                chooserMode = 1;// 标记回调的模式为 >=5.0以上
                FeedBackActivity.this.filePathCallbacks = filePathCallbacks;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The request code is never checked in onActivityResult; the branch there depends
                // only on chooserMode.
                startActivityForResult(intent, 1);
                return true;
            }

            /* 用于多版本兼容性的文件选择*/
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                chooserMode = 0;// 标记回调的模式为 <5.0以下
                // A second request while one is still pending is ignored and the first callback is
                // kept, whereas the Uri[] path above overwrites any pending callback.
                if (filePathCallback == null) {
                    filePathCallback = uploadMsg;
                    // Offers the image document picker plus a camera capture; building the camera
                    // intent also sets cameraImagePath.
                    Intent intent = createFileChooserIntent();

                    startActivityForResult(intent, 1);
                }
            }

        });
    }

    /**
     * 0 selects the single-Uri branch and 1 the Uri[] branch in onActivityResult; starts at 0 and
     * is overwritten by each chooser request.
     */
    private int chooserMode = 0;

    /**
     * 创建文件选择 Intent
     *
     * @return Intent
     */
    private Intent createFileChooserIntent() {
        Intent fileChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileChooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileChooserIntent.setType("image/*");

        // The camera intent goes in as an extra initial option while EXTRA_INTENT holds the
        // GET_CONTENT image picker, so both appear in one chooser list.
        Intent[] intents = {
                createCameraIntent()
        };
        Intent chooserIntent = createChooserIntent(intents);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChooserIntent);
        return chooserIntent;
    }

    /**
     * 创建选择器 Intent
     *
     * @param intents 附加的初始 Intent
     * @return 选择器 Intent
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooserIntent;
    }

    /**
     * 创建拍照 Intent
     *
     * @return 拍照 Intent
     */
    private Intent createCameraIntent() {
        // Each call makes a new millisecond-timestamped target path and stores it in
        // cameraImagePath; the camera app is told through EXTRA_OUTPUT to write the photo there,
        // and onActivityResult later checks whether that file exists.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File externalDataDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
        cameraDataDir.mkdirs();
        cameraImagePath = cameraDataDir.getPath() + System.currentTimeMillis() + ".jpg";
        File cameraFile = new File(cameraImagePath);
        Uri uri;
        // From Android N a file URI cannot be handed to another app, so a FileProvider content URI
        // with write permission is passed instead; the authority string must match the provider
        // declared for the app, and the same string is used in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider
                    .getUriForFile(this, "com.bravadex.tmreader", cameraFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(cameraImagePath));
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return cameraIntent;
    }

    /**
     * Written only by createCameraIntent; null until a camera intent has been built at least once.
     */
    private String cameraImagePath;

    /**
     * If a login was required at launch, the account is read again here: a still-empty session
     * means the user did not log in, so the screen finishes without loading; otherwise the URL is
     * rebuilt so its session parameters are filled before the base class loads it.
     */
    @Override
    protected void loadContent() {
        if (loginRequired) {
            accountInfo = AccountManagerHolder.getAccountManager().getAccount();
            if (TextUtils.isEmpty(accountInfo.session)) {
                finish();
                return;
            } else {
                // 登录后重新生成加载地址
                String url = buildFeedbackUrl();
                setInitUrl(url);
            }
        }
        super.loadContent();
    }

    @Override
    public void onActionBarBackPressed() {
        // goBack returns false when the web view has no history left, and only then does the base
        // class handle the press.
        if (!goBack()) {
            super.onActionBarBackPressed();
        }
    }

    @Override
    protected void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // The close button is set up once, the first time a finished page has history to go back
        // to; closeButtonShown prevents repeating the setup on later pages.
        if (!closeButtonShown) {
            if (canGoBack()) {
                showCloseButton();
            }
        }
    }

    /**
     * Returns null below Lollipop, which makes the caller fall back to the single URI from
     * getData.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ClipData extractClipData(Intent intent) {
        ClipData clipData = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipData = intent.getClipData();
        }
        return clipData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (chooserMode == 1) {// 5.0以上的多图选择
            if (filePathCallbacks != null) {
                Uri[] results = null;
                Uri result = null;
                // Several selected images arrive in ClipData, one URI per item; a single pick
                // arrives through getData. Example: choosing two images gives a two-element array
                // from ClipData, and getData is then not used.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    result = intent.getData();
                    // 5.0以上列表多件文件选取
                    ClipData clipData = extractClipData(intent);
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else {
                        if (result != null) {
                            results = new Uri[]{result};
                        }
                    }
                }
                // 未选择图片时，使用拍照生成的文件
                if ((results == null && (intent == null || intent.getData() == null)) && resultCode == Activity.RESULT_OK) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) {
                        results = new Uri[1];
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            results[0] = FileProvider
                                    .getUriForFile(this, "com.bravadex.tmreader", file);
                        } else {
                            results[0] = Uri.fromFile(new File(cameraImagePath));
                        }
                        // Asks the media scanner to index the new photo so it appears in the
                        // gallery.
                        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, results[0]);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendBroadcast(intent1);
                    }
                }
                // Called even with null, for a cancel or no file, so the page's file request is
                // answered; the field is then cleared for the next request.
                filePathCallbacks.onReceiveValue(results);
                filePathCallbacks = null;
            }
        } else {// 5.0以下单图处理
            if (filePathCallback != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                // The picked URI is resolved to a file path and wrapped again as a FileProvider or
                // file URI. If that throws, for example because getFileFromUri returned null, the
                // exception is caught and result keeps the picker's original URI.
                if (result != null) {
                    try {
                        File file = getFileFromUri(this, result);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            result = FileProvider
                                    .getUriForFile(this, "com.bravadex.tmreader", file);
                        } else {
                            result = Uri.fromFile(file);
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                // Same camera fallback as the Uri[] branch: only with RESULT_OK, no picked data
                // and an existing file at cameraImagePath.
                if ((result == null && (intent == null || intent.getData() == null)) && resultCode == Activity.RESULT_OK) {
                    File file = new File(cameraImagePath);
                    if (file.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            result = FileProvider
                                    .getUriForFile(this, "com.bravadex.tmreader", file);
                        } else {
                            result = Uri.fromFile(file);
                        }
                        Intent intent1 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendBroadcast(intent1);
                    }
                }
                // The single-Uri callback is answered on every result, null included, and then
                // cleared so openFileChooser accepts a new request.
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    /**
     * 显示系统WebView的关闭按钮
     */
    private void showCloseButton() {
        // When getBdActionBar returns null nothing is set and closeButtonShown stays false, so
        // onPageFinished tries again after the next page.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftSecondViewImageRes(R.drawable.img_close);
            actionBar.setLeftSecondViewVisibility(View.VISIBLE);
            actionBar.setLeftSecondViewClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The close icon calls onBackPressed, not onActionBarBackPressed, so it skips
                    // the goBack step in that override.
                    FeedBackActivity.this.onBackPressed();
                }
            });
            closeButtonShown = true;
        }
    }


    /**
     * 构造用以加载帮助反馈的URL
     *
     * @return 带参数的反馈地址
     */
    private static String buildFeedbackUrl() {
        String feedbackUrl = APIConstants.getFeedbackUrl();
        Map<String, String> params = new HashMap<>();
        Context context = MelneTroApplication.getAppContext();
        final Charset utf8Charset = Charset.forName("UTF-8");
        NetworkParams deviceInfo = NetworkParams.getInstance();
        Account account = AccountManagerHolder.getAccountManager().getAccount();

        boolean jumpToTabMark = RedDotManager.getInstance().isNodeNew("feedback", false);
        if (jumpToTabMark) {
            params.put("jump_to_tab", "my_feedback");
        }

        // The IMEI is encrypted with AesCipher and Base64-encoded without line breaks, then sent
        // as ei; if the IMEI is empty, ei stays empty and the raw value is sent under imei.
        String ei = "", imei = deviceInfo.getImei();
        if (!TextUtils.isEmpty(imei)) {
            ei = Base64.encodeToString(AesCipher.encryptBytesSafe(imei.getBytes(utf8Charset)), Base64.NO_WRAP);
            ei = new String(ei.getBytes(utf8Charset), utf8Charset);
        }
        if (!TextUtils.isEmpty(ei)) {
            params.put("ei", ei);
        } else {
            params.put("imei", imei);
        }

        String ni = "";
        // The session follows the same pattern as the IMEI: sent encrypted as ni, or sent raw as
        // sn when it is empty.
        String sn = ParseUtils.firstNotEmpty(account.session, "");
        if (!TextUtils.isEmpty(sn)) {
            ni = Base64.encodeToString(AesCipher.encryptBytesSafe(sn.getBytes(utf8Charset)), Base64.NO_WRAP);
            ni = new String(ni.getBytes(utf8Charset), utf8Charset);
        }
        if (!TextUtils.isEmpty(ni)) {
            params.put("ni", ni);
        } else {
            params.put("sn", sn);
        }

        //用户应用版本
        params.put("ve", deviceInfo.getAppVersion());
        //用户 UA
        params.put("ua", deviceInfo.getUserAgent());
        //用户手机型号
        params.put("mi", deviceInfo.getModel());
        //用户操作系统平台
        params.put("pf", "145");
        //用户IP地址
        params.put("ip", NetworkUtils.getIpAddress());
        //渠道号
        params.put("bi", deviceInfo.getPlaceId());
        //用户网络环境，填写枚举值
        String ntStr = "99";
        // nt stays 99 unless an available network is found: Wi-Fi gives 2, mobile through cmwap,
        // 3gwap or uniwap gives 0, any other mobile APN gives 1, and mobile with no extra info
        // keeps 99.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isAvailable()) {
                if ("WIFI".equalsIgnoreCase(info.getTypeName())) {
                    ntStr = "2";
                } else if ("MOBILE".equalsIgnoreCase(info.getTypeName())) {
                    String proxy = info.getExtraInfo();
                    if (proxy != null) {
                        proxy = proxy.toLowerCase();
                        if ("cmwap".equals(proxy) || "3gwap".equals(proxy) || "uniwap".equals(proxy)) {
                            // wap 代理接入点
                            ntStr = "0";
                        } else {
                            ntStr = "1";
                        }
                    }
                }
            }
        }
        params.put("nt", ntStr);
        params.put("nw", deviceInfo.getNetEnv());
        //用户手机屏幕尺寸
        params.put("ss", deviceInfo.getWindowSize());

        // uc_param_str joins all keys added so far with no separator, in HashMap iteration order,
        // which is unspecified; keys added below, such as the tb_ ones and dd, are not part of it.
        // Example: with only ve and ua present it would read veua or uave.
        String paramStr = TextUtils.join("", params.keySet().toArray());
        params.put("uc_param_str", paramStr);

        params.put("tb_soft_id", deviceInfo.getSoftId());
        params.put("tb_sn", deviceInfo.getCuid());


        params.put("tb_cp", String.valueOf(NetworkUtils.getCp()));
        params.put("tb_user_type", String.valueOf(account.type));
        params.put("dd", deviceInfo.getCuid());

        // Login style, nickname and user name are added only for a logged-in account; null names
        // are sent as empty strings.
        if (AccountManagerHolder.getAccountManager().isLoggedIn()) {
            params.put("tb_login_style", String.valueOf(account.loginType));
            params.put("tb_nick_name", ParseUtils.firstNotEmpty(account.displayName, ""));
            params.put("tb_user_name", ParseUtils.firstNotEmpty(account.username, ""));
        }

        String url = UrlBuilder.appendParams(feedbackUrl, params);
        if (AppConfig.DEBUG) {
            LogUtils.d("TR", "feedBack url = " + feedbackUrl);
        }
        return url;
    }

    /* 文件选择相关处理 start*/
    public static File getFileFromUri(final Context context, final Uri uri) {
        String encodedPath = null;
        int imageId = 0;
        try {
            // The decoded file path is looked up in the external images table; when rows match,
            // the last row's DATA value replaces it, and when none match the decoded path itself
            // becomes the File.
            if ("file".equals(uri.getScheme())) {
                encodedPath = uri.getEncodedPath();
                if (encodedPath != null) {
                    encodedPath = Uri.decode(encodedPath);
                    ContentResolver cr = context.getContentResolver();
                    StringBuilder buff = new StringBuilder();
                    buff.append("(")
                            .append(MediaStore.Images.ImageColumns.DATA)
                            .append("=?")
                            .append(")");
                    Cursor cur = cr.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{
                                    MediaStore.Images.ImageColumns._ID,
                                    MediaStore.Images.ImageColumns.DATA
                            },
                            buff.toString(),
                            new String[]{
                                    encodedPath
                            },
                            null);
                    int index = 0;
                    int dataIdx = 0;
                    cur.moveToFirst();
                    while (!cur.isAfterLast()) {
                        index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        imageId = cur.getInt(index);
                        dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        encodedPath = cur.getString(dataIdx);
                        cur.moveToNext();
                    }
                    cur.close();
                    if (imageId != 0) {
                        Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + imageId);
                    }
                }
                if (encodedPath != null) {
                    return new File(encodedPath);
                }
            } else if ("content".equals(uri.getScheme())) {
                // Only the first row's DATA column is read; getColumnIndexOrThrow throws if the
                // provider lacks that column, and the outer catch turns this into a null return.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    encodedPath = cursor.getString(columnIndex);
                }
                cursor.close();
                if (encodedPath != null) {
                    return new File(encodedPath);
                }
            }
        } catch (Exception ignored) {

        }

        return null;
    }
    /* 文件选择相关处理 end*/
}
