// Stand-in for the JuHe channel SDK (sign-in and billing service), not the SDK itself.
package com.sjjh.callback;

public interface OnPayCallBack {
    void onPaySuccess(String msg);

    void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
