/*
 * Handles broadcasts from the push service and routes each one by its action string: a delivered
 * message is parsed and shown, a bind result leads to device registration, and a notification
 * click is only logged. A parsed notice or message raises a system notification that opens its
 * detail screen. It also raises the matching unread counter kept by SPFHelper and asks UILogic to
 * refresh the affected screens. Every parsed message, whatever its type, is also passed to the
 * home page refresh. The context field is set at the start of each onReceive, and the helpers
 * below read it.
 */
package com.velneto.app.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velneto.app.R;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.NoticeDetailActivity;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.LogUtil;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    private final String TAG = getClass().getName();
    /**
     * One fixed id, so a new notification replaces the one on screen instead of stacking;
     * showNotification also cancels it first.
     */
    private static final int NOTIFICATION_ID = 1000;
    /**
     * Context of the broadcast being handled, overwritten on every onReceive and used by
     * actionReceive and showNotification.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        String action = intent.getAction();
        LogUtil.i(TAG,"PushMessageReceiver==onReceive==" + action);
        // The constant is on the left, so a null action matches no branch and the broadcast is
        // ignored.
        if ("com.baidu.android.pushservice.action.MESSAGE".equals(action)) {
            // 获取消息内容
            actionMessage(intent);
            
        } else if ("com.baidu.android.pushservice.action.RECEIVE".equals(action)) {
            // 处理绑定等方法的返回数据
            actionReceive(intent);
        } else if ("com.baidu.android.pushservice.action.notification.CLICK".equals(action)) {
        	actionNotificationClick(intent);
		}
    }

    
    private void actionMessage(Intent intent) {
    	// 获取消息内容
        String pushMessage = intent.getExtras().getString("message_string");
        
        // A null bean means the JSON was malformed or lacked a key; then no notification, counter
        // or refresh happens at all.
        PushMessageBean bean = jsonToBean(pushMessage);
        if (bean == null) {
            return;
        }
        // Types other than notice and message skip the notification and counters but still reach
        // the home page refresh below.
        if(AppConstant.PushMessage_Type_Notice.equals(bean.getMessagetype())){
        	showNotification(bean,NoticeDetailActivity.class);
        	int unreadNotice = SPFHelper.getUnreadNotice();
        	// Read then write back one higher, e.g. stored 3 becomes 4; the counter is saved
        	// before the refresh calls below are made.
        	SPFHelper.saveUnreadNotice(unreadNotice + 1);
        	UILogic.getInstance().refreshUI(UILogic.FLAG_UI_LeftFragment_refresh, null);
        	UILogic.getInstance().refreshUI(UILogic.FLAG_UI_NoticeFragment_notity, null);
        }else if(AppConstant.PushMessage_Type_Message.equals(bean.getMessagetype())){
        	showNotification(bean,MessageDetailActivity.class);
        	int unreadMsg = SPFHelper.getUnreadMsg();
        	SPFHelper.saveUnreadMsg(unreadMsg + 1);
        	UILogic.getInstance().refreshUI(UILogic.FLAG_UI_LeftFragment_refresh, null);
        	UILogic.getInstance().refreshUI(UILogic.FLAG_UI_MessageFragment_notity, null);
        }
        //消息提醒
        UILogic.getInstance().refreshUI(UILogic.FLAG_UI_HomePage_RunJs, bean);
    }

    private void actionReceive(Intent intent) {
        String method = intent
                .getStringExtra("method");

        // The error code defaults to 0 when the extra is absent, and 0 is treated as success
        // below.
        int result = intent.getIntExtra("error_msg", 0);

        byte[] content = intent.getByteArrayExtra("content");

        // The content bytes are decoded with the platform default charset, both here and for
        // registration.
        String tip = MessageFormat.format(
                "method:{0} \n result:{1} \n content:{2} ", method, result,
                new String(content));
        LogUtil.i(getClass().getName(), tip);

        // Only a zero result passes the returned content to registerDevice; any other code is only
        // logged.
        if (result == 0) {
            // 注册设备
        	DeviceBindLogic.getInstance(context).registerDevice(new String(content));
        } else {
        	LogUtil.i(getClass().getName(), "errorCode=" + result);
        }
    }

    private void actionNotificationClick(Intent intent){
    	LogUtil.i(getClass().getName(), "actionNotificationClick====");
    }
    
    /**
     * Expects top-level title and description plus custom_content holding messagetype and
     * objectid; custom_content is read as a string and parsed again, and any missing key or bad
     * JSON is caught and yields null.
     */
    private PushMessageBean jsonToBean(String pushMessage){
    	LogUtil.i(TAG,"pushMessage==" + pushMessage);
    	JSONObject obj = null;
    	PushMessageBean bean = null;
		try {
			obj = new JSONObject(pushMessage);
			JSONObject customContent = new JSONObject(obj.getString("custom_content"));
			
			bean = new PushMessageBean();
			bean.setTitle(obj.getString("title"));
			bean.setDescription(obj.getString("description"));
			bean.setMessagetype(customContent.getString("messagetype"));
			bean.setObjectid(customContent.getString("objectid"));
			
			String tip = MessageFormat.format(
	                "Title:{0} \n Desc:{1} \n Type:{2} \n Id:{3}", 
	                bean.getTitle(),
	                bean.getDescription(),
	                bean.getMessagetype(),
	                bean.getObjectid());
	        LogUtil.i(getClass().getName(), tip);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
    	
    }
    
    /**
     * Cancels the previous notification, then posts one with the app icon, the title as ticker
     * text, default sound and auto-cancel on tap.
     */
    public void showNotification(PushMessageBean item ,Class<? extends Activity> clazz){
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(NOTIFICATION_ID);
		Notification notification = new Notification(R.drawable.ic_launcher,item.getTitle(), System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// The badge number is always 1, not the stored unread count.
		notification.number = 1;
		Intent intent = new Intent(context,clazz);
		// The whole bean travels to the detail activity as an extra keyed by the bean's class
		// name.
		intent.putExtra(PushMessageBean.class.getName(), item);
		// Required because the activity is started from a receiver context, which has no task of
		// its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 100 is shared; with FLAG_UPDATE_CURRENT, a pending intent for the same
		// activity class keeps its identity but gets the newest bean, while notice and message
		// targets stay separate.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, item.getTitle(), item.getDescription(), pendingIntent);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
