package cn.cymerex.qm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The page's side, for the tests and the example: calls one NativePlugin by method name as the
 * HTML5+ runtime does, and keeps each returned value and each callback as a line.
 */
class Page implements IWebview {
    final List<String> lines = new ArrayList<>();
    private final Context context;
    private final NativePlugin plugin = new NativePlugin();

    Page(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onCallback(String callbackId, String message, int status, boolean keepCallback) {
        // Any status other than JSUtil.OK is recorded as ERROR.
        lines.add("callback " + callbackId + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + message
                + " keep=" + keepCallback);
    }

    /** Calls the method with the JSON array of arguments, then lets the app answer, shop requests included. */
    void call(String method, String arguments) throws Exception {
        // Only public methods taking (IWebview, JSONArray) can be called. Any other name throws
        // NoSuchMethodException.
        Method called = NativePlugin.class.getMethod(method, IWebview.class, JSONArray.class);
        Object value = called.invoke(plugin, this, new JSONArray(arguments));
        // Void methods add no line, so lines hold only what the page would see.
        if (called.getReturnType() != void.class) {
            lines.add("return " + value);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for an empty task on PluginBroadcast.requests. The next idle then runs what
        // finished requests posted to the main thread.
        PluginBroadcast.requests.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
