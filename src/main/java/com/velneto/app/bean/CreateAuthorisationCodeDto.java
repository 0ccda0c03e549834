/*
 * Write-only request parameters for an authorization code: consumer key, user id, redirect
 * address, scope list and business domain.
 */
package com.velneto.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 第三方应用免登录，鉴权码请求参数对象
 */
public class CreateAuthorisationCodeDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String consumerkey;
	private int uid;
	private String redirecturl;
	private List<String> scopes;
	private String businessdomain; // 业务域

	public void setConsumerkey(String consumerkey) {
		this.consumerkey = consumerkey;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public void setRedirecturl(String redirecturl) {
		this.redirecturl = redirecturl;
	}
	public void setScopes(List<String> scopes) {
		this.scopes = scopes;
	}
	public void setBusinessdomain(String businessdomain) {
		this.businessdomain = businessdomain;
	}
	/**
	 * Writes the same uid field as setUid, so whichever of the two runs last wins.
	 */
	public void setUserid(int userid) {
		this.uid = userid;
	}
	/**
	 * 逗号分隔的范围，空串即无
	 */
	public void setScopes(String scopes) {
		// Always replaces the list, so earlier scopes are discarded rather than merged; the List
		// overload instead stores the caller's list reference.
		this.scopes = new ArrayList<String>();
		// Example: "a,,b," splits to ["a", "", "b"] because split drops trailing empties, and the
		// length check keeps ["a", "b"]; a null argument throws NullPointerException.
		for (String s : scopes.split(",")) {
			if (s.length() > 0) {
				this.scopes.add(s);
			}
		}
	}
}
