// Stand-in for the push SDK's PushManager: startWork binds this install and answers the app's
// receiver with the RECEIVE broadcast the push service sends (method, error_msg, content JSON).
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String PREFS = "push_stand_in";

    /** loginType 0 binds with the api key; an empty key answers with error 1. */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int error = TextUtils.isEmpty(apiKey) ? 1 : 0;
        JSONObject content = new JSONObject();
        try {
            if (error == 0) {
                // The ids stay the same for this install, as the service's would.
                if (!sp.contains("user_id")) {
                    sp.edit().putString("user_id", idPart()).putString("channel_id", idPart()).apply();
                }
                JSONObject params = new JSONObject();
                params.put("user_id", sp.getString("user_id", null));
                params.put("channel_id", sp.getString("channel_id", null));
                content.put("response_params", params);
            }
            content.put("request_id", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("error_msg", error);
        intent.putExtra("content", content.toString().getBytes());
        context.sendBroadcast(intent);
    }

    private static String idPart() {
        return String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }
}
