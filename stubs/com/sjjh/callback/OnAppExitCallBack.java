// Stand-in for the JuHe channel SDK (sign-in and billing service), not the SDK itself.
package com.sjjh.callback;

public interface OnAppExitCallBack {
    void GameExit();

    void ChannelSDKExit();
}
