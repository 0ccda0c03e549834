// Stand-in for Cordova's PluginManager: makes each plug-in listed in config.xml on first use, one
// per web view.
package org.apache.cordova;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final CordovaWebView webView;
    private final CordovaInterface cordova;

    PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
    }

    /** The plug-in listed under this service name, or null when config.xml has none. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = Config.getPluginClass(webView.getContext(), service);
            if (className == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                Log.e("PluginManager", "Cannot make plug-in " + className, e);
                return null;
            }
            plugin.cordova = cordova;
            plugins.put(service, plugin);
        }
        return plugin;
    }
}
