/*
 * Listens for connectivity broadcasts and treats the device as online when either the Wi-Fi or the
 * mobile network is connected. Each broadcast pushes the result to UILogic and caches it in a
 * static flag, which isNetworkConnected returns; the constructor seeds that flag from NetworkUtil.
 */
package com.velneto.app.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velneto.app.param.AppContext;
import com.velneto.app.util.NetworkUtil;

public class NetStateLogic extends BroadcastReceiver {
    private static final String TAG = NetStateLogic.class.getSimpleName();
    /**
     * Static, so every receiver instance shares it and callers read it without an instance; it
     * stays false until a receiver is built or a broadcast arrives.
     */
    private static boolean curConnectStauts;

    public NetStateLogic() {
	curConnectStauts = NetworkUtil.isNetworkConnected(AppContext
		.getContext());
    }

    public static boolean isNetworkConnected() {
	return curConnectStauts;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	// Starts false and only becomes true if one of the two checks below finds a connected network.
	boolean result = false;
	ConnectivityManager connManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

	// 设备可能不支持某种网络类型，此时返回null
	NetworkInfo info = connManager.getNetworkInfo(
		ConnectivityManager.TYPE_WIFI);
	if (info != null && NetworkInfo.State.CONNECTED == info.getState()) {
	    result = true;
	}

	info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	if (info != null && NetworkInfo.State.CONNECTED == info.getState()) {
	    result = true;
	}
	Log.i(TAG, "网络状态:" + result);
	// The message carries the result itself, so UI code does not depend on the cached flag that is
	// set on the next line.
	UILogic.getInstance().refreshNetworkStauts(result);
	curConnectStauts = result;
    }
}
