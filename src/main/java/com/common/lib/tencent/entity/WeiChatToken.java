/*
 * Holds six string values of a token record and compares, hashes and prints them by value.
 */
package com.common.lib.tencent.entity;

import com.framework.lib.net.AbstractBaseObj;

/**
 * No constructor is declared, so each field is null until its setter runs, and a fresh instance
 * hashes to 0.
 */
public class WeiChatToken extends AbstractBaseObj {
    private String access_token;//接口调用凭证
    /**
     * Kept as a String, so equality is textual: "7200" and "07200" count as different even though
     * they read as the same number.
     */
    private String expires_in; //access_token的过期时间
    private String refresh_token;//用户刷新access_token
    private String openid;
    private String scope;//用户授权的作用域
    private String unionid;//用户统一标识

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeiChatToken that = (WeiChatToken) o;

        // Fields are checked in declaration order and the first mismatch returns false, so two
        // tokens are equal only when all six strings match or are both null.
        if (access_token != null ? !access_token.equals(that.access_token) : that.access_token != null)
            return false;
        if (expires_in != null ? !expires_in.equals(that.expires_in) : that.expires_in != null)
            return false;
        if (refresh_token != null ? !refresh_token.equals(that.refresh_token) : that.refresh_token != null)
            return false;
        if (openid != null ? !openid.equals(that.openid) : that.openid != null)
            return false;
        if (scope != null ? !scope.equals(that.scope) : that.scope != null)
            return false;
        return !(unionid != null ? !unionid.equals(that.unionid) : that.unionid != null);

    }

    @Override
    public int hashCode() {
        // Folds the six field hashes with multiplier 31 in the same order that equals checks them,
        // with a null field adding 0, so equal tokens always hash alike.
        int result = access_token != null ? access_token.hashCode() : 0;
        result = 31 * result + (expires_in != null ? expires_in.hashCode() : 0);
        result = 31 * result + (refresh_token != null ? refresh_token.hashCode() : 0);
        result = 31 * result + (openid != null ? openid.hashCode() : 0);
        result = 31 * result + (scope != null ? scope.hashCode() : 0);
        result = 31 * result + (unionid != null ? unionid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null field prints as 'null' and can't be
        // told apart from the text "null".
        return "WeiChatToken{" +
                "access_token='" + access_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
