// Stand-in for Cordova's CordovaChromeClient: the WebChromeClient the app subclasses; it opens the
// file chooser with request code 5173 and keeps the callback the host's onActivityResult answers.
package org.apache.cordova;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CordovaChromeClient extends WebChromeClient {
    public static final int FILECHOOSER_RESULTCODE = 5173;
    protected final CordovaInterface cordova;
    private ValueCallback<Uri> uploadMessage;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
    }

    /** The pending file chooser answer (one Uri, or null for none), or null when nothing waits. */
    public ValueCallback<Uri> getValueCallback() {
        return uploadMessage;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
        }
        uploadMessage = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                uploadMessage = null;
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
            }
        };
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        cordova.getActivity().startActivityForResult(Intent.createChooser(intent, "File Browser"),
                FILECHOOSER_RESULTCODE);
        return true;
    }
}
