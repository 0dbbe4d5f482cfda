/*
 * Models a user profile reply: an openid, a nickname, an integer sex, a language, location names,
 * a head image URL, a unionid and a wildcard privilege list.
 */
package com.elvolix.dada.model;

import java.util.List;

public class WXUserInfo {

    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
    public List<?> privilege;
}
