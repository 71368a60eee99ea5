// Stand-in for the JuHe channel SDK (sign-in and billing service), not the SDK itself.
package com.sjjh.callback;

public interface OnGetServerIdCallBack {
    void onGetServerIdSuccess(String serverId, String channelId);
}
