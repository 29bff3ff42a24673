// Stand-in for the HTML5+ runtime's helper that answers the page; not the runtime itself.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    /** Hands the message to the page; a null webview is no page, and nothing is handed. */
    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        if (webview != null) {
            webview.onCallback(callbackId, message, status, keepCallback);
        }
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, message.toString(), status, keepCallback);
    }

    /** The value as the page reads it: JSON text, or null. */
    public static String wrapJsVar(JSONObject value) {
        return String.valueOf(value);
    }
}
