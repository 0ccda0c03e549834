/*
 * Shows system notifications stored in the local database, reports unread ones as read, and
 * fetches newer ones from the server. bindData reads a push message from the intent and, if
 * present, requests messages newer than the newest stored stamp. A background task saves the reply
 * to the database, then showView rebuilds the list and the adapter redraws. Tapping a row with a
 * URL requests an authorisation code; that code, and an app id when a saved application has the
 * same URL, is appended to the URL, which then opens in a web view. A handler task updates the
 * refresh-time label every minute until back is pressed.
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

public class MessageSystemActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,
		View.OnFocusChangeListener {

	private final String TAG = MessageSystemActivity.class.getName();
	/**
	 * Request tags passed to postRemoteData and getRemoteData and compared in didFinishRemoteData
	 * to tell the replies apart.
	 */
	private final String TAG_ReadMsg = "MessageSystemlActivity_ReadMsg";
	private final String TAG_MsgList = "MessageSystemlActivity_MsgList";

	private Button btn_back;
	private XListView detailListView;
	private MessageDetailAdapter msgDetailAdapter;
	/**
	 * Replaced on every showView call; holds the rows the adapter shows, or one row flagged empty
	 * when no message qualifies.
	 */
	private List<MessageMobileDto> msgDetailList;

	private TextView tv_title;
	// 传过来的消息实体
	private PushMessageBean pushBean;

	@Override
	protected void inflateView() {
		AppContext.putActivity("MessageSystemActivity", this);
		setContentView(R.layout.frag_detail_message);
	}

	/** 获取授权用 */
	private final String TAG_Oauth = "TAG_Oauth";
	/**
	 * Set when an authorisation request is sent and cleared in the finally block of its reply
	 * handling, so taps made in between are ignored.
	 */
	private boolean disableClick = false;

	@Override
	protected void findView() {
		btn_back = (Button) findViewById(R.id.frag_message_head_btn_back);
		detailListView = (XListView) findViewById(R.id.frag_msg_detail_xlv);
		tv_title = (TextView) findViewById(R.id.frag_message_head_tv_title);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindData() {
		pushBean = (PushMessageBean) getIntent().getSerializableExtra(
				PushMessageBean.class.getName());

		// The remote fetch only starts when the activity was opened with a push message; otherwise
		// only stored messages are shown.
		if (pushBean != null) {
			getMsgList();
		}
		tv_title.setText("系统通知");
		// Must run before the adapter is built, because it assigns the msgDetailList the adapter
		// receives.
		showView();
		msgDetailAdapter = new MessageDetailAdapter(msgDetailList);
		detailListView.setAdapter(msgDetailAdapter);
		detailListView.setXListViewListener(this);
		detailListView.setPullLoadEnable(false);

		// Starts the refresh-label task at once; it reposts itself until removeCallbacks in
		// onClick or onKeyDown.
		handler.postDelayed(task, 0);

	}

	private void showView() {
		List<MessageMobileDto> tempDetailList = DBLogic.getSystemMessageList();
		System.out.println("系统消息条数" + tempDetailList.size());
		// Ids of messages with status 1 joined by commas, e.g. ids 7 and 9 give "7,9"; stays empty
		// when none are unread.
		String unReadIds = "";
		msgDetailList = new ArrayList<MessageMobileDto>();
		for (MessageMobileDto dto : tempDetailList) {
			if (dto.getStatus() == 1) {
				if (unReadIds.length() == 0) {
					unReadIds = String.valueOf(dto.getUserMessageId());
				} else {
					unReadIds += "," + dto.getUserMessageId();
				}
			}
			// Type "1" rows are shown as stored; any other type needs item JSON that parses into
			// exactly one item, or it is skipped.
			if ("1".equals(dto.getMsgType())) {
				msgDetailList.add(dto);
			} else {
				List<MessageItem> itemList = null;
				if (dto.getItemJson() != null) {
					try {
						// A parse failure is swallowed and leaves itemList null, so the row is
						// skipped below.
						itemList = new Gson().fromJson(dto.getItemJson(),
								new TypeToken<List<MessageItem>>() {
								}.getType());
					} catch (JsonSyntaxException e) {
					}
				}

				if (itemList == null || itemList.size() == 0) {
					continue;
				}
				// 只显示单图文消息
				if (itemList.size() == 1) {
					// The single item's fields are copied onto the row itself, so the adapter
					// reads them from the message object.
					MessageItem messageItem = itemList.get(0);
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

		// Placeholder row so the list shows an empty state instead of nothing.
		if (msgDetailList.size() == 0) {
			MessageMobileDto emptymmd = new MessageMobileDto();
			emptymmd.setEmpty(true);
			msgDetailList.add(emptymmd);
		}

		// Sent even when unReadIds is empty; its reply makes didFinishRemoteData call
		// DBLogic.updateMessageStatus.
		String url = UrlBean.getInstance().readMsg_GET(unReadIds, "1");
		postRemoteData(TAG_ReadMsg, url, "");

	}

	@Override
	protected void addEvent() {
		btn_back.setOnClickListener(this);
		detailListView.setOnItemClickListener(new MessageDetailOnItemClickListener());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String pkgName = "";
		getPackageManager().getLaunchIntentForPackage(pkgName);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.frag_message_head_btn_back:
			handler.removeCallbacks(task);
			Intent intent = new Intent();
			intent.putExtra("result", "ok");
			// Returns result code 2 with a "result" extra of "ok" to the caller.
			setResult(2, intent);
			AppContext.removeActivity("MessageSystemActivity");
			MessageSystemActivity.this.finish();
			break;

		default:
			System.out.println("MessageSystemlActivity.onClick()" + v.getId());
			break;
		}
	}

	class MessageDetailOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 防止重复点击
			if (disableClick) {
				return;
			}
			// Uses the id argument, not position, as the index into msgDetailList.
			MessageMobileDto mmdto = msgDetailList.get((int) id);
			if (mmdto != null) {
				// Kept in a field because the URL is needed again when the authorisation reply
				// arrives in didFinishRemoteData.
				mAdUrl = mmdto.getUrl();
				if (StringUtil.isNotBlank(mAdUrl)) {
					getOauthCode();
				}
			}
		}
	}

	/** 插件url */
	private String mAdUrl;

	private void getOauthCode() {
		CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
		// The current user's id and the tapped URL as redirect are serialised with Gson and posted
		// under TAG_Oauth.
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

	private MessageSystemActivity getActivity() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; every other key returns false so default handling still
		// runs.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handler.removeCallbacks(task);
			AppContext.removeActivity("MessageSystemActivity");
			flag = true;
			MessageSystemActivity.this.finish();
			break;
		}
		if (flag) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void didFinishRemoteData(String tag, String content) {
		super.didFinishRemoteData(tag, content);
		LogUtil.i(TAG, tag + "==" + content);
		if (TAG_ReadMsg.equals(tag)) {
			DBLogic.updateMessageStatus();
		} else if (TAG_MsgList.equals(tag)) {
			try {
				onLoad();
				Gson gson = new Gson();
				List<MessageMobileDto> newMessageList = gson.fromJson(content,
						new TypeToken<List<MessageMobileDto>>() {
						}.getType());

				System.out.println("获取" + newMessageList.size() + "条新消息");
				if (newMessageList.size() > 0) {

					// Items are serialised into itemJson so that, once saved, showView parses them
					// like any stored message.
					for (int i = 0; i < newMessageList.size(); i++) {
						MessageMobileDto mmd = newMessageList.get(i);
						// A message without an items list keeps no item JSON.
						if (mmd.getItems() != null && !mmd.getItems().isEmpty()) {
							String itemJson = gson.toJson(mmd.getItems());
							mmd.setItemJson(itemJson);
						}
					}
					// Saving runs off the main thread; onPostExecute then rebuilds and redraws the
					// list.
					new LoadDataTask().execute(newMessageList);
				}
			} catch (Exception e) {
			}
		} else if (TAG_Oauth.equals(tag)) {
			try {
				// An empty reply only shows a toast; the finally block still re-enables taps.
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showCenter(getActivity(), "获取鉴权码失败");
					return;
				}
				Oauth2CodeDto oauth = new Gson().fromJson(content,
						Oauth2CodeDto.class);
				String code = oauth.getCode();
				// 查询app_id
				OrderAppInfoDto appDto = null;
				List<OrderAppInfoDto> appList = SPFHelper.getApplications();
				// The first saved application whose URL equals the tapped URL, compared before the
				// code is appended, supplies the app id.
				for (OrderAppInfoDto orderAppInfoDto : appList) {
					if (mAdUrl.equals(orderAppInfoDto.getUrl())) {
						appDto = orderAppInfoDto;
						break;
					}
				}
				// Example: "p" becomes "p?code=C" and "p?x=1" becomes "p?x=1&code=C"; with a
				// matching app id A, "&appid=A" follows. The field is changed in place and is
				// reset by the next tap.
				if (mAdUrl.contains("?")) {
					mAdUrl += "&code=" + code;
				} else {
					mAdUrl += "?code=" + code;
				}
				// 找到对应应用就拼appid
				if (appDto != null) {
					mAdUrl += "&appid=" + appDto.getAppid();
				}
				Log.i("插件消息", mAdUrl);

				openApp(mAdUrl);

			} catch (Exception e) {
				Log.e("鉴权返回异常", e.getMessage());
				e.printStackTrace();
			}finally {
				disableClick = false;
			}
			
		}
	}

	private void openApp(String url) {
		Intent intent = new Intent();
		// 设置类
		intent.setClass(getActivity(), WebViewTitleActivity.class);
		// 数据存放
		intent.putExtra("URL", url);
		// Opens the page in web-view mode HTML5_NoTitle.
		intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
		// 启动Activity
		AppUtil.startActivity(getActivity(), intent);
	}
	private void refrushTime() {
		long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
		String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
		detailListView.setRefreshTime(showLastStr);
	}

	/** 消息更新 */
	private void getMsgList() {

		// The label shows the previous refresh time, read before the current time is saved below.
		long showLastTimestamp = SPFHelper.getRefreTimestamp("RefreTimestmap_Msg");
		String showLastStr = DateTimeUtil.FormatDateForRefresh(showLastTimestamp);
		detailListView.setRefreshTime(showLastStr);

		// Newest stamp among stored messages, so the server is asked only for later ones.
		long lastStamp = DBLogic.getMessageMaxLastStamp();
		// 保存本次刷新时间
		SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg",
				System.currentTimeMillis());
		String url = UrlBean.getInstance().msgList_GET("1", getCurUser().getId(),
				lastStamp);
		getRemoteData(TAG_MsgList, url);
	}

	@Override
	public void onRefresh() {
		getMsgList();
	}

	@Override
	public void onLoadMore() {
		// Only stops the indicators; load-more is switched off in bindData.
		onLoad();
	}

	private void onLoad() {
		detailListView.stopRefresh();
		detailListView.stopLoadMore();
		detailListView.setRefreshTime("刚刚");
	}

	private void showListView() {
		msgDetailAdapter.notifyDataSetChanged(msgDetailList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("MessageSystemActivity.onResume()");

	}

	/* 刷新时间 */
	private Handler handler = new Handler();
	private Runnable task = new Runnable() {
		public void run() {
			// Reposts itself first, so the label keeps updating every 60,000 ms.
			handler.postDelayed(this, 1000 * 60);
			refrushTime();
		}
	};

	class LoadDataTask extends
			AsyncTask<List<MessageMobileDto>, Void, List<MessageMobileDto>> {

		@Override
		protected void onPostExecute(List<MessageMobileDto> dtoList) {
			// Reads back from the database, now including the saved messages, and sends the read
			// report again.
			showView();
			showListView();
		}

		@Override
		protected List<MessageMobileDto> doInBackground(
				List<MessageMobileDto>... params) {
			DBLogic.saveMessageList(params[0]);
			// The result is unused; onPostExecute reloads from the database instead.
			return null;
		}

	}

}
