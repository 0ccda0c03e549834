/*
 * Static string helpers for local web pages and server data. They parse URL queries, cut asset
 * paths down to paths relative to the www directory, extract server dates and turn HTML into text.
 * The regex patterns are compiled once as constants and reused by each call.
 */
package com.velneto.app.util;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：字符串处理
 */
public class StringUtil {

    private static final String WWW_DIR = "www/";
    /**
     * Group 1 captures the optional minus sign and the digits. Anything else before ')', such as a
     * time-zone offset, is skipped.
     */
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");
    /**
     * The \b stops matches such as <image. Case-insensitive matching makes <IMG count too.
     */
    private static final Pattern IMG_TAG = Pattern.compile("<img\\b", Pattern.CASE_INSENSITIVE);

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    /**
     * 解析URL中的参数，如 "eap://client?url=src/a.html&ID=5" 得到 {url=src/a.html, ID=5}；
     * 参数名保持原样，没有参数时为空Map
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> map = new HashMap<String, String>();
        // A null url, or one without '?', gives an empty map.
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return map;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs without '=' or with an empty name. Values are kept as they are,
            // not URL-decoded, and a repeated name keeps its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * 截去www目录及其之前的部分，如 "file:///android_asset/www/src/a.html" 得到 "src/a.html"；
     * 不含www目录的地址原样返回
     */
    public static String GetTruncateUrl(String url) {
        int index = url.indexOf(WWW_DIR);
        // Uses the first "www/" found, so "a/www/b/www/c" gives "b/www/c".
        return index < 0 ? url : url.substring(index + WWW_DIR.length());
    }

    /**
     * 截去开头的 "/"、"./"、"../"，得到相对www目录的地址，如 "../src/a.html" 得到 "src/a.html"
     */
    public static String GetTruncateUrl2(String url) {
        // Repeated prefixes are removed together, so "./../src/a.html" gives "src/a.html". Only
        // the start of the string is changed.
        return url.replaceFirst("^(\\.{0,2}/)+", "");
    }

    /**
     * 内容中是否含有图片标签
     */
    public static boolean isContainImg(String content) {
        return content != null && IMG_TAG.matcher(content).find();
    }

    /**
     * 服务端日期 "/Date(1420070400000+0800)/" 转为毫秒字符串 "1420070400000"，其他格式原样返回
     */
    public static String DatetimeToTimestamp(String datetime) {
        if (datetime == null) {
            return null;
        }
        Matcher m = JSON_DATE.matcher(datetime);
        // Only the first /Date(...)/ is used.
        return m.find() ? m.group(1) : datetime;
    }

    /**
     * HTML转为纯文本（去掉脚本、样式和标签，还原常用字符实体）
     */
    public static String Html2Text(String html) {
        if (html == null) {
            return "";
        }
        // Script and style blocks are removed first, together with their contents, because
        // stripping tags alone would leave their code as text. (?is) lets a block span lines.
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
        String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1\\s*>", "")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        return text.trim();
    }
}
