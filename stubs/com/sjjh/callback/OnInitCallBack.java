// Stand-in for the JuHe channel SDK (sign-in and billing service), not the SDK itself.
package com.sjjh.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
    void onInitSuccess(JSONObject info);

    void onInitFailed(String errorCode, String errorMsg, String errorExt);
}
