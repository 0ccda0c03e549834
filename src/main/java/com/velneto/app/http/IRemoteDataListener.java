package com.velneto.app.http;

/*
 * 异步加载数据监听
 * 可监听异步执行前后的方法及异步执行中的方法
 */
public interface IRemoteDataListener {
	//异步执行前调用
    public void onPreExecute(String tag);
	//异步执行中调用
    public void doInBackground(String tag);
	//异步执行后调用
	public void onPostExecute(String tag);
	//请求完成
	public void didRequestRemoteData(String tag,String data);
}
