/*
 * Declares four abstract OkHttp request callbacks: before sending, on call failure, on a response,
 * and on an error response with a code.
 */
package com.velneto.app.http;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest {

    public abstract void onBeforeRequest(Request request);

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(Response response);

    public abstract void onError(Response response, int errorCode, Exception e);
}
