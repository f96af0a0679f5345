/*
 * Builds a signed "vst" cookie for the current user and writes it into the WebView CookieManager
 * for every domain in one of two whitelists. run injects once and then reposts itself on the given
 * Handler after TIME ms, so the cycle repeats while the Handler keeps the callback.
 * injectLoginCookie hands synCookies to CoordinatorWrapper and catches every exception it throws.
 * The signing key comes from the stored HistoryAccount for the session's user id. The session also
 * holds a counter that each injection advances.
 */
package com.taobao.login4android.cookie;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.app.init.Debuggable;
import com.ali.user.mobile.coordinator.CoordinatorWrapper;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.AlibabaSecurityTokenService;
import com.ali.user.mobile.security.SecurityGuardManagerWraper;
import com.alibaba.wireless.security.open.SecException;
import com.taobao.login4android.session.ISession;

import java.util.Random;

public class CookieRunnable implements Runnable {
    /**
     * Delay in milliseconds that run passes to postDelayed between one injection and the next.
     */
    private static final int TIME = 900000;//15min
    private Handler mHandler;
    private ISession mSession;

    private static final String TAG = "login.CookieRunnable";
    /**
     * 注入cookie时的url远端白名单
     */
    public static String[] insertUrls = {
            ".alijk.com",
            ".jiyoujia.com",
            ".cainiao.com",
            ".pailitao.com",
            ".alitrip.hk",
            ".autonavi.com",
            ".alitrip.com",
            ".5xpin.com",
            ".xiami.com",
            ".juhuasuan.com",
            ".cnzz.com",
            ".yao.95095.com",
            ".aliqin.cn",
            ".aliyun.com",
            ".aliloan.com",
            ".umeng.com",
            ".alibado.com",
            ".alibaba.com.cn",
            ".tmall.hk",
            ".yunos.com",
            ".alimama.com",
            ".laiwang.com",
            ".im.alisoft.com",
            ".aliloan.com",
            ".tao123.com",
            ".hitao.com",
            ".taohua.com",
            ".koubei.com",
            ".alibaba.com",
            ".1688.com",
            ".tmall.com",
            ".taobao.com",
            ".wmlp.com",
            ".etao.com",
            ".tanx.com"
    };

    /**
     * 注入cookie时的url远端白名单
     */
    public static String[] insertUrlsDaily = {
            ".alijk.com",
            ".jiyoujia.com",
            ".cainiao.com",
            ".pailitao.com",
            ".alitrip.hk",
            ".autonavi.com",
            ".alitrip.com",
            ".5xpin.com",
            ".xiami.com",
            ".juhuasuan.com",
            ".cnzz.com",
            ".yao.95095.com",
            ".aliqin.cn",
            ".aliyun.com",
            ".aliloan.com",
            ".umeng.com",
            ".alibado.com",
            ".alibaba.com.cn",
            ".tmall.hk",
            ".yunos.com",
            ".alimama.com",
            ".laiwang.com",
            ".im.alisoft.com",
            ".aliloan.com",
            ".tao123.com",
            ".hitao.com",
            ".taohua.com",
            ".koubei.com",
            ".alibaba.com",
            ".1688.com",
            ".tmall.com",
            ".taobao.com",
            ".wmlp.com",
            ".etao.com",
            ".tanx.com",
            ".daily.taobao.net"
    };

    //vst=sign&id&timestamp
    public static String INSERT_KEY = "vst";
    /**
     * run calls postDelayed on the handler, so it must not be null; the session is read afresh
     * each time run fires.
     */
    public CookieRunnable(Handler handler, ISession session) {
        mHandler = handler;
        mSession = session;
    }

    @Override
    public void run() {
        injectLoginCookie(mSession);
        // Reposting after each injection keeps the cycle going; removing this callback from the
        // handler is what stops it.
        mHandler.postDelayed(this, TIME);
    }

    public static void injectLoginCookie(final ISession session) {
       new CoordinatorWrapper<>().execute(new Runnable() {
           @Override
           public void run() {
               // Any exception from synCookies, including a NumberFormatException from a
               // non-numeric user id, is caught here and only printed, so callers never see a
               // failure.
               try {
                   synCookies(session);
               } catch (SecException e) {
                   e.printStackTrace();
               } catch (Throwable e) {
                   e.printStackTrace();
               }

           }
       });
    }

    @SuppressWarnings("deprecation")
    private static void synCookies(ISession session) throws SecException {
        // 设置sp cookie
        CookieSyncManager.createInstance(DataProviderFactory.getApplicationContext());
        // The createInstance call above is what lets CookieSyncManager.getInstance() at the end
        // succeed; without it getInstance throws IllegalStateException.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        //insert cookie vst=sign&id&timestamp
        String appkey = DataProviderFactory.getDataProvider().getAppkey();
        // A null or empty user id ends the method before any cookie is touched.
        if (TextUtils.isEmpty(session.getUserId())){
            return;
        }
        // The user id must parse as a long; otherwise parseLong throws and the catch in
        // injectLoginCookie absorbs it.
        HistoryAccount historyAccount = SecurityGuardManagerWraper.findHistoryAccount(Long.parseLong(session.getUserId()));
        if (historyAccount == null) {
            return;
        }

        // The account's tokenKey is the key passed to sign below; without it no cookie is
        // produced.
        String signKey = historyAccount.tokenKey;
        if (TextUtils.isEmpty(signKey)) {
            return;
        }

        // A stored count of 0 starts the sequence at a random value from 1 to 10000; any other
        // value is incremented, so 41 becomes 42. The result is saved back before signing, so the
        // next run continues from it.
        int id = session.getInjectCookieCount();
        if (id == 0){
            Random random = new Random();
            id = random.nextInt(10000) + 1;
        } else {
            id += 1;
        }
        session.setInjectCookieCount(id);

        // The signed message joins appkey, id, sid, user id and timestamp with no separators:
        // appkey "A", id 42, sid "S", user id "7" and timestamp 1000 give "A42S71000".
        long timestamp = System.currentTimeMillis();
        String message = appkey + id + session.getSid() + session.getUserId() + timestamp;
        String md5 = AlibabaSecurityTokenService.sign(signKey, message);

        // If sign returns null or empty, the counter has still been advanced, but no cookie is set
        // or synced.
        if (! TextUtils.isEmpty(md5)) {
            StringBuilder cookie = new StringBuilder();
            // Yields "vst=<sign>&42&1000;", following the vst=sign&id&timestamp layout.
            cookie.append(INSERT_KEY).append("=").append(md5 + "&" + id + "&" + timestamp).append(";");

            // The full cookie, signature included, is logged only when Debuggable.isDebug() is
            // true.
            if (Debuggable.isDebug()) {
                TLogAdapter.d(TAG, cookie.toString());
            }

            String[] injectUrls = null;
            // Env types 2 and 3 pick insertUrls; 0, 1, 4 and any other value pick insertUrlsDaily,
            // which is insertUrls plus one extra entry.
            switch (DataProviderFactory.getDataProvider().getEnvType()) {
                case 0:
                case 1:
                    injectUrls = insertUrlsDaily;
                    break;
                case 2:
                case 3:
                    injectUrls = insertUrls;
                    break;
                case 4:
                    injectUrls = insertUrlsDaily;
                    break;
                default:
                    injectUrls = insertUrlsDaily;
                    break;

            }
            // The same cookie string is set on each domain in turn, and a single sync call follows
            // the loop.
            for (String url : injectUrls) {
                cookieManager.setCookie(url, cookie.toString());
            }
            CookieSyncManager.getInstance().sync();
        }
    }

}
