/*
 * Application class that stores itself in a static field during onCreate so static helpers can
 * reach the application context, then registers the network receiver and sets up image loading. A
 * name-keyed map tracks open activities. exit clears session data, sends the push unregister
 * request, removes the network receiver, clears notifications and ends the process after one
 * second.
 */
package com.velneto.app.param;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import com.baidu.frontia.FrontiaApplication;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.util.ImageloaderUtil;

import java.util.HashMap;
import java.util.Map;

public class AppContext extends FrontiaApplication {
    private static AppContext instance;
    // 按名称登记的打开中的界面
    private static final Map<String, Activity> activities = new HashMap<String, Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        BusLogic.registerNetworkReceiver();
        ImageloaderUtil.initImageLoader(getContext());

    }

    public static Context getContext() {
        // Only valid after onCreate has run, since instance is set there.
        return instance.getApplicationContext();
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    public static void removeActivity(String name) {
        activities.remove(name);
    }

    /**
     * 功能：应用程序终止处理 1，清除全局参数; 2，反注册推送; 3，注销网络监听; 4，清除通知栏; 5，延迟终止进程;
     */
    public static void exit() {
        // Clearing the session first does not affect unregistering, which uses the bind stored in
        // DeviceBindLogic rather than the user held here.
        AppParam.getInstance().cleanParam();

        // 反注册推送
        DeviceBindLogic.getInstance(getContext()).unRegisterDevice();

        BusLogic.unregisterNetworkReceiver();
        // 清除通知栏信息
        NotificationManager notificationManager = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        };
        // 1秒后终止进程
        new Handler().postDelayed(runnable, 1000);
    }

}
