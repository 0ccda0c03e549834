// Stand-in for Cordova's CallbackContext: hands one exec call's results back to the page as
// cordova.callbackFromNative(id, ok, status, [message], keepCallback) through sendJavascript.
package org.apache.cordova;

import android.util.Log;

import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** After a result without keepCallback the call is over and later results are dropped. */
    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                Log.w("CallbackContext", "Result after the call ended: " + callbackId);
                return;
            }
            finished = !result.getKeepCallback();
        }
        PluginResult.Status status = result.getStatus();
        // NO_RESULT with keepCallback only keeps the call open; the page hears nothing yet.
        if (status == PluginResult.Status.NO_RESULT && result.getKeepCallback()) {
            return;
        }
        boolean ok = status == PluginResult.Status.OK || status == PluginResult.Status.NO_RESULT;
        webView.sendJavascript("window.cordova&&cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + ok + "," + status.ordinal() + ",[" + result.getEncodedMessage() + "]," + result.getKeepCallback() + ");");
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
