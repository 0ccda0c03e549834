/*
 * Handles a launch by URL, which the log calls a Scheme start. It closes any open web view screens
 * through UILogic and opens the home fragment when the URL asks for it and the user allows it. It
 * then finishes at once without showing anything of its own.
 */
package com.velneto.app.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.velneto.app.bean.User;
import com.velneto.app.fragment.WebViewFragment;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.LogUtil;

import org.apache.cordova.CordovaActivity;

public class TransitActivity extends CordovaActivity {

  private final String GoHome = "goHome";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String urlString = getIntent().getDataString();
    LogUtil.i("appview", "使用Scheme启动,url:" + urlString);
    UILogic.getInstance().finishWebViewActivity();
    UILogic.getInstance().finishWebViewTitleActivity();

    // "goHome" is matched anywhere in the URL, for example in a path or a query, and needs a
    // current user whose getIsShowIndex is true.
    if (!TextUtils.isEmpty(urlString) && urlString.indexOf(GoHome) > -1) {
      User user = AppParam.getInstance().getCurUser();
      if (user != null && user.getIsShowIndex()) {
        UILogic.getInstance().OpenContentFragment(WebViewFragment.newHomeInstance());
      }
    }


    finish();

  }
}
