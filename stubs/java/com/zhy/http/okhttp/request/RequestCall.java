// Stand-in for okhttputils' RequestCall: sends one built request through the shared okhttp3 client
// and answers on the main thread: onResponse with the body of a 2xx reply, onError otherwise.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final StringCallback callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(call, callback, e, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        post(call, callback, null, response.body().string());
                    } else {
                        post(call, callback, new IOException("request failed, response code " + response.code()), null);
                    }
                } catch (IOException e) {
                    post(call, callback, e, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void post(final Call call, final StringCallback callback, final Exception e, final String body) {
        OkHttpUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A cancelled call gets no callback in this stub, whereas okhttputils calls
                // onError with a "Canceled!" IOException.
                if (call.isCanceled()) {
                    return;
                }
                if (e != null) {
                    // The id here is always 0, whereas okhttputils passes the id set on the
                    // builder.
                    callback.onError(call, e, 0);
                } else {
                    callback.onResponse(body, 0);
                }
            }
        });
    }
}
