// Stand-in for Cordova's Config: reads res/xml/config.xml, the app's plug-ins as
// <plugin name="service" value="class"/>.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Config {
    private static Map<String, String> plugins;

    public static void init(Activity action) {
        if (action != null) {
            load(action);
        }
    }

    /** The class of the plug-in listed under this service name, or null. */
    static String getPluginClass(Context context, String service) {
        return load(context).get(service);
    }

    private static synchronized Map<String, String> load(Context context) {
        if (plugins == null) {
            Map<String, String> map = new HashMap<String, String>();
            // With no config.xml the id is 0 and getXml throws here, whereas Cordova's Config logs
            // that the file is missing and carries on.
            int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
            XmlResourceParser xml = context.getResources().getXml(id);
            try {
                for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                    if (ev == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
                        map.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception e) {
                Log.e("Config", "config.xml unreadable", e);
            } finally {
                xml.close();
            }
            plugins = map;
        }
        return plugins;
    }
}
