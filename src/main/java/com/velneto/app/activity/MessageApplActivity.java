/*
 * Lists the messages stored in the local database, tells the server which of them are unread, and
 * pulls newer messages from the server when pulled down or when opened with a push extra. showView
 * builds msgDetailList from the database, and bindData hands that list to the adapter.
 * didFinishRemoteData routes each reply by its tag: new messages are saved on a background task
 * and the list is then rebuilt and redrawn. Tapping a row with a URL sends an authorisation-code
 * request; the reply's code is appended to that URL, which opens in a web view. A self-reposting
 * handler task refreshes the "last refresh" label each minute until the screen is left.
 */
package com.velneto.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.adapter.MessageDetailAdapter;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.MessageItem;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;
import com.velneto.app.push.PushMessageBean;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MessageApplActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, View.OnFocusChangeListener {
		
	private final String TAG = MessageApplActivity.class.getName();
	
	/**
	 * The three TAG_ strings label requests so that didFinishRemoteData can tell the replies
	 * apart.
	 */
	private final String TAG_ReadMsg = "MessageApplActivity_ReadMsg";
	
	private final String TAG_MsgList = "MessageApplActivity_MsgList";
	
	private final String TAG_Oauth = "TAG_Oauth";
	
	/**
	 * Set when an authorisation request is sent and cleared in the finally of the TAG_Oauth
	 * branch, so row taps are ignored while a request is pending.
	 */
	private boolean disableClick = false;
	
	/**
	 * URL of the last tapped row; the TAG_Oauth reply compares it with app URLs and then appends
	 * the code to it in place.
	 */
	private String mAdUrl;
	
	private PushMessageBean pushBean;
	
	private Button btn_back;

	private TextView tv_title;
	
	private XListView detailListView;
	
	private MessageDetailAdapter msgDetailAdapter;
	
	private List<MessageMobileDto> msgDetailList;
		
	
	@Override
	protected void inflateView() {
		setContentView(R.layout.frag_detail_message);
		AppContext.putActivity("MessageApplActivity", this);
	}
	
	@Override
	protected void findView() {
		btn_back = (Button)findViewById(R.id.frag_message_head_btn_back);
		detailListView = (XListView)findViewById(R.id.frag_msg_detail_xlv);
		tv_title = (TextView) findViewById(R.id.frag_message_head_tv_title);
	}

	@Override
	protected void bindData() {
		// Only a launch carrying a PushMessageBean extra fetches from the server at once;
		// otherwise the list shows database content until a pull-down.
		pushBean = (PushMessageBean)getIntent().getSerializableExtra(PushMessageBean.class.getName());
		if (pushBean != null) {
			getMsgList();
		} 
		tv_title.setText("活动");
		// showView has to run before the adapter is built, because it is what creates
		// msgDetailList.
		showView();
		msgDetailAdapter = new MessageDetailAdapter(msgDetailList);
		detailListView.setAdapter(msgDetailAdapter);
		detailListView.setXListViewListener(this);
		// Pull-up loading is off; onLoadMore only stops the indicators.
		detailListView.setPullLoadEnable(false);
		// A zero delay runs the task at once, and the task then reposts itself every minute.
		handler.postDelayed(task, 0);
	}
	
    /**
     * Rebuilds msgDetailList from the database and sends the read report; it runs again after
     * every save done by LoadDataTask.
     */
    private void showView() {
    	List<MessageMobileDto> tempDetailList = DBLogic.getAppMessageList();
    	System.out.println("活动消息条数"+tempDetailList.size());
    	// Collects unread ids (status 1) comma-joined, e.g. ids 12, 15 and 20 give "12,15,20";
    	// stays "" when none are unread.
    	String unReadIds = "";
    	msgDetailList = new ArrayList<MessageMobileDto>();
    	for (MessageMobileDto dto : tempDetailList) {
    		if (dto.getStatus() == 1) {
    			if (unReadIds.length() == 0) {
    				unReadIds = String.valueOf(dto.getUserMessageId());
    			} else {
    				unReadIds = unReadIds+"," + dto.getUserMessageId();
    			}
    		}
    		// Messages of type "1" are kept as they are. Others are kept only when itemJson parses
    		// to exactly one MessageItem; a parse error leaves itemList null, and the message is
    		// dropped.
    		if ("1".equals(dto.getMsgType())) {
    			msgDetailList.add(dto);
    		} 
    		else {
    			List<MessageItem> itemList = null;
    			if (dto.getItemJson() != null) {
	    			try {
	    				itemList = new Gson().fromJson(dto.getItemJson(), new TypeToken<List<MessageItem>>(){}.getType());
					} catch (JsonSyntaxException e) {
					}
    			}
    			
				// 单图文
				if (itemList != null && itemList.size() == 1){
					MessageItem messageItem = itemList.get(0);
					// Copies the single item's fields onto the message so that the adapter can
					// read them from the dto.
					dto.setSingImgText(true);
					dto.setUrl(messageItem.getUrl());
					dto.setPicUrl(messageItem.getPicUrl());
					dto.setTitle(messageItem.getTitle());
					dto.setSummary(messageItem.getSummary());
					dto.setItemContent(messageItem.getItemContent());
					msgDetailList.add(dto);
				}
    		}
        }
    	
    	// 没有消息时添加占位符
    	if(msgDetailList.size()==0){
    		// A placeholder row keeps the list from being empty when no message qualifies.
    		MessageMobileDto emptymmd=new MessageMobileDto();
    		emptymmd.setEmpty(true);
    		msgDetailList.add(emptymmd);
    	}
    	// The read report goes out even when unReadIds is empty, and on reply
    	// DBLogic.updateMessageStatus is called.
    	String url = UrlBean.getInstance().readMsg_GET(unReadIds, "1");
    	postRemoteData(TAG_ReadMsg, url, "");
    }
    
	 @Override
	protected void onStart() {
		 super.onStart();
	}

	@Override
	protected void addEvent() {
		btn_back.setOnClickListener(this);
		detailListView.setOnItemClickListener(new MessageDetailOnItemClickListener());
	}

	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.frag_message_head_btn_back:
			 // Removing the callback stops the minute task from reposting itself once the screen
			 // closes.
			 handler.removeCallbacks(task);
			 Intent intent=new Intent();
			 intent.putExtra("result", "ok");
			 // Returns result code 2 with result "ok" to the caller; the back key finishes without
			 // setting a result.
			 setResult(2, intent);
			 AppContext.removeActivity("MessageApplActivity");
			 finish();
			 break;			 
		 default:
			 System.out.println("MessageApplActivity.onClick()"+v.getId());
		 }
	}

	 
	/**
	 * 点击事项参加item后，获取鉴权码
	 */
	private void getOauthCode() {
		// Builds the JSON body with the current user's id and mAdUrl as redirect, then blocks
		// further taps until the reply arrives.
		CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
		oauthDto.setConsumerkey("1");
		oauthDto.setUid(getCurUser().getId());
		oauthDto.setRedirecturl(mAdUrl);
		oauthDto.setScopes("");
		oauthDto.setBusinessdomain("1");
		String postEntity = new Gson().toJson(oauthDto);
		String url = UrlBean.getInstance().appOauth_POST();
		postRemoteData(TAG_Oauth, url, postEntity);
		disableClick = true;
	}
	
	class MessageDetailOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (!disableClick) {
				// Indexes msgDetailList with the row id arg3, not the position arg2.
				int pos=(int)arg3;
				MessageMobileDto mmdto=msgDetailList.get(pos);
				if (mmdto != null) {
					mAdUrl = mmdto.getUrl();
					if (StringUtil.isNotBlank(mAdUrl)) {
						getOauthCode();
					}
				}
			}
		}
		
	}
	
	/**
	 * 每分钟刷新一次上次刷新时间
	 */
	private Handler handler = new Handler();
	private Runnable task = new Runnable() {
		public void run() {
			// Reposting before the refresh keeps the 60,000 ms cycle running until removeCallbacks
			// is called.
			handler.postDelayed(this, 60 * 1000);
			refrushTime();
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		@SuppressWarnings("unused")
		Intent intent = getPackageManager().getLaunchIntentForPackage("");
	}
	
	 private MessageApplActivity getActivity() {
		 return MessageApplActivity.this;
	 }
	 
	 @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 if (keyCode == KeyEvent.KEYCODE_BACK) {  
			 handler.removeCallbacks(task);
			 AppContext.removeActivity("MessageApplActivity");
			 finish();  
			 return true;  
		 }  
		 return false;  
	 } 
	 

		
		/**
		 * 重载网络访问回调方法
		 */
		@Override
		protected void didFinishRemoteData(String tag, String content) {
			super.didFinishRemoteData(tag, content);
			LogUtil.i(TAG, tag+"=="+content);
			if (TAG_ReadMsg.equals(tag)) {
				// The read-report reply is not parsed; any reply triggers the status update.
				DBLogic.updateMessageStatus();
			} else if (TAG_MsgList.equals(tag)) {
				try {
					// Stopping the refresh indicators first means they stop even if the parse
					// below throws and the exception is swallowed.
					onLoad();
					Gson gson = new Gson();
					List<MessageMobileDto> newMessageList = gson.fromJson(content, new TypeToken<List<MessageMobileDto>>() {}.getType());
					System.out.println("获取"+newMessageList.size()+"条新消息");
					if(newMessageList.size()>0){
						for(int i=0;i<newMessageList.size();i++){
							MessageMobileDto p=newMessageList.get(i);
							if(p.getItems() != null && !p.getItems().isEmpty()){
								// Stores items as JSON so showView can parse them back after the
								// save.
								p.setItemJson(gson.toJson(p.getItems()));
							}
							
						}
						// Saving runs off the main thread; onPostExecute then rebuilds and redraws
						// the list on the UI thread.
						new LoadDataTask().execute(newMessageList);
					}
				} catch (Exception e) {

				}
			} else if (TAG_Oauth.equals(tag)) {
				try {
					if (TextUtils.isEmpty(content)) {
						// The return still runs the finally block, so taps are enabled again.
						ToastUtil.showCenter(getActivity(), "获取鉴权码失败");
						return;
					}
					Oauth2CodeDto oauth = new Gson().fromJson(content, Oauth2CodeDto.class);
					String code = oauth.getCode();
					OrderAppInfoDto appDto = null;
					List<OrderAppInfoDto> appList = SPFHelper.getApplications();
					// The lookup must happen before the code is appended, because it matches the
					// URL exactly as it was stored.
					for (OrderAppInfoDto orderAppInfoDto : appList) {
						if (mAdUrl.equals(orderAppInfoDto.getUrl())) {
							appDto = orderAppInfoDto;
							break;
						}
					}
					if (mAdUrl.contains("?")) {
						mAdUrl += "&code=" + code;	
					} else {
						mAdUrl += "?code=" + code;
					}
					if (appDto != null) {
						mAdUrl += "&appid=" + appDto.getAppid();
					}
					Log.i("插件消息", mAdUrl);
					openApp(mAdUrl);
				} catch (Exception e) {
					Log.e("鉴权返回异常", e.getMessage());
					e.printStackTrace();
				} finally {
					disableClick = false;
				}
			}
		}
		
		private void openApp(String url) {
			Intent intent = new Intent();
				intent.setClass(getActivity(), WebViewTitleActivity.class);
				intent.putExtra("URL", url);
				// Opens the URL in WebViewTitleActivity in its no-title HTML5 mode.
				intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
			AppUtil.startActivity(getActivity(), intent);
		}
		
		
		/**
		 * 刷新上次刷新时间
		 */
		private void refrushTime() {
			// Reads the same stored timestamp that getMsgList saves, so the label tracks the last
			// request.
			long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
			String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
			detailListView.setRefreshTime(showLastStr);
		}
		
		
		/**
		 * 从服务器获取新消息列表
		 */
		private void getMsgList() {
			long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
			String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
			detailListView.setRefreshTime(showLastStr);
			
			// Asks only for messages past the newest stamp in the database. The refresh time is
			// saved before the request is sent, so it changes even if the request fails.
			long lastStamp = DBLogic.getMessageMaxLastStamp();
			SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg", System.currentTimeMillis());
			String url = UrlBean.getInstance().msgList_GET("1", getCurUser().getId(), lastStamp);
			getRemoteData(TAG_MsgList, url);
		}

		/**
		 *  下拉刷新回调方法
		 */
		@Override
		public void onRefresh() {
			getMsgList();
		}

		@Override
		public void onLoadMore() {
			onLoad();
		}
		
		private void onLoad() {
			detailListView.stopRefresh();
			detailListView.stopLoadMore();
			detailListView.setRefreshTime("刚刚");
		}
		
		/**
		 * 显示listview列表
		 */
		private void showListView() {
			// The adapter is handed the list again because showView replaces msgDetailList with a
			// new object.
			msgDetailAdapter.notifyDataSetChanged(msgDetailList);
		}
		
		/**
		 * 保存新消息到本地并刷新列表
		 */
		class LoadDataTask extends AsyncTask<List<MessageMobileDto>, Void, List<MessageMobileDto>> {
			@Override
			protected void onPostExecute(List<MessageMobileDto> dtoList) {
				showView();
				showListView();
			}

			
			@Override
			protected List<MessageMobileDto> doInBackground(List<MessageMobileDto>... params) {
				// Returns null; onPostExecute ignores its argument and reads the database again
				// through showView.
				DBLogic.saveMessageList(params[0]);
				return null;
			}
		}
		
}
