/*
 * Loads key/value pairs from the app asset mtopsdk.property into a static table shared by every
 * caller, reached through a lazily created singleton. getInstance does the load under the class
 * lock on its first call that has a non-null context. A null context only logs an error and leaves
 * loading to a later call. getProperties hands out that live table, so callers read and change the
 * same entries.
 */
package mtopsdk.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class GlobalPropertyMgr {

    private static GlobalPropertyMgr instance;
    private static Hashtable<String, String> globalProp = new Hashtable<String, String>();
    /**
     * Set after the first load attempt that has a context, even when the asset is missing or
     * unreadable, so the file is opened at most once.
     */
    private static boolean isInitSuccess = false;

    /**
     * tag for log
     */
    private static final String TAG = "mtopsdk.GlobalPropertyMgr";

    /**
     * 构造函数整个类只能通过getInstance()方法获取实例,所以constructor是private类型的
     */
    private GlobalPropertyMgr() {
    }

    /**
     * 获取 GlobalPropertyMgr实例 整个类只能通过该方法获得GlobalPropertyMgr实例 同时通过context参数，完成对GlobalPropertyMgr实例的初始化工作
     */
    public static synchronized GlobalPropertyMgr getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalPropertyMgr();
        }

        // 初始化
        if (!isInitSuccess) {
            if (context == null) {
                TBSdkLog.e(TAG, "miss context argument,load property file failed");
            } else {
                AssetManager am = context.getAssets();
                try {
                    // 读取文件流
                    InputStream in = am.open("mtopsdk.property");

                    // 根据文件流构造properties对象
                    Properties prop = new Properties();
                    prop.load(in);
                    if (!prop.isEmpty()) {
                        Iterator<Map.Entry<Object, Object>> it = prop.entrySet().iterator();
                        while (it.hasNext()) {
                            try {
                                Map.Entry<Object, Object> entry = it.next();
                                Object k = entry.getKey();
                                Object v = entry.getValue();
                                // Keys and values are stored through toString. A failure on one
                                // entry is logged and the remaining entries are still copied.
                                globalProp.put(k.toString(), v.toString());
                            } catch (Exception e) {
                                TBSdkLog.e(TAG, "[loadPropertiesIgnoreCase] load  property error" + e.toString());
                            }
                        }
                    }
                    TBSdkLog.d(TAG, "load property file succeed");
                } catch (Exception e) {
                    // A failure in open or load happens before any copy, so the shared table stays
                    // empty for the life of the process.
                    TBSdkLog.e(TAG, "read mtopsdk.property failed!");
                } finally {
                    // 文件读取完毕后，不管是怎么样，都设置初始化为true，否则每次调用该方法，都会去读文件
                    isInitSuccess = true;
                }
            }
        }

        return instance;
    }

    /**
     * Returns the shared static table itself, not a copy. It stays empty until a getInstance call
     * with a context has run.
     */
    public Hashtable<String, String> getProperties() {
        return globalProp;
    }

}
