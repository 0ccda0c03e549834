/*
 * Shows message menus in a pull-to-refresh list, built from menus cached by SPFHelper and message
 * senders read through DBLogic. Pulling down, or returning from the detail screen, requests the
 * menu list; that reply is cached and the list redrawn. A message-list reply is parsed with Gson,
 * saved by a background AsyncTask and then redrawn. Tapping a row opens the detail screen or
 * requests an authorisation code, whose reply is added to the menu URL and opened in a web view. A
 * Handler task updates the shown refresh time every minute, started in bindData and stopped in
 * onDestroyView.
 */
package com.velneto.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.velneto.app.R;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.adapter.MessageAdapter;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.StringUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MessageFrag extends BaseFrag implements XListView.IXListViewListener {
	private final String TAG = MessageFrag.class.getName();
	/**
	 * Tags passed with each remote request and matched in didFinishRemoteData to route the reply
	 * to its handling branch.
	 */
	private final String TAG_MsgList = "MessageFrag_MsgList";
	private final String TAG_AppsOauth = "MessageFrag_AppsOauth";
	private final String TAG_MsgMenu = "MessageFrag_MsgMenu";
	private final String TAG_MsgStatus = "MessageFrag_MsgStatus";
	private View mView;
	private XListView mListView;
	private MessageAdapter msgAdapter;
	private List<MessageMobileDto> msgList;
	private List<MsgMenu> msgMenuList;
	private MsgMenu curMenu;
	/**
	 * Set while an authorisation request is in flight and cleared when its reply arrives or
	 * sending throws, so repeated taps send only one request.
	 */
	boolean disableClick = false;// 消息面板是否可用
	private ShowUnreadMsgListener mShowUnreadMsgListener=null;
	/**
	 * Receives the summed unread count of the menus whenever the list is redrawn with at least one
	 * real menu.
	 */
	public interface ShowUnreadMsgListener{
		void showMsg(int totalNo);
	}
	 public void setShowUnreadMsgListenerr(ShowUnreadMsgListener listener) {
        this.mShowUnreadMsgListener = listener;
    }
	private Handler handler;
	private Runnable task;
	/**
	 * True until bindData starts the timer task; onDestroyView resets it so a recreated view
	 * starts the task once again.
	 */
	private boolean isFist = true;
	public MessageFrag(){
		handler = new Handler();
	    task = new Runnable() {
	    @Override  
	    public void run() {  
	        // Reposting before doing the work keeps the one-minute cycle going, until
	        // onDestroyView removes the callbacks.
	        handler.postDelayed(this, 1000*60);//60秒刷新一次
	        refrushTime();
	          }  
	    };  
	}
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup vg) {
		mView = inflater.inflate(R.layout.frag_main_message, vg, false);
		return mView;
	}

	@Override
	protected void findView() {
		mListView = (XListView) mView.findViewById(R.id.msg_xlv);
		// Pull-up loading is off, so only pull-down refresh triggers onRefresh.
		mListView.setPullLoadEnable(false);
	}

	@Override
	protected void bindData() {
		if (mListView != null) {
			msgAdapter = new MessageAdapter();
			mListView.setAdapter(msgAdapter);
			mListView.setXListViewListener(this);
			if(isFist){
				handler.postDelayed(task, 0);//立即开始定时刷新
				isFist = false;
			}
		}
	}

	/**
	 * 初始化消息列表
	 */
	private void initMessageList() {
		msgList = DBLogic.getMessageSenderList();
	}

	/**
	 * 加载列表
	 */
	private void showListView() {
		/**
		 * 消息菜单获取
		 */
		msgMenuList = SPFHelper.getMsgMenu();
		if(msgMenuList==null){
			msgMenuList = new ArrayList<MsgMenu>();
		}
		// With no cached menus, one menu flagged empty is added for the adapter and the unread
		// listener is not called.
		if (msgMenuList.size() == 0) {
			MsgMenu mm = new MsgMenu();
			mm.setEmpty(true);
			msgMenuList.add(mm);
		} else {
			// 未读消息数
			showUnreadMsg();
		}
		initMessageList();
		msgAdapter.notifyDataSetChanged(msgList, msgMenuList);
		
	}

	/**
	 * 未读消息显示处理
	 */
	private void showUnreadMsg() {
		int unreadMsgCount = 0;
		for (MsgMenu menu : msgMenuList) {
			// Menus with a null count are skipped; for example counts 3, null and 2 report 5.
			if(menu.getUnreadCount()!=null){
				unreadMsgCount += menu.getUnreadCount();
			}
		}
		if(mShowUnreadMsgListener!=null)
		mShowUnreadMsgListener.showMsg(unreadMsgCount);
	}

	@Override
	protected void didFinishRemoteData(String tag, String content) {
		super.didFinishRemoteData(tag, content);
		if (TAG_MsgList.equals(tag)) {
			try {
				// Indicators are stopped before parsing, so a failed parse still ends the refresh
				// spinner.
				onLoadStop();
				if (content != null) {
					Gson gson = new Gson();
					List<MessageMobileDto> newMessageList = gson
							.fromJson(
									content,
									new TypeToken<List<MessageMobileDto>>() {
									}.getType());
					for (int i = 0; i < newMessageList.size(); i++) {
						MessageMobileDto p = newMessageList
								.get(i);
						// Each item list is also kept as a JSON string before saving; a null item
						// list throws here and shows the failure toast.
						if (!p.getItems().isEmpty()) {
							p.setItemJson(gson.toJson(p.getItems()));
						}
					}
					 // Saving runs off the main thread, and showListView runs in onPostExecute
					 // only after the save finishes.
					 new LoadDataTask().execute(newMessageList);
					
				}
			} catch (Exception e) {
				ToastUtil.showCenter(this.getActivity(), "消息加载失败");
			}
		} else if (TAG_MsgMenu.equals(tag)) {
			if (StringUtil.isNotBlank(content)) {
				// The raw reply is cached first because showListView reads the menus back from
				// SPFHelper.
				SPFHelper.saveMsgMenu(content);
				showListView();
			}
			onLoadStop();
		} else if (TAG_MsgStatus.equals(tag)) {
			try {
				if (StringUtil.isNotBlank(content)) {
					JSONObject json = JSONObject.parseObject(content);
					// Only a true result requests menus again so unread counts update; a missing
					// result throws on unboxing and is only logged.
					if ((Boolean) json.get("result") == true) {
						// 刷新显示
						getMsgMenu();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "标记消息状态返回数据处理异常：" + e.getMessage());
			}
		} else if (TAG_AppsOauth.equals(tag)) {
			disableClick = false;// 可用
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showCenter(this.getActivity(), "消息鉴权失败");
			} else {
				Gson gson = new Gson();
				Oauth2CodeDto oauth = gson.fromJson(content,
						Oauth2CodeDto.class);
				String code = oauth.getCode();
				String url = null;
				// curMenu is the row last tapped; if it is null the code is dropped and nothing
				// opens.
				if (curMenu != null) {
					url = curMenu.getUrl();
					// A URL without '?' gets '?code=C', one with '?' gets '&code=C'; enterprise
					// and department ids of the current user are then appended with '&'.
					if (curMenu.getUrl().contains("?")) {
						url += "&code=" + code;
					} else {
						url += "?code=" + code;
					}
					url += "&enterpriseid="
							+ this.getCurUser().getEnterpriseid()
							+ "&departmentid="
							+ this.getCurUser().getDepartmentid();
					OpenApp(url);
				}
			}

		}
	}

	/**
	 * 打开系统服务
	 */
	private void OpenApp(String url) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebViewTitleActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5);
		AppUtil.startActivity(getActivity() , intent);
	}
	//刷新时间
	private void refrushTime(){
		/** 真实显示的最后刷新时间 */
		long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
		// Shows the time stored under this key in the pull header, while onLoadStop writes a fixed
		// "just now" text instead.
		String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
		mListView.setRefreshTime(showLastStr);
	}

	private void getMsgMenu() {
		try {
			String token = AppParam.getInstance().getmAccessTokenDto()
					.getAccess_token();
			// Requests menus for the current user with fixed type "1"; if reading the token or
			// user throws, the error is printed and no request is sent.
			String url = UrlBean.getInstance().getMsgMenuList_GET(token, "1",
					String.valueOf(getCurUser().getId()));
			getRemoteData(TAG_MsgMenu, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMsgStatus(String msgType, String notificationId,
			Integer unreadCount) {
		try {
			// A null unreadCount throws on unboxing and is caught, so nothing is posted.
			if (unreadCount > 0) {// 有未读消息再标记
				String url = UrlBean
						.getInstance()
						.updateNotificationStatus_POST(msgType,
								String.valueOf(getCurUser().getId()),
								notificationId, "1");
				postRemoteData(TAG_MsgStatus, url, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		getMsgMenu();
	}

	/**
	 * Only params[0] is saved; the null result is ignored and onPostExecute just redraws.
	 */
	class LoadDataTask extends AsyncTask<List<MessageMobileDto>, Void, List<MessageMobileDto>> {
		@Override
		protected void onPostExecute(List<MessageMobileDto> dtoList) {
			showListView();
		}

		@Override
		protected List<MessageMobileDto> doInBackground(List<MessageMobileDto>... params) {
			DBLogic.saveMessageList(params[0]);
			return null;
		}

	}

	@Override
	public void onLoadMore() {
		// Pull-up is disabled in findView, so this only stops the indicators.
		onLoadStop();
	}

	private void onLoadStop() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	protected void addEvent() {
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new MessageOnItemClickListener());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws from the cache and database each time the fragment starts, without a network
		// request.
		showListView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止定时刷新，视图重建时 bindData 重新开始
		handler.removeCallbacks(task);
		isFist = true;
	}

	class MessageOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id, not the position, is used as the index into msgMenuList.
			curMenu = msgMenuList.get((int) id);
			if ("1".equals(curMenu.getMenuId())) {// 菜单"1"进入内部的消息详情页，其他菜单打开对应的服务
				Intent intent = new Intent(getActivity(),
						MessageDetailActivity.class);
				intent.putExtra(MsgMenu.class.getName(), curMenu);
				// Request code 2 makes onActivityResult request the menus again on return,
				// whatever the result code.
				startActivityForResult(intent, 2);
				updateMsgStatus(curMenu.getMenuId(), "0",
						curMenu.getUnreadCount());
			} else if ("1".equals(curMenu.getNotification())) {
				getAppsOauth(curMenu.getUrl(), curMenu.getConsumerKey());
				updateMsgStatus(curMenu.getMenuId(), "0",
						curMenu.getUnreadCount());
			} else if ("0".equals(curMenu.getMenuId())) {
				if (StringUtil.isNotBlank(curMenu.getUrl())) {
					getAppsOauth(curMenu.getUrl(), curMenu.getConsumerKey());
				}
				updateMsgStatus(curMenu.getMenuId(),
						curMenu.getNotificationId(), curMenu.getUnreadCount());
			} else {
				getAppsOauth(curMenu.getUrl(), curMenu.getConsumerKey());
			}

		}
	}

	private void getAppsOauth(String redirectUrl, String consumerKey) {
		if (!disableClick) {
			disableClick = true;// 不可用
			try {
				CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
				if (StringUtil.isNotBlank(consumerKey)) {
					oauthDto.setConsumerkey(consumerKey);
				} else {
					// A blank consumer key falls back to "1"; scopes are empty and the business
					// domain is fixed to "1".
					oauthDto.setConsumerkey("1");
				}
				oauthDto.setUid(this.getCurUser().getId());
				oauthDto.setRedirecturl(redirectUrl);
				oauthDto.setScopes("");
				oauthDto.setBusinessdomain("1");
				String postEntity = new Gson().toJson(oauthDto);
				String url = UrlBean.getInstance().appOauth_POST();
				postRemoteData(TAG_AppsOauth, url, postEntity);
			} catch (Exception e) {
				// If building or sending throws, the flag is cleared so taps work again.
				disableClick = false;// 可用
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data are ignored; any return from the detail screen refreshes the
		// menus.
		if (requestCode == 2) {
			getMsgMenu();
		}
	}
}
