/*
 * Registers and unregisters this device's push identity with the server for the current user, as
 * one shared instance. registerDevice parses the push SDK's JSON reply with Gson, builds a device
 * token from its user and channel ids, and stores it with the user id in the shared
 * MobileDeviceBind before sending a GET request. unRegisterDevice and pushUnbind send the user id
 * and token already held in that object, so they rely on an earlier registerDevice to fill it.
 * Server replies only reach didRequestRemoteData, which logs them. getMetaValue reads manifest
 * metadata, such as the key that startPushManager passes to the push service.
 */
package com.velneto.app.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.velneto.app.bean.MobileDeviceBind;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.LogUtil;
import com.google.gson.Gson;

/**
 * 功能：设备注册绑定逻辑
 * 
 * 
 */
public class DeviceBindLogic implements IRemoteDataListener {
    private final String TAG = DeviceBindLogic.class.getSimpleName();
    private static DeviceBindLogic instance;
    private Context context;
    public static final int Flag_RemoveMobileDeviceBind = 100;// 删除设备所属人
    public static final int Flag_AddMobileDeviceBind = 101;// 增加设备注册用户

    private final String TAG_RegisterDevice = "DeviceBindLogic_RegisterDevice";// 设备注册
    private final String TAG_UnRegisterDevice = "DeviceBindLogic_UnRegisterDevice";// 设备反注册
    /**
     * One bind object is created with the instance and overwritten field by field on each
     * registration, so it always holds the latest registered user and token.
     */
    private MobileDeviceBind mobileDeviceBind;

    private DeviceBindLogic() {
	mobileDeviceBind = new MobileDeviceBind();
    }

    public static DeviceBindLogic getInstance(Context context) {
	if (instance == null) {
	    instance = new DeviceBindLogic();
	    // The context is kept only when the instance is first created, and contexts passed to
	    // later calls are ignored.
	    instance.context = context;
	}
	return instance;
    }

    /**
     * 功能：开启百度推送
     * 
     * @param context
     */
    public static void startPushManager(Context context) {
	// 0：以api_key方式登录
	PushManager.startWork(context, 0,
		getMetaValue(context, "api_key"));
    }

    /**
     * 功能：设备所属人
     * 
     */
    public MobileDeviceBind getMobileDeviceBind() {
	return mobileDeviceBind;
    }

    /**
     * 功能：注册设备
     * 
     * @param content
     */
    public void registerDevice(String content) {
	User user = AppParam.getInstance().getCurUser();
	MobileDeviceRequest request = new Gson().fromJson(content,
		MobileDeviceRequest.class);
	// When the reply has no response_params, no request is sent and the stored bind keeps its
	// previous values.
	if (request.getResponse_params() != null) {
	    // The token joins the two ids with an underscore, so user_id "u1" and channel_id "c9" give
	    // "u1_c9".
	    mobileDeviceBind.setDeviceToken(request.getResponse_params()
		    .getUser_id()
		    + "_"
		    + request.getResponse_params().getChannel_id());
	    // The user comes from AppParam, which loads it from local storage if it is not yet held in
	    // memory.
	    mobileDeviceBind.setUserID(user.getId());
	    mobileDeviceBind.setMobileDeviceType(AppConstant.AppPact_OAuth);

	    String url = UrlBean.getInstance().PushService_RegisterDevice_GET(
		    mobileDeviceBind.getUserID(),
		    mobileDeviceBind.getDeviceToken(),
		    mobileDeviceBind.getMobileDeviceType());
	    // This object is passed as the listener, so the reply comes back to didRequestRemoteData
	    // with TAG_RegisterDevice as its flag.
	    new GetRemoteData(context, TAG_RegisterDevice, false, this)
		    .execute(url);
	}
    }

    /**
     * 功能：反注册设备
     * 
     */
    public void unRegisterDevice() {
	// Uses the values stored by the last registerDevice and does not change them, so calling it
	// twice sends the same request twice.
	String url = UrlBean.getInstance()
		.PushService_UnRegisterDevice_GET(mobileDeviceBind.getUserID(),
			mobileDeviceBind.getDeviceToken());
	new GetRemoteData(context, TAG_UnRegisterDevice, false, this)
		.execute(url);
    }

    /**
     * 功能：退出登录时解绑推送，服务端不再向本设备推送该用户的消息
     */
    public void pushUnbind() {
	unRegisterDevice();
    }

    @Override
    public void onPreExecute(String callBackFlag) {
    }

    @Override
    public void doInBackground(String callBackFlag) {
    }

    @Override
    public void onPostExecute(String callBackFlag) {
    }

    @Override
    public void didRequestRemoteData(String callBackFlag, String returnMsg) {
	// The flag and reply are only logged, and no field changes whatever the server returns.
	LogUtil.i(TAG, callBackFlag + "==" + returnMsg);
    }

    /**
     * Gson fills fields by name, so these underscored names must match the keys in the push reply
     * JSON.
     */
    class MobileDeviceRequest {
	private long request_id;
	private MobileDeviceParams response_params;

	public MobileDeviceParams getResponse_params() {
	    return response_params;
	}

	public void setResponse_params(MobileDeviceParams response_params) {
	    this.response_params = response_params;
	}

	public long getRequest_id() {
	    return request_id;
	}

	public void setRequest_id(long request_id) {
	    this.request_id = request_id;
	}
    }

    class MobileDeviceParams {
	private String channel_id;
	private String user_id;
	private String appid;

	public String getAppid() {
	    return appid;
	}

	public void setAppid(String appid) {
	    this.appid = appid;
	}

	public String getChannel_id() {
	    return channel_id;
	}

	public void setChannel_id(String channel_id) {
	    this.channel_id = channel_id;
	}

	public String getUser_id() {
	    return user_id;
	}

	public void setUser_id(String user_id) {
	    this.user_id = user_id;
	}

    }

    /**
     * Returns null when the context or key is null, when the package lookup fails, or when there
     * is no metadata or no such key.
     */
    public static String getMetaValue(Context context, String metaKey) {
	Bundle metaData = null;
	String apiKey = null;
	if (context == null || metaKey == null) {
	    return null;
	}
	try {
	    ApplicationInfo ai = context.getPackageManager()
		    .getApplicationInfo(context.getPackageName(),
			    PackageManager.GET_META_DATA);
	    if (null != ai) {
		metaData = ai.metaData;
	    }
	    if (null != metaData) {
		apiKey = metaData.getString(metaKey);
	    }
	} catch (PackageManager.NameNotFoundException e) {

	}
	return apiKey;
    }
}
