package cn.cymerex.qm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Receives the "cn.cymerex" broadcasts that NativePlugin.PluginFunction sends and dispatches on
 * the "action" extra. Results go back to JavaScript through the static NativePlugin.call*Js
 * methods, which use whatever callback id was stored last.
 */
class PluginBroadcast extends BroadcastReceiver {
    private SDK_WebApp pContext;

    public PluginBroadcast(SDK_WebApp context) {
        pContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared with equals on this value, so a broadcast without an "action"
        // extra throws a NullPointerException here in onReceive.
        String action = intent.getStringExtra("action");
        // getExtras returns null when the intent carries no extras, so logging bds assumes the
        // sender always sets at least "action".
        Bundle bds = intent.getExtras();
        android.util.Log.println(Log.DEBUG, "snapbuyxz", bds.toString());

        if (action.equals(NativePlugin.mAppTx)) {
            String zfbZh = intent.getStringExtra("zfbZh");
            String jfb = intent.getStringExtra("jfb");
            // Numeric extras fall back to 0 when the key is missing, so userId 0 cannot be told
            // apart from an absent user. String extras fall back to null.
            Long userId = intent.getLongExtra("userId", 0);
            String userName = intent.getStringExtra("userName");
            String clientId = intent.getStringExtra("clientId");
        } else if (action.equals(NativePlugin.mAppQiandao)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
        } else if (action.equals(NativePlugin.mAppGetInfo)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
        }else if (action.equals(NativePlugin.mAppGetCnt)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
        }else if (action.equals(NativePlugin.mAppMyDd)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            String query = intent.getStringExtra("query");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);
        }else if (action.equals(NativePlugin.mAppMyHb)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            // cate defaults to 1, unlike the page fields, which default to 0. A sender that leaves
            // it out gets category 1.
            int cate =  intent.getIntExtra("cate", 1);
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);
        }else if (action.equals(NativePlugin.mAppMySc)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            // Query values are concatenated without URL encoding, so a clientId containing "&" or
            // "=" would split into extra parameters. q repeats userId with qType=9.
            String urlPath = "https://www.shop.example/app/tt?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize + "&q=" + userId + "&qType=9&isUp=true";
        }else if (action.equals(NativePlugin.mAppMyTx)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            String urlPath = "https://www.shop.example/app/my/tx?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize;
        } else if(action.equals(NativePlugin.mAppMyJj)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            String urlPath = "https://www.shop.example/app/my/jj?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize + "&q=" + userId + "&qType=9&isUp=true";
        } else if(action.equals(NativePlugin.mAppMyGz)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);
            Boolean gz = intent.getBooleanExtra("gz", false);

            String urlPath = "https://www.shop.example/app/my/gznew?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize + "&gz=" + gz + "&q=" + userId + "&qType=9&isUp=true";
        } else if(action.equals(NativePlugin.mAppMyScDel)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            Long id = intent.getLongExtra("id", 0);

            // The delete endpoints send the client id under the name "cxxxId", while the list
            // endpoints send "clientId". Keep each name as its endpoint expects.
            String urlPath = "https://www.shop.example/app/my/sc/delete?userId=" + userId + "&cxxxId=" + clientId + "&id=" + id + "&isApple=false";
        } else if(action.equals(NativePlugin.mAppMyGzDel)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            Long id = intent.getLongExtra("id", 0);
            // NativePlugin never puts "gz" for the mygzDel action, so this read always yields the
            // default false.
            Boolean gz = intent.getBooleanExtra("gz", false);

            String urlPath = "https://www.shop.example/app/my/gz/delete?userId=" + userId + "&cxxxId=" + clientId + "&gz=" + gz + "&id=" + id + "&isApple=false";
        } else if(action.equals(NativePlugin.mAppMyJjDel)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            Long id = intent.getLongExtra("id", 0);

            String urlPath = "https://www.shop.example/app/my/jj/delete?userId=" + userId + "&cxxxId=" + clientId + "&id=" + id + "&isApple=false";
        }else if (action.equals(NativePlugin.mAppSetZfb)) {
            String zfbZh = intent.getStringExtra("zfbZh");
            String zfbName = intent.getStringExtra("zfbName");

            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
        } else if (action.equals(NativePlugin.mAppPlatformLogin)) {
            String platform = intent.getStringExtra("platform");
            String platformName = intent.getStringExtra("platformName");
            String platformId = intent.getStringExtra("platformId");
            String platformPic = intent.getStringExtra("platformPic");
            String clientId = intent.getStringExtra("clientId");

        } else if (action.equals(NativePlugin.mAppPlatformAdd)) {
            String platform = intent.getStringExtra("platform");
            String platformName = intent.getStringExtra("platformName");
            String platformId = intent.getStringExtra("platformId");
            String platformPic = intent.getStringExtra("platformPic");
            String clientId = intent.getStringExtra("clientId");
            Long userId = intent.getLongExtra("userId", 0);

        } else if(action.equals(NativePlugin.mAppPlatformDelete)) {
            String platform = intent.getStringExtra("platform");
            String clientId = intent.getStringExtra("clientId");
            Long userId = intent.getLongExtra("userId", 0);

            String urlPath = "https://www.shop.example/app/platform/delete?userId=" + userId + "&cxxxId=" + clientId + "&platform=" + platform + "&isApple=false";
        }else if (action.equals(NativePlugin.mAppLogin)) {
            // These three account actions carry no extras and only forward to SDK_WebApp with a
            // null argument.
            pContext.login(null);
        } else if (action.equals(NativePlugin.mAppLoginJd)) {
            pContext.loginJd(null);
        }else if (action.equals(NativePlugin.mAppLogoutJd)) {
            pContext.logoutJd(null);
        } else {
            pContext.logout(null);
        }

    }
}
