/*
 * Turns each broadcast action into a GET request against shopHost. The request runs on one
 * background thread, and the parsed JSON reply is posted back to the main thread, where an Answer
 * hands chosen fields to the matching NativePlugin.call*Js method. onReceive builds the query
 * string from intent extras, send schedules the request, get performs it and parses the body, and
 * encode escapes free-text values. The login and logout actions skip the network and call
 * SDK_WebApp instead. A network or parse failure becomes a reply with "failed" true, so the page
 * hears of it through the same callback path.
 */
package cn.cymerex.qm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the "cn.cymerex" broadcasts that NativePlugin.PluginFunction sends and dispatches on
 * the "action" extra. Results go back to JavaScript through the static NativePlugin.call*Js
 * methods, which use whatever callback id was stored last.
 */
class PluginBroadcast extends BroadcastReceiver {
    /** The shop server's host, which every request starts with. */
    static String shopHost = "https://www.shop.example";
    /** Sends the shop requests one after another, off the main thread. */
    static final ExecutorService requests = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so each Answer runs on the main thread after its request has
     * finished on the executor thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only by the login and logout actions; the request actions never touch it.
     */
    private SDK_WebApp webApp;

    public PluginBroadcast(SDK_WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // action must be non-null, because every branch calls action.equals; an intent without the
        // "action" extra throws before any request is made.
        String action = intent.getStringExtra("action");
        // getExtras returns null when the intent carries no extras, so logging extras assumes the
        // sender always sets at least "action".
        Bundle extras = intent.getExtras();
        Log.println(Log.DEBUG, "snapbuyxz", extras.toString());

        // Only zfbZh and userName pass through encode; jfb and clientId go into the query as they
        // are. Example: userId 42, clientId "c9", zfbZh "a@b", jfb "10" and userName "x y" give
        // /app/tx?userId=42&clientId=c9&isApple=false&zfbZh=a%40b&jfb=10&userName=x+y.
        if (action.equals(NativePlugin.mAppTx)) {
            String zfbZh = intent.getStringExtra("zfbZh");
            String jfb = intent.getStringExtra("jfb");
            // getLongExtra returns 0 when the extra is absent, so a missing user id is sent as
            // userId=0.
            Long userId = intent.getLongExtra("userId", 0);
            String userName = intent.getStringExtra("userName");
            String clientId = intent.getStringExtra("clientId");

            String urlPath = shopHost + "/app/tx?userId=" + userId + "&clientId=" + clientId + "&isApple=false&zfbZh=" + encode(zfbZh) + "&jfb=" + jfb + "&userName=" + encode(userName);
            send(urlPath, (reply, failed, msg) -> NativePlugin.callAppTxJs(reply.optInt("result"), failed, msg));
        } else if (action.equals(NativePlugin.mAppQiandao)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");

            String urlPath = shopHost + "/app/qiandao?userId=" + userId + "&clientId=" + clientId + "&isApple=false";
            // optDouble with default 0 gives 0 for a missing or non-numeric balance, and optInt
            // and optLong give 0 for the other missing fields. A JSONException from callQiandaoJs
            // is caught and logged in send.
            send(urlPath, (reply, failed, msg) -> NativePlugin.callQiandaoJs(reply.optInt("result"), reply.optLong("points"), reply.optDouble("balance", 0), failed, msg));
        } else if (action.equals(NativePlugin.mAppGetInfo)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");

            String urlPath = shopHost + "/app/my/info?userId=" + userId + "&clientId=" + clientId + "&isApple=false";
            send(urlPath, (reply, failed, msg) -> NativePlugin.callGetInfoJs(reply.optInt("imsg"), reply.optString("imgUrl"), reply.optString("name"), reply.optString("lv"), reply.optString("lvImgUrl"), failed, msg));
        }else if (action.equals(NativePlugin.mAppGetCnt)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");

            String urlPath = shopHost + "/app/my/cnt?userId=" + userId + "&clientId=" + clientId + "&isApple=false";
            send(urlPath, (reply, failed, msg) -> NativePlugin.callGetCntJs(reply.optInt("imsg"), reply.optInt("isc"), reply.optInt("ihb"), reply.optString("jifen"), reply.optString("zfbname"), reply.optInt("txType"), failed, msg));
        }else if (action.equals(NativePlugin.mAppMyDd)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            String query = intent.getStringExtra("query");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            // encode needs a non-null query. PluginFunction always puts a string here, "" when the
            // page passed none.
            String urlPath = shopHost + "/app/my/dd?userId=" + userId + "&clientId=" + clientId + "&isApple=false&query=" + encode(query) + "&page=" + page + "&pageSize=" + pageSize;
            send(urlPath, MY_DD_ANSWER);
        }else if (action.equals(NativePlugin.mAppMyHb)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            // cate defaults to 1 when absent, unlike the other numeric extras, which default to 0.
            int cate =  intent.getIntExtra("cate", 1);
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            String urlPath = shopHost + "/app/my/hb?userId=" + userId + "&clientId=" + clientId + "&isApple=false&cate=" + cate + "&page=" + page + "&pageSize=" + pageSize;
            send(urlPath, (reply, failed, msg) -> NativePlugin.callMyHbJs(reply.optInt("totalCnt"), reply.optJSONArray("rpt"), reply.optJSONArray("allRpt"), reply.optJSONArray("userRpt"), failed, msg));
        }else if (action.equals(NativePlugin.mAppMySc)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            // The query parameter q repeats userId, and this reply goes through MY_DD_ANSWER like
            // the dd list.
            String urlPath = shopHost + "/app/tt?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize + "&q=" + userId + "&qType=9&isUp=true";
            send(urlPath, MY_DD_ANSWER);
        }else if (action.equals(NativePlugin.mAppMyTx)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            String urlPath = shopHost + "/app/my/tx?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize;
            send(urlPath, (reply, failed, msg) -> NativePlugin.callMyTxJs(reply.optInt("totalCnt"), reply.optJSONArray("rpt"), reply.optJSONArray("userRpt"), failed, msg));
        } else if(action.equals(NativePlugin.mAppMyJj)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);

            String urlPath = shopHost + "/app/my/jj?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize + "&q=" + userId + "&qType=9&isUp=true";
            send(urlPath, MY_DD_ANSWER);
        } else if(action.equals(NativePlugin.mAppMyGz)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            int page = intent.getIntExtra("page", 0);
            int pageSize = intent.getIntExtra("pageSize", 0);
            Boolean gz = intent.getBooleanExtra("gz", false);

            // gz is appended as the text true or false.
            String urlPath = shopHost + "/app/my/gznew?userId=" + userId + "&clientId=" + clientId + "&isApple=false&page=" + page + "&pageSize=" + pageSize + "&gz=" + gz + "&q=" + userId + "&qType=9&isUp=true";
            send(urlPath, MY_DD_ANSWER);
        } else if(action.equals(NativePlugin.mAppMyScDel)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            Long id = intent.getLongExtra("id", 0);

            // The three delete actions send clientId under the parameter name cxxxId and answer
            // through APP_TX_ANSWER, so the page gets [result, msg].
            String urlPath = shopHost + "/app/my/sc/delete?userId=" + userId + "&cxxxId=" + clientId + "&id=" + id + "&isApple=false";
            send(urlPath, APP_TX_ANSWER);
        } else if(action.equals(NativePlugin.mAppMyGzDel)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            Long id = intent.getLongExtra("id", 0);
            // gz defaults to false, so gz=false is sent when the intent has no such extra.
            Boolean gz = intent.getBooleanExtra("gz", false);

            String urlPath = shopHost + "/app/my/gz/delete?userId=" + userId + "&cxxxId=" + clientId + "&gz=" + gz + "&id=" + id + "&isApple=false";
            send(urlPath, APP_TX_ANSWER);
        } else if(action.equals(NativePlugin.mAppMyJjDel)) {
            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");
            Long id = intent.getLongExtra("id", 0);

            String urlPath = shopHost + "/app/my/jj/delete?userId=" + userId + "&cxxxId=" + clientId + "&id=" + id + "&isApple=false";
            send(urlPath, APP_TX_ANSWER);
        }else if (action.equals(NativePlugin.mAppSetZfb)) {
            String zfbZh = intent.getStringExtra("zfbZh");
            String zfbName = intent.getStringExtra("zfbName");

            Long userId = intent.getLongExtra("userId", 0);
            String clientId = intent.getStringExtra("clientId");

            String urlPath = shopHost + "/app/my/zfb?userId=" + userId + "&clientId=" + clientId + "&isApple=false&zfbZh=" + encode(zfbZh) + "&zfbName=" + encode(zfbName);
            send(urlPath, (reply, failed, msg) -> NativePlugin.callSetZfbJs(reply.optInt("result"), failed, msg));
        } else if (action.equals(NativePlugin.mAppPlatformLogin)) {
            String platform = intent.getStringExtra("platform");
            String platformName = intent.getStringExtra("platformName");
            String platformId = intent.getStringExtra("platformId");
            String platformPic = intent.getStringExtra("platformPic");
            String clientId = intent.getStringExtra("clientId");

            // platform and platformId go in unencoded, while platformName and platformPic are
            // encoded. No userId is sent; the reply's type, userId and clientId go to
            // callRegNewPlatformUserJs.
            String urlPath = shopHost + "/app/platform/reg?clientId=" + clientId + "&isApple=false&platform=" + platform + "&platformName=" + encode(platformName) + "&platformId=" + platformId + "&platformPic=" + encode(platformPic);
            send(urlPath, (reply, failed, msg) -> NativePlugin.callRegNewPlatformUserJs(reply.optInt("type"), reply.optLong("userId"), reply.optString("clientId"), failed, msg));
        } else if (action.equals(NativePlugin.mAppPlatformAdd)) {
            String platform = intent.getStringExtra("platform");
            String platformName = intent.getStringExtra("platformName");
            String platformId = intent.getStringExtra("platformId");
            String platformPic = intent.getStringExtra("platformPic");
            String clientId = intent.getStringExtra("clientId");
            Long userId = intent.getLongExtra("userId", 0);

            String urlPath = shopHost + "/app/platform/add?userId=" + userId + "&clientId=" + clientId + "&isApple=false&platform=" + platform + "&platformName=" + encode(platformName) + "&platformId=" + platformId + "&platformPic=" + encode(platformPic);
            send(urlPath, ADD_PLATFORM_USER_ANSWER);
        } else if(action.equals(NativePlugin.mAppPlatformDelete)) {
            String platform = intent.getStringExtra("platform");
            String clientId = intent.getStringExtra("clientId");
            Long userId = intent.getLongExtra("userId", 0);

            String urlPath = shopHost + "/app/platform/delete?userId=" + userId + "&cxxxId=" + clientId + "&platform=" + platform + "&isApple=false";
            // Shares ADD_PLATFORM_USER_ANSWER with the add action, so the page gets [result, msg].
            send(urlPath, ADD_PLATFORM_USER_ANSWER);
        }else if (action.equals(NativePlugin.mAppLogin)) {
            // These actions run no request; they call SDK_WebApp directly with a null argument.
            webApp.login(null);
        } else if (action.equals(NativePlugin.mAppLoginJd)) {
            webApp.loginJd(null);
        }else if (action.equals(NativePlugin.mAppLogoutJd)) {
            webApp.logoutJd(null);
        } else {
            // Every action name not matched above ends here.
            webApp.logout(null);
        }

    }

    /** Hands a shop reply to the page's callback. */
    private interface Answer {
        /**
         * Declares JSONException so that callQiandaoJs, which throws it, can be called directly;
         * send catches and logs it.
         */
        void to(JSONObject reply, boolean failed, String msg) throws JSONException;
    }

    /**
     * Shared by the dd, sc, jj and gzBq lists, so each of their replies must carry "pgCnt" and
     * "rpt" in the same shape.
     */
    private static final Answer MY_DD_ANSWER = (reply, failed, msg) ->
            NativePlugin.callMyDdJs(reply.optInt("pgCnt"), reply.optJSONArray("rpt"), failed, msg);
    /**
     * Shared by the three delete actions. The appTx action uses its own lambda, which makes the
     * same call.
     */
    private static final Answer APP_TX_ANSWER = (reply, failed, msg) ->
            NativePlugin.callAppTxJs(reply.optInt("result"), failed, msg);
    /**
     * Shared by the platform add and delete actions.
     */
    private static final Answer ADD_PLATFORM_USER_ANSWER = (reply, failed, msg) ->
            NativePlugin.callAddPlatformUserJs(reply.optInt("result"), failed, msg);

    /**
     * Sends the GET request off the main thread and answers on it. A request that fails answers
     * as a reply {"failed": true, "msg": why} would.
     */
    private void send(String urlPath, Answer answer) {
        // The single-thread executor runs requests in the order onReceive schedules them, so one
        // slow request delays all later ones.
        requests.execute(() -> {
            JSONObject reply;
            try {
                reply = get(urlPath);
            } catch (IOException | JSONException e) {
                // e.toString() keeps the exception class and message, for example
                // "java.io.IOException: HTTP 500 from ...", and that text becomes msg.
                reply = new JSONObject(Map.of("failed", true, "msg", e.toString()));
            }
            // A separate variable is needed because reply is assigned in two places, so the lambda
            // below cannot capture it.
            JSONObject answered = reply;
            mainHandler.post(() -> {
                try {
                    // For a parsed reply, "failed" and "msg" come from the server's own JSON;
                    // optBoolean gives false and optString gives "" when they are missing.
                    answer.to(answered, answered.optBoolean("failed"), answered.optString("msg"));
                } catch (JSONException e) {
                    // A JSONException from the answer is logged with the URL and not rethrown on
                    // the main thread.
                    Log.e("snapbuyxz", "answer to " + urlPath, e);
                }
            });
        });
    }

    private static JSONObject get(String urlPath) throws IOException, JSONException {
        // openConnection does not contact the server yet; getResponseCode below sends the request
        // and waits for the status.
        HttpURLConnection connection = (HttpURLConnection) new URL(urlPath).openConnection();
        try {
            // Any status of 400 or above becomes an IOException, which send turns into a failed
            // reply; lower statuses go on to have their body parsed.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + urlPath);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                // The body is read as UTF-8 and its lines are joined with "\n" before parsing; a
                // body that is not a JSON object throws JSONException.
                return new JSONObject(reader.lines().collect(Collectors.joining("\n")));
            }
        } finally {
            // Runs whether parsing succeeded or threw, releasing the connection in both cases.
            connection.disconnect();
        }
    }

    /**
     * Escapes a value for a query string, turning a space into "+" and "@" into "%40"; text must
     * be non-null. UTF-8 is always supported on the Java platform, so the catch is not expected to
     * run.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
