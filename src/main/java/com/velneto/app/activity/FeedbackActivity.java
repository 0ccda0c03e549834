/*
 * Feedback screen that collects message text plus optional email and QQ fields and posts them as
 * JSON. The base onCreate sequence sets the layout, finds the views, shows the initial
 * remaining-character counter and wires the listeners. Submitting with text shows a loading
 * fragment and posts a Feedback built with the current user. The reply returns tagged to
 * didFinishRemoteData, which closes the loader and reports the outcome. Leaving by the back button
 * or back key asks for confirmation only when text has been typed.
 */
package com.velneto.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.CreateFeedbackResult;
import com.velneto.app.bean.Feedback;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.DialogLoading;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.MessageFormat;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher, DialogInterface.OnClickListener {
	/**
	 * {0} is replaced by the number of characters still allowed, shown inside a colored font
	 * element.
	 */
	private final String htmlFormat = "<html><p>还可以输入<font color=\"#F54A4A\">{0}</font>字</p></html>";
	/**
	 * Used only to compute the counter text; nothing here stops typing past it.
	 */
	private final int totalCount = 500;

	private Button btn_back;
	private Button btn_submit;
	private EditText et_content;
	private EditText et_email;
	private EditText et_qq;
	private TextView tv_warm;

	private AlertDialog dialog;

	private DialogLoading dialogLoading;
	private final String TAG = FeedbackActivity.class.getName();
	private final String TAG_FeedbackSubmit = "FeedbackActivity_FeedbackSubmit";

	@Override
	protected void inflateView() {
		super.inflateView();
		setContentView(R.layout.feedback);
	}

	@Override
	protected void findView() {
		super.findView();
		et_content = (EditText) this.findViewById(R.id.feedback_et_content);
		et_email = (EditText) this.findViewById(R.id.feedback_et_email);
		et_qq = (EditText) this.findViewById(R.id.feedback_et_qq);
		btn_submit = (Button) this.findViewById(R.id.feedback_submit);
		btn_back = (Button) this.findViewById(R.id.feedback_back);
		tv_warm = (TextView) findViewById(R.id.feedback_input_num);
	}

	@Override
	protected void bindData() {
		super.bindData();
		// Before any typing the counter shows the full 500.
		tv_warm.setText(Html.fromHtml(MessageFormat.format(htmlFormat, String.valueOf(totalCount))));
		et_content.setSelection(0);
	}

	@Override
	protected void addEvent() {
		super.addEvent();
		btn_submit.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		et_content.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button behaves like the hardware back key in onKeyDown.
		case R.id.feedback_back:
			String content = et_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				this.finish();
			} else {
				showExitDialog();
			}
			break;
		case R.id.feedback_submit:
			String qq = et_qq.getText().toString();
			String email = et_email.getText().toString();
			content = et_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showCenter(this, R.string.feedback_content_tag);
			} else {
				// The loading fragment stays up until didFinishRemoteData dismisses it for the
				// submit tag.
				dialogLoading = DialogLoading.newInstance(getText(R.string.submit_ing).toString());
				dialogLoading.show(getSupportFragmentManager(),
						dialogLoading.getClass().getName());
				createFeedback(qq, email, content);
			}
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Recomputed on every change from the full length: with 12 characters typed, 500 - 12 =
		// 488 is shown. Past 500 the number goes negative.
		tv_warm.setText(Html.fromHtml(MessageFormat.format(htmlFormat, String.valueOf(totalCount - s.length()))));
	}

	private void createFeedback(String qq, String email, String content) {
		// The user comes straight from AppParam rather than the base class cache. Its id and real
		// name are sent with the typed fields.
		User user = AppParam.getInstance().getCurUser();
		Feedback feedback = new Feedback();
		feedback.setContent(content);
		feedback.setUserEMail(email);
		feedback.setUserQQ(qq);
		feedback.setUserId(user.getId());
		feedback.setUserRealName(user.getRealName());
		Gson gson = new Gson();
		// Gson serializes the Feedback bean as the body, sent under TAG_FeedbackSubmit so the
		// reply is matched below.
		String entityJson = gson.toJson(feedback);
		String url = UrlBean.getInstance().feedback_POST();
		postRemoteData(TAG_FeedbackSubmit, url, entityJson);
	}

	@Override
	protected void didFinishRemoteData(String tag, String result) {
		super.didFinishRemoteData(tag, result);
		LogUtil.i(TAG, tag + "==" + result);
		// Only the submit request is handled here. An empty reply, a reply that is not JSON or parses
		// to null, or isResult() false all show the failure toast. Only a successful result closes
		// the screen.
		if (TAG_FeedbackSubmit.equals(tag)) {
			// dismissAllowingStateLoss lets the loader close even if the reply arrives after the
			// activity state was saved.
			dialogLoading.dismissAllowingStateLoss();
			if (TextUtils.isEmpty(result)) {
				ToastUtil.showCenter(AppContext.getContext(),
						R.string.feedback_fail);
			} else {
				Gson gson = new Gson();
				CreateFeedbackResult retValue = null;
				try {
					retValue = gson.fromJson(result, CreateFeedbackResult.class);
				} catch (JsonSyntaxException e) {
				}
				// A JsonSyntaxException is swallowed above, leaving retValue null.
				if (retValue == null) {
					ToastUtil.showCenter(AppContext.getContext(),
							R.string.feedback_fail);
				} else {
					if (!retValue.isResult()) {
						ToastUtil.showCenter(AppContext.getContext(),
								R.string.feedback_fail);
					} else {
						ToastUtil.showCenter(AppContext.getContext(),
								R.string.feedback_success);
						FeedbackActivity.this.finish();
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, whether the screen finishes or the dialog opens.
		// Every other key returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = et_content.getText().toString();
			if (TextUtils.isEmpty(content)) {
				this.finish();
			} else {
				showExitDialog();
			}
		} else {
			return false;
		}
		return true;
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
		builder.setMessage(R.string.feedback_exit_message);
		builder.setTitle(R.string.feedback_exit_title);
		// The labels are crossed: the positive button shows the "no" text and the negative the
		// "yes" text, and onClick finishes only on the negative button.
		builder.setPositiveButton(R.string.no, this);
		builder.setNegativeButton(R.string.yes, this);
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog always closes first. On the positive button the screen stays open with its
		// text intact.
		dialog.dismiss();
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			FeedbackActivity.this.finish();
			break;
		}
	}
}
