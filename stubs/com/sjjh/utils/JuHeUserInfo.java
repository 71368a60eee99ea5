// Stand-in for the JuHe channel SDK (sign-in and billing service), not the SDK itself.
package com.sjjh.utils;

public class JuHeUserInfo {
    private final String juhe_userid;
    private final String juhe_token;
    private final String channel_userid;

    public JuHeUserInfo(String juhe_userid, String juhe_token, String channel_userid) {
        this.juhe_userid = juhe_userid;
        this.juhe_token = juhe_token;
        this.channel_userid = channel_userid;
    }

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public String getJuhe_token() {
        return juhe_token;
    }

    public String getChannel_userid() {
        return channel_userid;
    }
}
