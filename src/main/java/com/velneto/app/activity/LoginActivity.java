/*
 * Runs the sign-in screen. It validates the typed name, password and optional security code, then
 * chains network requests through didFinishRemoteData, which routes each response by the action
 * tag sent with its request. A login POST returns a code. The code is exchanged in a signed OAuth
 * GET for an access token and a user id, and the id fetches the user profile. initData then fires
 * the startup requests. The loading dialog stays up across this chain and is dismissed when one of
 * the first three steps fails, or when every tracked startup request has answered; then the main
 * screen opens and this activity finishes.
 */
package com.velneto.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.MobileLoginDto;
import com.velneto.app.bean.MobileLoginPostDto;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.LoginUser;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.AdvertiseLogic;
import com.velneto.app.logic.BusLogic;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.logic.NetStateLogic;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.UpdateLogic;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.LogUtil;
import com.velneto.app.util.SecurityCodeUtil;
import com.velneto.app.util.SecurityUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.view.LoginSecurityCodeView;
import com.velneto.app.view.LoginUserNameView;
import com.velneto.app.view.LoginUserPasswordView;
import com.velneto.app.view.LoginUserPwdTypeView;
import com.velneto.app.widget.DialogLoading;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{
	private final String TAG = LoginActivity.class.getName();
	
	/**
	 * Action tags sent with each request and handed back as the action argument of
	 * didFinishRemoteData, which compares against them to choose a handler, so each must stay
	 * distinct.
	 */
	private final String TAG_Login = "LoginActivity_Login";
	private final String TAG_Oauth = "LoginActivity_Oauth";
	private final String TAG_UserInfo = "LoginActivity_UserInfo";
	private final String TAG_Available = "LoginActivity_Available";
	private final String TAG_UnReadMsg = "LoginActivity_UnReadMsg";
	private final String TAG_UnReadNotice = "LoginActivity_unReadNotice";
	private final String TAG_Apps = "LoginActivity_Apps";
	private final String TAG_Device = "LoginActivity_Device";
	private final String TAG_RegisterPushDevice = "LoginActivity_RegisterPushDevice";
	
	private LoginUserNameView et_name;
	private LoginUserPasswordView et_pw;
	private CheckBox cb_remeber;
	private LoginUserPwdTypeView et_pw_type;
	private LoginSecurityCodeView et_security;
	
	private Button btn_login;
	private TextView tv_resgin;
	
	/**
	 * Tags of startup requests still waiting for a response; it stays null until initData runs, so
	 * responses in the login chain skip the completion check.
	 */
	private List<String> initDateList;
	/**
	 * Credentials carried between the chain's steps; UIHandler replaces it when the name view
	 * reports a change, and onClick overwrites it with the typed values.
	 */
	private LoginUser curLoginUser;
	private DialogLoading dialogLoading;
	//登录出错次数记录 key:登录名 value：出错次数
	private Map<String, Integer> loginErrorMap = new HashMap<String, Integer>();
	
	/**
	 * Message what values that the name and password-type views send to UIHandler once
	 * setDataChangeHanler registers them.
	 */
	public final int flag_change_pwd_type = 103;
	public final int flag_change_name = 104;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initLoginedData();
		//退出信息提示
		getIntent().getBooleanExtra("KEY_LOGIN_OUT", false);
	}

	@Override
	protected void inflateView()
	{
		this.setContentView(R.layout.login);
	}

	@Override
	protected void findView()
	{
		et_name = (LoginUserNameView) this.findViewById(R.id.et_name);
		et_pw = (LoginUserPasswordView) this.findViewById(R.id.et_pwd);
		et_pw_type = (LoginUserPwdTypeView) this.findViewById(R.id.et_pwd_type);
		et_security = (LoginSecurityCodeView) this.findViewById(R.id.login_code);
		cb_remeber = (CheckBox) this.findViewById(R.id.cb_remeber);
		btn_login = (Button) this.findViewById(R.id.btn_login);
		tv_resgin = (TextView) this.findViewById(R.id.btn_resign);

	}

	@Override
	protected void bindData()
	{
		cb_remeber.setChecked(true);
		et_name.setDataChangeHanler(UIHandler, flag_change_name);
		et_pw_type.setDataChangeHanler(UIHandler, flag_change_pwd_type);
		// The update dialog is skipped when this screen was opened with ACTION_USER_EXIT set to
		// true.
		if(!this.getIntent().getBooleanExtra("ACTION_USER_EXIT", false)){
			UpdateLogic.showUpdateDialog(getSupportFragmentManager());
		}
	}

	@Override
	protected void addEvent()
	{
		btn_login.setOnClickListener(this);
		tv_resgin.setOnClickListener(this);
	}
	
	private void initLoginedData(){
		List<LoginUser> users = DBLogic.getLoginUserList();
		if(users!=null && !users.isEmpty()){//默认勾选
			cb_remeber.setChecked(true);
			// Prefills name, password and password type from the most recent stored login; with no
			// stored logins only the name field is set to empty.
			curLoginUser = DBLogic.getLastLoginUser();
			et_name.setLoginName(curLoginUser.getName());
			et_pw.setLoginName(curLoginUser.getName());
			et_pw.setLoginPassword(curLoginUser.getPassword(), curLoginUser.getType());
			et_pw_type.setLoginPasswordType(curLoginUser.getType());
		}else{
			et_name.setLoginName("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
        // Back exits through AppContext and consumes the event; any other key returns false
        // without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AppContext.exit();
        	handled = true;
        }
		return handled;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_login:
			String loginName = et_name.getLoginName();
			String loginPwd = et_pw.getText().toString();
			String code = et_security.getSecurityCode();
			int pwdType = et_pw_type.getLoginPasswordType();
			// When validation fails nothing is sent and no dialog appears; check has already shown
			// the toast.
			boolean isSuccessCheck = check(loginName, loginPwd, code);
			if(!isSuccessCheck){
				LogUtil.i(TAG, "校验失败！！");
				return;
			}
			String msg = this.getResources().getString(R.string.login_ing);
			dialogLoading = DialogLoading.newInstance(msg);
			dialogLoading.show(this.getSupportFragmentManager(), dialogLoading.getClass().getName());
			
			// An existing curLoginUser, such as one picked from the name view, is reused and
			// overwritten with the typed values.
			if(curLoginUser == null){
				curLoginUser = new LoginUser();
			}
			curLoginUser.setName(loginName);
			curLoginUser.setPassword(loginPwd);
			curLoginUser.setType(pwdType);
			//登录
			login();
			break;
		case R.id.btn_resign:
			// Registration opens its web page in WebViewTitleActivity in the HTML5 no-title mode.
			String htmlUrl = UrlBean.getInstance().resgin_HTML();
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, WebViewTitleActivity.class);
			intent.putExtra("URL", htmlUrl);
			intent.putExtra("TARGET", AppConstant.AppTargetMode.HTML5_NoTitle);
			AppUtil.startActivity(LoginActivity.this, intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks the name, then the password, then the security code, shows a toast for the first
	 * problem and returns false. The code is needed only while its view is shown, which happens
	 * after an unsuccessful login response, and it is compared ignoring case with
	 * SecurityCodeUtil's current code, so ab3x matches AB3X.
	 */
	private boolean check(String name, String pwd, String verifyCode){
		boolean result = false;
		if (TextUtils.isEmpty(name))
        {
            ToastUtil.showCenter(LoginActivity.this, R.string.no_name);
        }
        else if (TextUtils.isEmpty(pwd))
        {
        	ToastUtil.showCenter(LoginActivity.this, R.string.no_pwd);
        }
        else if(et_security.isShown())
		{
        	if (TextUtils.isEmpty(verifyCode))
            {
        		ToastUtil.showCenter(LoginActivity.this, R.string.no_security);
        	}
			else if(verifyCode.equalsIgnoreCase(SecurityCodeUtil.getInstance().getCode()))
			{
				result = true;
			}else{
				ToastUtil.showCenter(LoginActivity.this, R.string.security_error);
			}
		}else{
			result = true;
		}
		return result;
	}
	
	@Override
	protected void didFinishRemoteData(String action, String result)
	{
		super.didFinishRemoteData(action, result);
		LogUtil.i(TAG, action + "==" + result);
		// The first three branches form the login chain, each feeding its parsed value to the next
		// request. An empty code, or a uid of 0 or less, dismisses the dialog and ends the chain
		// there.
		if (TAG_Login.equals(action))
		{
			String code = loginReturn(result);
			if(!TextUtils.isEmpty(code)){
				oauth(code);
			}else{
				dialogLoading.dismissAllowingStateLoss();
			}
		}
		else if (TAG_Oauth.equals(action))
		{
			int uid = oauthReturn(result);
			if(uid>0){
				getLoginUser(uid);
			}else{
				dialogLoading.dismissAllowingStateLoss();
			}
		}
		else if (TAG_UserInfo.equals(action))
		{
			boolean isSuccess = getLoginUserReturn(result);
			if(isSuccess){
				initData();
			}else{
				dialogLoading.dismissAllowingStateLoss();
			}
		}
		else if (TAG_Available.equals(action))
		{
			SPFHelper.saveAvailable(result);
		}
		else if (TAG_UnReadMsg.equals(action))
		{
			if(!TextUtils.isEmpty(result)){
				Gson gson = new Gson();
				// The body is read as a JSON int array and only its length is saved as the count,
				// so [4,9,12] saves 3.
				int[] msgs = gson.fromJson(result, int[].class);
				SPFHelper.saveUnreadMsg(msgs.length);
			}
		}
		else if (TAG_UnReadNotice.equals(action))
		{
			if(!TextUtils.isEmpty(result)){
				Gson gson = new Gson();
				int[] msgs = gson.fromJson(result, int[].class);
				SPFHelper.saveUnreadNotice(msgs.length);
			}
		}
		else if (TAG_Apps.equals(action))
		{
			SPFHelper.saveApps(result);
		}
		else if (TAG_RegisterPushDevice.equals(action))
		{
			LogUtil.i(TAG, "百度推送注册结果："+result);
		}
		else if (TAG_Device.equals(action))
		{
			LogUtil.i(TAG, "登陆设备信息提交结果："+result);
		}
		
		// Each tracked response removes its tag, and the main screen opens once the list is empty.
		// Tags that were never added, such as TAG_Login, remove nothing.
		if(initDateList!= null){
			initDateList.remove(action);
			if(initDateList.isEmpty()){
				dialogLoading.dismissAllowingStateLoss();
				AppUtil.startActivity(LoginActivity.this, MainDrawerLayoutActivity.class);
				this.finish();
			}
		}
	}

	private void login(){
		String url = UrlBean.getInstance().login_POST();
		// Any type other than the fixed-password flag uses the dynamic-password login URL.
		if(curLoginUser.getType() != AppConstant.Flag_FixedPasswrord){
			url = UrlBean.getInstance().LoginBydynamicPassword_POST();
		}
		
		// Sends how many responses this name has had without a success in this activity; a name
		// not yet tried sends 0.
		int loginErrorCount = loginErrorMap.get(curLoginUser.getName()) == null ? 0 : loginErrorMap.get(curLoginUser.getName());
		MobileLoginPostDto loginBean = new MobileLoginPostDto();
		loginBean.setPassword(curLoginUser.getPassword());
		loginBean.setUserName(curLoginUser.getName());
		loginBean.setLoginErrorCount(loginErrorCount);
		String json = new Gson().toJson(loginBean);
		postRemoteData(TAG_Login, url, json);
	}
	
	private String loginReturn(String result){
		String code = "";
		//错误次数累计
		if(loginErrorMap.containsKey(curLoginUser.getName()))
		{
			// The count rises on every response, success or not, before the body is parsed, and a
			// success then clears the whole map. After two failed responses for one name, the next
			// request sends 2.
			loginErrorMap.put(curLoginUser.getName(), loginErrorMap.get(curLoginUser.getName())+1);
		}
		else
		{
			loginErrorMap.put(curLoginUser.getName(), 1);
		}
		if (TextUtils.isEmpty(result))
		{
			// An empty body picks its message by connectivity: one message while a network is
			// connected, another while none is.
			if (NetStateLogic.isNetworkConnected())
			{
				ToastUtil.showCenter(LoginActivity.this, R.string.network_not_to_force);
			}
			else
			{
				ToastUtil.showCenter(LoginActivity.this, R.string.network_not_to_used);
			}
			return code;
		}
		MobileLoginDto loginDto = new Gson().fromJson(result, MobileLoginDto.class);
		if (loginDto == null)
		{
			ToastUtil.showCenter(LoginActivity.this, R.string.login_fail);
			return code;
		}
		//登录成功
		else if (loginDto.isIssuccess())
		{
			//移除登录错误记录
			loginErrorMap.clear();
			code = loginDto.getCode();
		}
		//登录错误或需要验证码
		else
		{
			// Any unsuccessful response reveals the security-code field, so from then on check
			// demands a matching code.
			et_security.setVisibility(View.VISIBLE);
			ToastUtil.showCenter(LoginActivity.this, loginDto.getMessage());
		}
		
		return code;
	}
	
	private void oauth(String code){
		String clientID = "YOUR_CLIENT_ID";
		String clientKey = "YOUR_CLIENT_KEY";
		String timestamp = String.valueOf(System.currentTimeMillis());
		// Client id, key and timestamp are joined with no separators. For example, id a and key b
		// at time 1700000000000 give client_id=aclient_key=btimestamp=1700000000000, whose MD5
		// goes into the URL with the timestamp and code. The timestamp is passed as a String, so
		// MessageFormat inserts it without digit grouping.
		String sign = MessageFormat.format("client_id={0}client_key={1}timestamp={2}", clientID, clientKey,timestamp);
		sign = SecurityUtil.getMD5(sign.getBytes());
		String url = UrlBean.getInstance().oauth_GET(sign, timestamp, code);
		getRemoteData(TAG_Oauth, url);
	}
	
	private int oauthReturn(String result){
		AccessTokenDto dto = null;
		int uid = 0;
		if (!TextUtils.isEmpty(result))
        {
			dto = new Gson().fromJson(result, AccessTokenDto.class);
        }
        if (dto == null)
        {
            ToastUtil.showCenter(LoginActivity.this, R.string.login_fail);
        }else{
        	// The parsed token is kept in AppParam. An empty body leaves uid at 0, which stops the
        	// chain.
        	uid = dto.getUid();
        	AppParam.getInstance().setmAccessTokenDto(dto);
        }
        
        return uid;
	}
	
	private void getLoginUser(int userId){
		String url = UrlBean.getInstance().getUser_GET(userId);
		getRemoteData(TAG_UserInfo, url);
	}
	
	private boolean getLoginUserReturn(String result){
		User curUser = null;
		boolean isSuccess = false;
		if (!TextUtils.isEmpty(result))
        {
			curUser = new Gson().fromJson(result, User.class);
        }
        if (curUser == null)
        {
            ToastUtil.showCenter(LoginActivity.this, R.string.curuser_fail);
        }
        else
        {
        	User historyUser = SPFHelper.getCurUser();
        	// A cached user whose id differs from the new one triggers a wipe of preferences and
        	// database before the new profile is saved. If the ids match or no user is cached, the
        	// existing data stays.
        	if(historyUser != null && historyUser.getId() != curUser.getId()){
        		LogUtil.i(TAG, "cleanData======");
        		//切换用户，清除数据
        		SPFHelper.clear();
        		DBLogic.cleanDBData();
        	}
        	SPFHelper.saveCurUser(result);
        	AppParam.getInstance().setCurUser(curUser);
        	isSuccess = true;
        	// The submitted name, password and type are stored through DBLogic only while remember
        	// is checked.
        	if(cb_remeber.isChecked()){
        		DBLogic.saveLoginUser(curLoginUser);
        	}
        }
        return isSuccess;
	}

	private void initData(){
		// Push registration and advertising run untracked; only the five tags added to
		// initDateList gate the move to the main screen. Each tag is added before its request is
		// sent, so a response always finds its tag in the list.
		initDateList = new ArrayList<>();
		//推送注册
		DeviceBindLogic.startPushManager(LoginActivity.this);
		//广告
		AdvertiseLogic.getInstance(LoginActivity.this).getAdvertise(getCurUser().getEnterpriseId());
		/*********初始化固化数据********/
		String url = UrlBean.getInstance().getAvailable_GET(getCurUser().getId());
		initDateList.add(TAG_Available);
		getRemoteData(TAG_Available, url);
		//未读通知
		url = UrlBean.getInstance().unreadNotice_GET(getCurUser().getId());
		initDateList.add(TAG_UnReadNotice);
		getRemoteData(TAG_UnReadNotice, url);
		//未读消息
		url = UrlBean.getInstance().unreadMsg_GET(getCurUser().getId());
		initDateList.add(TAG_UnReadMsg);
		getRemoteData(TAG_UnReadMsg, url);
		//获取已安装应用
		url = UrlBean.getInstance().getApps_GET(getCurUser().getId(), getCurUser().getEnterpriseId());
		initDateList.add(TAG_Apps);
		getRemoteData(TAG_Apps, url);
		url = UrlBean.getInstance().loginDeviceInfo_POST();
		String json = new Gson().toJson(BusLogic.getMobileDto(LoginActivity.this));
		initDateList.add(TAG_Device);
		postRemoteData(TAG_Device, url, json);
	}
	
	/**
	 * Bound to the main looper, so change notifications from the name and password-type views
	 * update the form on the UI thread.
	 */
	private Handler UIHandler = new Handler(Looper.getMainLooper())
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case flag_change_name:
				LoginUser user = (LoginUser) msg.obj;
				curLoginUser = user;
				// A null user resets the password type to fixed and clears the password field.
				if(user == null)
				{
					et_pw_type.setLoginPasswordType(AppConstant.Flag_FixedPasswrord);
					et_pw.setLoginPassword(null, et_pw_type.getLoginPasswordType());
					break;
				}
				et_pw_type.setLoginPasswordType(curLoginUser.getType());
				et_pw.setLoginName(curLoginUser.getName());
				et_pw.setLoginPassword(curLoginUser.getPassword(), curLoginUser.getType());
				break;
			case flag_change_pwd_type:
				// A password-type change keeps the typed name but blanks the password for the new
				// type.
				et_pw.setLoginName(et_name.getLoginName());
				et_pw.setLoginPassword("", et_pw_type.getLoginPasswordType());
				break;
			default:
				break;
			}
		}

	};
}
