/*
 * Registers a PluginBroadcast for the "cn.cymerex" action in onCreate and unregisters it in
 * onDestroy, so the page's calls are answered only while the activity lives. The view handlers
 * sign in or out through SignInService and hand the result to the page through NativePlugin's
 * static callbacks.
 */
package cn.cymerex.qm;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import standin.SignInService;

/**
 * Hosts the HTML5+ page. While it lives, PluginBroadcast answers the page's NativePlugin calls;
 * the account actions below answer through NativePlugin's login callbacks.
 */
public class SDK_WebApp extends Activity {
    private PluginBroadcast pluginBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginBroadcast = new PluginBroadcast(this);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        registerReceiver(pluginBroadcast, new IntentFilter("cn.cymerex"), RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pluginBroadcast);
        super.onDestroy();
    }

    public void login(View view) {
        String[] account = SignInService.ACCOUNT.signIn();
        // A null array means no account was given, and then only the login callback fires, as a
        // failure.
        if (account != null) {
            NativePlugin.callLoginedJs(account[0], account[1], account[2], true);
            NativePlugin.callLoginChangedJs(account[0], account[1], account[2], true);
        } else {
            NativePlugin.callLoginedJs(null, null, null, false);
        }
    }

    public void logout(View view) {
        SignInService.ACCOUNT.signOut();
        NativePlugin.callLoginChangedJs(null, null, null, false);
    }

    public void loginJd(View view) {
        SignInService.JD.signIn();
        // Reports the sign-in state as it now stands, which stays false when no account was given.
        NativePlugin.callGlJs(SignInService.JD.isSignedIn());
    }

    public void logoutJd(View view) {
        SignInService.JD.signOut();
        NativePlugin.callGlJs(SignInService.JD.isSignedIn());
    }
}
