/*
 * Shows messages stored in the local database and refreshes them from the server. A priority
 * spinner sets the filter. onStart registers the handler and shows the cached list or a loading
 * state. It then sends two requests: one for unread messages, of which only the count is saved,
 * and one for messages newer than the newest stored stamp. Responses arrive in
 * didFinishRemoteData. New messages are saved to the database in a background task, which then
 * reads the list again under the current filter. A spinner choice posts flag_select to UIHandler,
 * which reloads from the database. Pull-to-refresh repeats the fetch, and load-more is switched
 * off.
 */
package com.velneto.app.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.velneto.app.R;
import com.velneto.app.activity.MessageDetailActivity;
import com.velneto.app.adapter.MessageAdapter;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.PagedListOfMessageMobileDto;
import com.velneto.app.bean.custom.SpinnerEnum;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.widget.CustomSpinner;
import com.velneto.app.widget.PageTipsWidget;
import com.velneto.app.xlistview.XListView;
import com.google.gson.Gson;

import java.util.List;

public class MessageFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private final String TAG = MessageFragment.class.getSimpleName();
	/**
	 * Both tags route responses in didFinishRemoteData, one for the unread list and one for the
	 * message page.
	 */
	private final String TAG_UnReadMsg = "MessageFragment_UnReadMsg";
	private final String TAG_MsgList = "MessageFragment_MsgList";

	private PageTipsWidget pageTipsWidget;
	private CustomSpinner spinner;
	private XListView lv_msg;
	private MessageAdapter msgAdapter;
	private List<MessageMobileDto> msgList;
	/**
	 * Set when the new-message tip is shown. The next pull-to-refresh hides that tip and clears
	 * the flag.
	 */
	private boolean isNotify = false;
	/**
	 * The current filter. LoadDataTask reads it on a background thread, and onStart fetches only
	 * while it is Msg_All.
	 */
	private SpinnerEnum currentSpinner = SpinnerEnum.Msg_All;
	/**
	 * The what-code that TypeOnItemClickListener posts and UIHandler handles to apply a spinner
	 * choice.
	 */
	private final int flag_select = 103;

	public static MessageFragment newInstance() {
		MessageFragment fragment = new MessageFragment();
		return fragment;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.main_message, null);
	}

	@Override
	protected void findView() {
		pageTipsWidget = (PageTipsWidget) getView().findViewById(
				R.id.layout_pageTips);
		spinner = (CustomSpinner) getView().findViewById(R.id.custom_spinner);
		lv_msg = (XListView) getView().findViewById(R.id.msg_lv);
		initEmptyLayout(lv_msg);
	}

	@Override
	protected void bindData() {
		spinner.initSelectItem(101,
				SpinnerEnum.getMessageList());
		// Loaded here but not shown until showListView runs from onStart, the handler or a
		// response.
		msgList = DBLogic.getMessageList();
		msgAdapter = new MessageAdapter();
		lv_msg.setAdapter(msgAdapter);
		// The footer stays off, which matches the empty onLoadMore: only pull-to-refresh gets
		// data.
		lv_msg.setPullLoadEnable(false);
		lv_msg.setLoadMoreHint("消息加载完了！");
	}

	@Override
	protected void addEvent() {
		spinner.setOnItemClickListener(new TypeOnItemClickListener());
		lv_msg.setXListViewListener(this);
		lv_msg.setOnItemClickListener(new MessageOnItemClickListener());
	}

	private Handler UIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case flag_select:
				// A null obj skips the reload but still overwrites currentSpinner with null.
				currentSpinner = (SpinnerEnum) msg.obj;
				if (currentSpinner != null) {
					switch (currentSpinner) {
					case Msg_All:
						msgList = DBLogic.getMessageList();
						break;
					case Msg_High:
					case Msg_Middle:
					case Msg_Low:
						// The enum's value string is parsed to an int priority, so each priority
						// entry must carry a numeric value.
						msgList = DBLogic.getMessageList(Integer
								.valueOf(currentSpinner.getValue()));
						break;
					default:
						break;
					}

					showListView();
				}
				break;

			case UILogic.FLAG_UI_Warm:
				// FLAG_UI_Warm messages must carry an Integer string resource id in obj; the cast
				// unboxes it.
				int resId = (Integer) msg.obj;
				UILogic.showPageTips(pageTipsWidget, resId);
				break;

			case UILogic.FLAG_UI_MessageFragment_notity:
				UILogic.showPageTips(pageTipsWidget, R.string.notify_message);
				isNotify = true;
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onStart() {
		super.onStart();
		UILogic.getInstance().setHandler(UIHandler);
		UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);
		// With a priority filter chosen, coming back keeps the current list and sends no request.
		if (currentSpinner == SpinnerEnum.Msg_All) {
			msgList = DBLogic.getMessageList();
			// Cached rows are shown at once, and the loading state appears only when the database
			// has none.
			if (msgList != null && !msgList.isEmpty()) {
				showListView();
			} else {
				onShowLoading();
			}
			getMsgList();
		}
	}

	@Override
	protected void didFinishRemoteData(String tag, String content) {
		super.didFinishRemoteData(tag, content);
		LogUtil.i(TAG, tag + "==" + content);
		if (TAG_UnReadMsg.equals(tag)) {
			if (!TextUtils.isEmpty(content)) {
				// Only the array length is kept, so a body of [3,7,9] saves an unread count of 3.
				int[] array = new Gson().fromJson(content, int[].class);
				SPFHelper.saveUnreadMsg(array.length);
			}
		} else if (TAG_MsgList.equals(tag)) {
			// Stopped before parsing, so the pull header resets even when the response holds
			// nothing new.
			lv_msg.stopRefresh();
			PagedListOfMessageMobileDto pageList = new Gson().fromJson(content,
					PagedListOfMessageMobileDto.class);
			// Gson gives null for an empty body, and that case falls to showListView like an empty
			// page.
			if (pageList != null && pageList.getContent() != null && !pageList.getContent().isEmpty()) {
				// Saving runs off the main thread. The result is the database list under the
				// selected spinner filter.
				new LoadDataTask().execute(pageList.getContent());
			} else {
				showListView();
			}
		}
	}

	private void getMsgList() {
		// The label shows the previous refresh time, read before the new one is saved below.
		long showLastTimestamp = SPFHelper
				.getRefreTimestamp("RefreTimestmap_Msg");
		String showLastStr = DateTimeUtil
				.FormatDateForRefresh(showLastTimestamp);
		lv_msg.setRefreshTime(showLastStr);

		// 获取未读消息
		String url = UrlBean.getInstance().unreadMsg_GET(getCurUser().getId());
		getRemoteData(TAG_UnReadMsg, url);

		// The newest stamp already stored limits the request to newer messages, so each refresh is
		// incremental.
		long lastStamp = DBLogic.getMessageMaxLastStamp();
		// Saved when the request is sent, not when it succeeds, so a failed request still moves
		// the shown time on.
		SPFHelper.saveRefreTimestamp("RefreTimestmap_Msg",
				System.currentTimeMillis());

		url = UrlBean.getInstance().msgList_GET(getCurUser().getId(), lastStamp);
		getRemoteData(TAG_MsgList, url);
	}

	public void showListView() {
		msgAdapter.notifyDataSetChanged(msgList);
		onShowEmpty(R.string.empty_message);
	}

	@Override
	public void onRefresh() {
		if (isNotify) {
			// The tip shown by FLAG_UI_MessageFragment_notity is hidden once the user pulls to
			// refresh.
			pageTipsWidget.setVisibility(View.GONE);
			isNotify = false;
		}

		getMsgList();
	}

	@Override
	public void onLoadMore() {

	}

	class LoadDataTask extends
			AsyncTask<List<MessageMobileDto>, Void, List<MessageMobileDto>> {

		@Override
		protected void onPostExecute(List<MessageMobileDto> dtoList) {
			// Runs on the main thread, so replacing msgList and redrawing here does not race the
			// handler.
			msgList = dtoList;
			showListView();
		}

		@Override
		protected List<MessageMobileDto> doInBackground(
				List<MessageMobileDto>... params) {
			// Only the first list passed to execute is saved.
			DBLogic.saveMessageList(params[0]);
			// The filter is read after saving, so a spinner change made during the save still
			// decides which rows come back.
			return currentSpinner == SpinnerEnum.Msg_All ? DBLogic.getMessageList()
					: DBLogic.getMessageList(Integer.valueOf(currentSpinner.getValue()));
		}
	}

	class MessageOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MessageMobileDto dto = (MessageMobileDto) view
					.getTag(R.id.MessageMobileDto);
			Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
			// The DTO travels in the Intent keyed by its class name, so this putExtra overload
			// needs it to be Serializable or Parcelable.
			intent.putExtra(MessageMobileDto.class.getName(), dto);
			AppUtil.startActivity(getActivity(), intent);
		}
	}

	class TypeOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SpinnerEnum en = (SpinnerEnum) view
					.getTag(R.id.notice_spinner_item_content);
			// The spinner label updates at once; sendMessage queues the reload on the handler's
			// looper, so it runs on a later turn of the main loop.
			spinner.setSelectItem(en);

			Message msg = new Message();
			msg.what = flag_select;
			msg.obj = en;
			UIHandler.sendMessage(msg);
		}
	}

}
