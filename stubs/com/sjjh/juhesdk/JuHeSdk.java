// Stand-in for the JuHe channel SDK (sign-in and billing service), not the SDK itself.
// Config from the app's assets juhe_config.xml; sign-in is a guest account; billing always answers unpaid.
package com.sjjh.juhesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnGetServerIdCallBack;
import com.sjjh.callback.OnInitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;
import com.sjjh.utils.JuHeXmlTools;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JuHeSdk {
    private static final String TAG = "JuHeSdk";
    private static final String CONFIG = "juhe_config.xml";
    private static final JuHeSdk INSTANCE = new JuHeSdk();
    private static final String GUEST_ID = UUID.randomUUID().toString();

    private Activity currentActivity;
    private String packageId, appId;
    // kept: the channel reports a later sign-out through its onLogoutSuccess
    private OnLoginCallBack loginCallBack;

    public static JuHeSdk getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private String config(String key) {
        return JuHeXmlTools.readXmlMsg(currentActivity, CONFIG, key);
    }

    public void onCreate(Activity activity) {
        currentActivity = activity;
    }

    public void doGetJuHeServerId(OnGetServerIdCallBack callBack) {
        callBack.onGetServerIdSuccess(config("JuHe_Server_Id"), config("JuHe_Channel_Id"));
    }

    public void doJuHeInit(Activity activity, OnInitCallBack callBack) {
        currentActivity = activity;
        if (config("JuHe_AppId") == null) {
            callBack.onInitFailed("-1", "JuHe_AppId is missing from " + CONFIG, "");
            return;
        }
        Map<String, String> info = new HashMap<>();
        for (String key : new String[] {"JuHe_Package_Id", "JuHe_AppId", "JuHe_Server_Id", "JuHe_Channel_Id"}) {
            info.put(key, config(key));
        }
        callBack.onInitSuccess(new JSONObject(info));
    }

    public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
        this.packageId = packageId;
        this.appId = appId;
    }

    public void doJuHeLogin(OnLoginCallBack callBack) {
        loginCallBack = callBack;
        if (packageId == null || packageId.isEmpty() || appId == null || appId.isEmpty()) {
            callBack.onLoginFailed("-1", "package id or app id is not set", "");
            return;
        }
        callBack.onLoginSuccess(new JuHeUserInfo(GUEST_ID, UUID.randomUUID().toString(), "guest_" + GUEST_ID));
    }

    public void doJuHePay(JuHePayInfo payInfo, OnPayCallBack callBack) {
        Log.d(TAG, "pay asked: " + payInfo);
        callBack.onPayFailed("-1", "unpaid: no billing service here", payInfo.toString());
    }

    public void doJuHeSubmitGameData(JuHeGameData data, int type) {
        Log.d(TAG, "submit game data type " + type + ": " + data);
    }

    public void doJuHeAppExit(OnAppExitCallBack callBack) {
        callBack.GameExit();
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
