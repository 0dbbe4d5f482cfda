/*
 * Models an access token reply: the token, an expires_in count, a refresh token, an openid, a
 * scope and a unionid.
 */
package com.elvolix.dada.model;

public class WXAccessToken {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
