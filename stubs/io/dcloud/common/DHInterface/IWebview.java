// Stand-in for the HTML5+ runtime's webview, as the plug-in sees it; not the runtime itself.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IWebview {
    Context getContext();

    /** Takes what a callback hands the page: its id, the message, OK or ERROR, and whether the page keeps it. */
    void onCallback(String callbackId, String message, int status, boolean keepCallback);
}
