// Stand-in for the Weibo SDK (can't be had here): a Weibo user's id, access token and expiry time.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
