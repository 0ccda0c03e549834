/*
 * Eagerly created singleton that sends GET and POST requests through the shared ExRHttpClient
 * instance. Every URL first passes through getFinalUrl. get and postAsStream also attach a freshly
 * built list of JSON and gzip request headers, while post sends its body without that list.
 */
package com.velneto.app.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ExRMannger {
	private static ExRMannger instance=new ExRMannger();
	private ExRHttpClient httpClient=null;
	private ExRMannger(){
		this.httpClient=ExRHttpClient.getInstance();
	}
	public static ExRMannger getInstance(){
		return instance;
	}
	
	/*
	 * 发送get请求
	 * url下载地址
	 */
	public String get(String url){
		String finalUrl=getFinalUrl(url);
		return this.httpClient.get(finalUrl,this.getHeaders());
	}
	
	/*
	 * 发送post请求
	 * url下载地址
	 * postContent post提交的内容
	 */
	public String post(String url,String postContent){
		String finalUrl=getFinalUrl(url);
		// No header list is passed here, so only the headers ExRHttpClient.post sets on its own go
		// out with this request.
		return this.httpClient.post(finalUrl,postContent);
	}
	
	/*
	 * 发送post请求
	 * url下载地址
	 * postContent post提交的内容
	 */
	public String postAsStream(String url,String postContent){
		String finalUrl=getFinalUrl(url);
		return this.httpClient.postAsStream(finalUrl, this.getHeaders(), postContent);
	}
	
	/*
	 * 获取最终的下载地址
	 * url原始地址
	 */
	private String getFinalUrl(String url){
		// Returns the URL unchanged, so each request goes to exactly the address the caller gave.
		return url;
	}
	
	/*
	 * 获取当前请求的请求头信息
	 */
	private List<Header> getHeaders(){
		// A new list is built on every call, so no two requests share one header list.
		List<Header> headers=new ArrayList<Header>();
		headers.add(new BasicHeader("Accept","application/json"));
		headers.add(new BasicHeader("Content-Type","application/json; charset=UTF-8"));
		headers.add(new BasicHeader("Accept-Encoding","gzip, deflate"));
		return headers;
	}

}
