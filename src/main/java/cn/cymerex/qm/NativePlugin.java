/*
 * Bridges a web page and native code: PluginFunction turns a call from JavaScript into a
 * "cn.cymerex" broadcast to this app's own package, and the static call*Js methods later deliver
 * results back to the page as JavaScript callbacks. The two sides share static state. Each
 * PluginFunction call stores its webview and callback id, and every call*Js method except
 * callLoginChangedJs answers whichever pair was stored last. The "my" action keeps a second pair,
 * which only callLoginChangedJs reads. The two PluginTest methods use none of this state and
 * answer the calling webview directly.
 */
package cn.cymerex.qm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativePlugin extends StandardFeature {
    /**
     * Action names. PluginFunction writes them into the intent's "action" extra, and
     * PluginBroadcast compares against these same fields, so changing a value here changes both
     * sides. They are not final, so assigning one at runtime also changes dispatch.
     */
    public static String mAppQiandao = "qiandao";
    public static String mAppGetCnt = "getCnt";
    public static String mAppMyDd = "mydd";
    public static String mAppMyHb = "myhb";
    public static String mAppMySc = "mysc";
    public static String mAppMyTx = "mytx";
    public static String mAppMyGz = "mygzBq";
    public static String mAppMyJj = "mygzJj";
    public static String mAppMyScDel = "myscDel";
    public static String mAppMyGzDel = "mygzDel";
    public static String mAppMyJjDel = "myjjDel";
    public static String mAppGetInfo = "getInfo";
    public static String mAppTx = "appTx";
    public static String mAppSetZfb = "setZfb";
    public static String mAppPlatformLogin = "regPlatformUser";
    public static String mAppPlatformAdd = "addPlatformUser";
    public static String mAppPlatformDelete = "deletePlatformUser";
    public static String mAppLogin = "login";
    public static String mAppLoginJd = "loginJd";
    public static String mAppLogoutJd = "logoutJd";
    /**
     * Callback id from index 0 of the latest PluginFunction call. It is overwritten on every call,
     * so a reply that arrives after a newer call goes to the newer callback.
     */
    private static String mCallbackId;
    /**
     * Set only by the "my" action and read only by callLoginChangedJs, so calls of other actions
     * never replace it.
     */
    private static String mMyCallbackId;
    /**
     * Webview paired with mCallbackId; PluginFunction replaces both together.
     */
    private static IWebview mWebview;
    private static IWebview mMyWebview;

    //调用在Html里的java代码
    public void PluginFunction(IWebview webview, JSONArray array) {
        Log.println(Log.DEBUG, "snapbuyxz", array.toString());

        // The array is read by position: index 0 is the callback id, index 1 the action name, and
        // from index 2 on come the action's own arguments. The opt getters return "" for a missing
        // string, 0 for a missing number and false for a missing boolean, so a short array sends
        // defaults instead of failing.
        String appName = array.optString(1);
        //保存回调Id和交互窗口，广播接收结果时回调
        mCallbackId = array.optString(0);
        NativePlugin.mWebview = webview;

        Context context = webview.getContext();

        // The intent action is always the fixed string "cn.cymerex", and setPackage restricts
        // delivery to receivers in this app's package; the requested operation travels in the
        // "action" extra instead.
        Intent intent = new Intent("cn.cymerex");
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", appName);

        // The "my" branch adds no extras. It only records the second callback pair for
        // callLoginChangedJs, and the broadcast below is still sent.
        if (appName.equals("my")) {
            mMyCallbackId = array.optString(0);
            mMyWebview = webview;
        }else if (appName.equals(mAppMyDd)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("query", array.optString(4));
            intent.putExtra("page", array.optInt(5));
            intent.putExtra("pageSize", array.optInt(6));
        }  else if (appName.equals(mAppMyHb)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("cate", array.optInt(4));
            intent.putExtra("page", array.optInt(5));
            intent.putExtra("pageSize", array.optInt(6));
        } else if (appName.equals(mAppMyTx)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("page", array.optInt(4));
            intent.putExtra("pageSize", array.optInt(5));
        } else if (appName.equals(mAppMySc)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("page", array.optInt(4));
            intent.putExtra("pageSize", array.optInt(5));
        } else if (appName.equals(mAppMyScDel)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("id", array.optLong(4));
        }else if (appName.equals(mAppMyGz)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("gz", array.optBoolean(4));
            intent.putExtra("page", array.optInt(5));
            intent.putExtra("pageSize", array.optInt(6));
        } else if (appName.equals(mAppMyGzDel)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("id", array.optLong(4));
        }else if (appName.equals(mAppMyJj)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("page", array.optInt(4));
            intent.putExtra("pageSize", array.optInt(5));
        } else if (appName.equals(mAppMyJjDel)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("id", array.optLong(4));
        }  else if (appName.equals(mAppGetInfo)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
        } else if (appName.equals(mAppGetCnt)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
        } else if (appName.equals(mAppQiandao)) {
            intent.putExtra("userId", array.optLong(2));
            intent.putExtra("clientId", array.optString(3));
        } else if (appName.equals(mAppTx)) {
            intent.putExtra("zfbZh", array.optString(2));
            intent.putExtra("jfb", array.optString(3));
            intent.putExtra("userId", array.optLong(4));
            intent.putExtra("userName", array.optString(5));
            intent.putExtra("clientId", array.optString(6));
        } else if (appName.equals(mAppSetZfb)) {
            intent.putExtra("zfbZh", array.optString(2));
            intent.putExtra("zfbName", array.optString(3));
            intent.putExtra("userId", array.optLong(4));
            intent.putExtra("clientId", array.optString(5));
        } else if (appName.equals(mAppGetInfo)) {
            intent.putExtra("zfbZh", array.optString(2));
            intent.putExtra("zfbName", array.optString(3));
            intent.putExtra("userId", array.optLong(4));
            intent.putExtra("clientId", array.optString(5));
        }else if(appName.equals(mAppPlatformLogin)) {
            intent.putExtra("platform", array.optString(2));
            intent.putExtra("platformName", array.optString(3));
            intent.putExtra("platformId", array.optString(4));
            intent.putExtra("platformPic", array.optString(5));
            intent.putExtra("clientId", array.optString(6));
        }else if(appName.equals(mAppPlatformAdd)) {
            intent.putExtra("platform", array.optString(2));
            intent.putExtra("platformName", array.optString(3));
            intent.putExtra("platformId", array.optString(4));
            intent.putExtra("platformPic", array.optString(5));
            intent.putExtra("clientId", array.optString(6));
            intent.putExtra("userId", array.optLong(7));
        }else if(appName.equals(mAppPlatformDelete)) {
            // The delete action takes only platform, clientId and userId, at indexes 2 to 4.
            intent.putExtra("platform", array.optString(2));
            intent.putExtra("clientId", array.optString(3));
            intent.putExtra("userId", array.optLong(4));
        }

        // Sent for every action. A name not matched above arrives with only the "action" extra.
        context.sendBroadcast(intent);
    }

    //调用在Html里的java代码
    public void PluginTestFunctionArrayArgu(IWebview webview, JSONArray array) {
        String result = null;
        String callbackID = array.optString(0);
        try {
            // Index 1 must be a string holding JSON array text, which is parsed here. The first
            // four entries are joined with "-", so "[\"a\",\"b\",\"c\",\"d\"]" yields "a-b-c-d".
            JSONArray arguments = new JSONArray(array.optString(1));
            String v1 = arguments.getString(0);
            String v2 = arguments.getString(1);
            String v3 = arguments.getString(2);
            String v4 = arguments.getString(3);
            result = v1 + "-" + v2 + "-" + v3 + "-" + v4;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A parse error or fewer than four entries leaves result null, and the callback still
        // reports OK with that null.
        JSUtil.execCallback(webview, callbackID,
                result, JSUtil.OK, false);
    }

    public String PluginTestFunctionSyncArrayArgu(IWebview webview, JSONArray array) {
        JSONObject ret = null;

        try {
            // The synchronous variant expects a real JSON array at index 0. If it is missing,
            // getJSONArray throws a JSONException, caught below.
            JSONArray arguments = array.getJSONArray(0);
            String v1 = arguments.getString(0);
            String v2 = arguments.getString(1);
            String v3 = arguments.getString(2);
            String v4 = arguments.getString(3);
            ret = new JSONObject();
            ret.putOpt("RetArgu1", v1);
            ret.putOpt("RetArgu2", v2);
            ret.putOpt("RetArgu3", v3);
            ret.putOpt("RetArgu4", v4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the page gets {"RetArgu1": v1, ... "RetArgu4": v4}. After a JSONException,
        // ret stays null, and that null is what gets wrapped.
        return JSUtil.wrapJsVar(ret);
    }


    /**
     * Sends [result, msg, points, balance] to the last stored callback, with ERROR status when
     * failed is set and OK otherwise. The page sees the array's order, not the parameter order.
     * The throws clause is needed because JSONArray.put(double) rejects NaN and infinite values.
     */
    public static void callQiandaoJs(int result, long points, double balance, boolean failed, String msg) throws JSONException {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(result);
        returnParams.put(msg);
        returnParams.put(points);
        returnParams.put(balance);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }


    /**
     * On failure the page gets only [imsg, msg]. On success five more values follow, with zfbname
     * before jifen even though the parameters list jifen first. Example: [0, "", 3, 1, "name",
     * "120", 2] for isc 3, ihb 1 and txType 2.
     */
    public static void callGetCntJs(int imsg, int isc, int ihb, String jifen, String zfbname, int txType, boolean failed, String msg) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(imsg);
        returnParams.put(msg);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            returnParams.put(isc);
            returnParams.put(ihb);
            returnParams.put(zfbname);
            returnParams.put(jifen);
            returnParams.put(txType);
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }

    /**我的点点*/
    public static void callMyDdJs(int pgCnt, JSONArray rpt, boolean failed, String msg) {
        JSONArray returnParams = new JSONArray();

        // There are three outcomes. A failure sends [pgCnt, msg] with ERROR. A success carrying
        // rows sends just [rpt] and passes true as the last execCallback argument, which no other
        // branch here does. A success without rows sends [pgCnt, msg] with OK.
        if (failed) {
            returnParams.put(pgCnt);
            returnParams.put(msg);
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            // rpt is null when the reply has no "rpt" array, because the caller reads it with
            // optJSONArray, so such a reply lands in the else branch.
            if (rpt != null) {
                returnParams.put(rpt);
                JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                        JSUtil.OK, true);
            } else {
                returnParams.put(pgCnt);
                returnParams.put(msg);
                JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                        JSUtil.OK, false);
            }
        }
    }

    /**我的红包*/
    public static void callMyHbJs(int totalCnt, JSONArray rpt, JSONArray allRpt, JSONArray userRpt, boolean failed, String msg) {
        JSONArray returnParams = new JSONArray();

        if (failed) {
            returnParams.put(totalCnt);
            returnParams.put(msg);
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            if (rpt != null) {
                returnParams.put(rpt);

                // Null arrays are skipped rather than stored, so positions shift: with allRpt null
                // and userRpt present, the page gets [rpt, userRpt], with userRpt at index 1
                // instead of 2.
                if(allRpt != null) {
                    returnParams.put(allRpt);
                }
                if(userRpt != null) {
                    returnParams.put(userRpt);
                }
                JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                        JSUtil.OK, true);
            } else {
                returnParams.put(totalCnt);
                returnParams.put(msg);
                JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                        JSUtil.OK, false);
            }
        }
    }

    /**
     * Same three outcomes as callMyDdJs, except that a success with rows sends [rpt] or, when
     * userRpt is present, [rpt, userRpt].
     */
    public static void callMyTxJs(int totalCnt, JSONArray rpt, JSONArray userRpt, boolean failed, String msg) {
        JSONArray returnParams = new JSONArray();

        if (failed) {
            returnParams.put(totalCnt);
            returnParams.put(msg);
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            if (rpt != null) {
                returnParams.put(rpt);

                if(userRpt != null) {
                    returnParams.put(userRpt);
                }
                JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                        JSUtil.OK, true);
            } else {
                returnParams.put(totalCnt);
                returnParams.put(msg);
                JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                        JSUtil.OK, false);
            }
        }
    }

    /**
     * A success appends imgUrl, name, lv and lvImgUrl after imsg and msg, giving six entries; a
     * failure sends only the first two.
     */
    public static void callGetInfoJs(int imsg, String imgUrl, String name, String lv, String lvImgUrl, boolean failed, String msg) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(imsg);
        returnParams.put(msg);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {

            returnParams.put(imgUrl);
            returnParams.put(name);
            returnParams.put(lv);
            returnParams.put(lvImgUrl);
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }

    /**
     * Sends [result, msg] with OK or ERROR. PluginBroadcast also routes the three delete actions
     * here, so the page sees this shape for them as well.
     */
    public static void callAppTxJs(int result, boolean failed, String msg) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(result);
        returnParams.put(msg);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }

    /**
     * Same [result, msg] shape as callAppTxJs, with the status chosen by failed.
     */
    public static void callSetZfbJs(int result, boolean failed, String msg) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(result);
        returnParams.put(msg);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }

    /**
     * Also answers the platform delete action, through PluginBroadcast's ADD_PLATFORM_USER_ANSWER,
     * with the same [result, msg] shape.
     */
    public static void callAddPlatformUserJs(int result, boolean failed, String msg) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(result);
        returnParams.put(msg);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }

    public static void callRegNewPlatformUserJs(int type, Long userId, String clientId, boolean failed, String msg) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(type);
        returnParams.put(msg);
        if (failed) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        } else {
            // Only type 1 appends userId and clientId. The page then gets [1, msg, userId,
            // clientId]; for any other type it gets [type, msg].
            if(type == 1)
            {
                returnParams.put(userId);
                returnParams.put(clientId);
            }
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        }
    }

    public static void callLoginedJs(String userId, String clientId, String token,  Boolean logined) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        // The order is clientId, userId, token, with the first two reversed from the parameter
        // order.
        returnParams.put(clientId);
        returnParams.put(userId);
        returnParams.put(token);
        System.out.println("logined:" + logined);
        // The if unboxes logined, so a null Boolean throws NullPointerException here.
        if (logined) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        } else {

            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        }
    }

    /**
     * Sends an empty array, so the OK or ERROR status alone carries the result.
     */
    public static void callGlJs(Boolean logined) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        if (logined) {
            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.OK, false);
        } else {

            JSUtil.execCallback(mWebview, mCallbackId, returnParams,
                    JSUtil.ERROR, false);
        }
    }
    /**
     * Same [clientId, userId, token] layout as callLoginedJs, but it answers the pair stored by
     * the "my" action. Those fields stay null until a "my" call has been made.
     */
    public static void callLoginChangedJs(String userId, String clientId, String token,  Boolean logined) {
        //根据处理结果，callbackIdApp回调Webview前端js方法
        JSONArray returnParams = new JSONArray();
        returnParams.put(clientId);
        returnParams.put(userId);
        returnParams.put(token);

        if (logined) {
            JSUtil.execCallback(mMyWebview, mMyCallbackId, returnParams,
                    JSUtil.OK, false);
        } else {
            JSUtil.execCallback(mMyWebview, mMyCallbackId, returnParams,
                    JSUtil.ERROR, false);
        }
    }
}
