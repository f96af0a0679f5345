/*
 * Static entry point over Umeng's PushAgent and the Huawei and Xiaomi vendor registrars. It holds
 * two package-wide pieces of state: the DEBUG flag, which the message service and click activity
 * also read, and two single adapters whose delegates can be swapped at any time. Each setter
 * stores the app's callback in the matching adapter and then installs that adapter on the agent.
 * Call setDebugMode before register if registration logging should follow the chosen mode.
 */
package com.bravadex.android.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * 消息推送管理与开放入口
 */
public class PushManager {

    /**
     * Read by PushMessageBaseService and MiPushClickActivity as well as here; setDebugMode changes
     * it together with Umeng's own logging.
     */
    public static boolean DEBUG = true;

    /**
     * Every public method gets the agent through here; synchronized serialises the calls to
     * PushAgent.getInstance.
     */
    private static synchronized PushAgent getPushAgent(Context context) {
        return PushAgent.getInstance(context);
    }

    /**
     * 在后台线程注册友盟推送，并注册华为推送
     *
     * @param context application context
     */
    public static void register(Context context) {
        // The application context is used so the agent and the Huawei registrar never hold a
        // short-lived Activity.
        final Context applicationContext = context.getApplicationContext();
        final PushAgent pushAgent = getPushAgent(applicationContext.getApplicationContext());
        // Umeng registration runs on a new thread, so register returns before onSuccess or
        // onFailure fire; the Huawei registration below runs on the caller's thread without
        // waiting for it.
        new Thread(){
            @Override
            public void run() {
                pushAgent.register(new IUmengRegisterCallback() {

                    @Override
                    public void onSuccess(String deviceToken) {
                        //注册成功会返回device token
                        if (PushManager.DEBUG) {
                            Log.e("PushMessageAgent", "register onSuccess() deviceToken= " + deviceToken);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (PushManager.DEBUG) {
                            Log.e("PushMessageAgent", "register onFailure() " + code + ", " + message);
                        }
                    }
                });
            }
        }.start();
        HuaWeiRegister.register(applicationContext);
        // Process logging runs only in debug mode because it walks every running app process.
        if (PushManager.DEBUG) {
            logProcessInfo(applicationContext);
        }
    }

    /**
     * 注销小米推送
     *
     * @param context context
     */
    public static void unregisterMiPush(final Context context) {
        MiPushRegistar.unregister(context);
    }

    /**
     *
     * @param context context
     * @param appId   xiaomi appid
     * @param appKey  xiaomi appKey
     */
    public static void registerMiPush(final Context context, final String appId, final String appKey) {
        // appId and appKey go to the Xiaomi registrar unchanged; unregisterMiPush undoes this
        // registration.
        MiPushRegistar.register(context, appId, appKey);
    }

    /**
     * 通知友盟应用已启动
     *
     * @param context application context
     */
    public static void startApp(Context context) {
        getPushAgent(context).onAppStart();
    }

    /**
     * 使用自定义的通知，在这里设置创建通知栏对象的回调接口
     *
     * @param context application context
     * @param notificationProvider NotificationProvider instance
     */
    public static void setNotificationProvider(Context context, NotificationProvider notificationProvider) {
        // A later call only replaces the adapter's delegate, and passing null makes the adapter
        // fall back to Umeng's default notification.
        PushAgent pushAgent = getPushAgent(context);
        messageHandler.setNotificationProvider(notificationProvider);
        pushAgent.setMessageHandler(messageHandler);
    }

    /**
     * One adapter is shared across calls; its provider reference is the only state it keeps.
     */
    private static final MessageHandlerAdapter messageHandler = new MessageHandlerAdapter();

    /**
     * Sends notification building to the app's provider when one is set, otherwise to
     * UmengMessageHandler's own implementation.
     */
    private static class MessageHandlerAdapter extends UmengMessageHandler {

        private NotificationProvider notificationProvider;

        void setNotificationProvider(NotificationProvider customNotificationProvider) {
            this.notificationProvider = customNotificationProvider;
        }

        @Override
        public Notification getNotification(Context context, UMessage umsg) {
            if (PushManager.DEBUG) {
                Log.e("PushMessageAgent", "UmengMessageHandler getNotification() has Custom handler= " + (this.notificationProvider != null));
            }
            if (notificationProvider != null) {
                return notificationProvider.getNotification(context, umsg);
            }
            return super.getNotification(context, umsg);
        }
    }

    /**
     * 推送消息的点击处理，未设置时使用友盟默认处理
     *
     * @param context application context
     * @param customActionHandler 参考接口 @CustomActionHandler
     */
    public static void setCustomActionHandler(Context context, CustomActionHandler customActionHandler) {
        PushAgent pushAgent = getPushAgent(context);
        // Same pattern as setNotificationProvider: passing null restores Umeng's default
        // custom-action handling on the next click.
        clickHandler.setCustomActionHandler(customActionHandler);
        pushAgent.setNotificationClickHandler(clickHandler);
    }

    private static final NotificationClickAdapter clickHandler = new NotificationClickAdapter();

    /**
     * Chooses per click between the app's CustomActionHandler and Umeng's default, reading the
     * field at the moment of the click.
     */
    private static class NotificationClickAdapter extends UmengNotificationClickHandler {
        private CustomActionHandler customActionHandler;

        void setCustomActionHandler(CustomActionHandler customActionHandler) {
            this.customActionHandler = customActionHandler;
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage umsg) {
            if (PushManager.DEBUG) {
                Log.e("PushMessageAgent", "NotificationClickHandler dealWithCustomAction() has Custom click handler= " + (customActionHandler != null) );
            }
            if (customActionHandler != null) {
                customActionHandler.dealWithCustomAction(context, umsg);
            } else {
                super.dealWithCustomAction(context, umsg);
            }
        }
    }

    /**
     * 指定推送处理的服务类
     *
     * @param context application context
     * @param serviceClass 继承 @PushMessageBaseService 的服务类
     */
    public static void setPushServiceClass(Context context, Class<? extends PushMessageBaseService> serviceClass) {
        PushAgent pushAgent = getPushAgent(context);
        // Umeng then delivers messages to this service class, whose onPushMessage receives each
        // parsed UMessage.
        pushAgent.setPushIntentServiceClass(serviceClass);
    }

    /**
     * 设置调试模式，打印推送日志，默认为true
     *
     * @param context application context
     * @param enabled true 为开启
     */
    public static void setDebugMode(Context context, boolean enabled) {
        PushAgent pushAgent = getPushAgent(context);
        // Umeng SDK logs and this package's debug logs are switched together.
        UMConfigure.setLogEnabled(enabled);
        PushManager.DEBUG = enabled;
    }

    /**
     * @param context application context
     * @param type alias type
     * @param userId user id
     */
    public static void addAlias(Context context, final String type, final String userId) {
        final PushAgent pushAgent = getPushAgent(context);
        // PushAgent.addAlias takes userId first and type second, the reverse of this method's
        // parameters. The result reaches only the debug log, and the caller is not told whether it
        // succeeded.
        pushAgent.addAlias(userId, type, new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        if (PushManager.DEBUG) {
                            Log.i("PushMessageAgent",
                                    "addExclusiveAlias() success= " + isSuccess + ", userId = " + userId + ", "
                                    + "token= " + pushAgent.getRegistrationId() + ", message= " + message);
                        }
                    }
                });
    }

    /**
     * 设置推送免打扰时长
     *
     * @param context application context
     * @param seconds 秒数
     */
    public static void setMuteDurationSeconds2(final Context context, int seconds) {
        // seconds is passed through unchanged; no range check happens here.
        getPushAgent(context).setMuteDurationSeconds(seconds);
    }

    public static void setDisplayNotificationNumber2(Context context, int number) {
        // number is forwarded to PushAgent.setDisplayNotificationNumber unchanged.
        getPushAgent(context).setDisplayNotificationNumber(number);
    }

    /**
     * 打印当前进程的 pid 与进程名
     *
     */
    public static void logProcessInfo(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        // Scans running app processes for the one whose pid matches this process; processName
        // stays empty if none matches.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        Log.d("PushMessageAgent", "push ProcessInfo    pid=" + pid + ", pName=" + processName);
    }

}
