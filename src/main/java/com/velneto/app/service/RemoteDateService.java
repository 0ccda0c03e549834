/*
 * Started service that fetches advertisement data once per start. onStartCommand takes a URL from
 * a ContentValues extra and runs GetRemoteData with this service as its listener.
 * didRequestRemoteData handles the advertisement result and then stops the service. Processing
 * clears all stored advertisements, keeps only entries whose end time is still ahead, saves them
 * under the current user's enterprise id and asks AdvertiseLogic to download each image.
 */
package com.velneto.app.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.bean.User;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.http.IRemoteDataListener;
import com.velneto.app.logic.AdvertiseLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 刷新远程数据Service
 */
public class RemoteDateService extends Service implements IRemoteDataListener {

	public static final String TAG = RemoteDateService.class.getName();
	public static final String TAG_Advertise = "RemoteDateService_Advertise";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is used only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL, so there is nothing to fetch.
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);
		
		// The ContentValues is stored under the TAG key, and the URL inside it under
		// TAG_Advertise.
		ContentValues conValues = intent.getParcelableExtra(RemoteDateService.TAG);
		
		String advUrl = (String) conValues.get(TAG_Advertise);
		getRemoteData(TAG_Advertise,advUrl);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void getRemoteData(String method,String url){
		// The method string is the tag that comes back in didRequestRemoteData to select the
		// handler.
		GetRemoteData getRemoteData = new GetRemoteData(this,method, false, this);
		getRemoteData.execute(url);
	}
	
	@Override
	public void onPreExecute(String tag) {

	}

	@Override
	public void doInBackground(String tag) {

	}

	@Override
	public void onPostExecute(String tag) {
		
	}

	@Override
	public void didRequestRemoteData(String tag, String result) {
		LogUtil.i(TAG,tag+"="+result);
		if(TAG_Advertise.equals(tag))
		{
			getAdvertiseReturn(result);
		}
		// The service stops after any result, whatever its tag.
		stopSelf();
	}

	private void getAdvertiseReturn(String result) {
		// Clearing first is needed because saveAdvertise appends to per-type lists; otherwise
		// every refresh would add duplicates.
		SPFHelper.clearAdvertise();
		User user = AppParam.getInstance().getCurUser();
		Gson gson = new Gson();
			List<AdvertisemenDto> tlist = gson.fromJson(result, new TypeToken<List<AdvertisemenDto>>(){}.getType());
		      // An empty result only refreshes the apps screen, and the advertisements just
		      // cleared stay cleared.
		      if(tlist == null || tlist.isEmpty()){
		         UILogic.getInstance().refreshUI(UILogic.FLAG_UI_AppsFragment_refresh, null);
		      }else{
		         for(AdvertisemenDto tem : tlist){
		            // Entries missing either time are skipped and never stored.
		            if(TextUtils.isEmpty(tem.getEndDateTime()) || TextUtils.isEmpty(tem.getStartDateTime())){
		               continue;
		            }
		            // Strips the wrapper to leave milliseconds, e.g. "/Date(123+0800)/" becomes
		            // "123".
		            tem.setEndDateTime(tem.getEndDateTime().replace("/Date(", "").replace("+0800)/", ""));
		            tem.setEndDateTime(tem.getEndDateTime().trim());
		            tem.setStartDateTime(tem.getStartDateTime().replace("/Date(", "").replace("+0800)/", ""));
		            tem.setStartDateTime(tem.getStartDateTime().trim());
		            // Only a strictly future end time is kept; the start time is normalised but
		            // not checked.
		            if(Long.valueOf(tem.getEndDateTime()).longValue() > System.currentTimeMillis()){
		               SPFHelper.saveAdvertise(user.getEnterpriseId(), tem);
		               AdvertiseLogic.getInstance(this).downloadImage(tem.getFilePath());
		            }
		         }
		      }
	}
}
