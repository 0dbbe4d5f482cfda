/*
 * Carries a third-party login profile: gender, nickname and avatar, plus the wx_unionid and
 * weibo_uid identifiers. All five are passed to one constructor.
 */
package com.elvolix.dada.http;

/**
 * 第三方登录
 */
public class OthersLogin {

    // 性别
    public int gender;
    public String nickname;
    public String avatar;
    public String wx_unionid;
    public String weibo_uid;

    public OthersLogin(int gender, String nickname, String avatar, String wx_unionid, String weibo_uid) {
        this.gender = gender;
        this.nickname = nickname;
        this.avatar = avatar;
        this.wx_unionid = wx_unionid;
        this.weibo_uid = weibo_uid;
    }
}
