/*
 * Collects everything sent when a user is set up at login: mobile, password, verification code,
 * nickname, integer gender and avatar. The constructor sets all of them once.
 */
package com.elvolix.dada.http;

/**
 * 登录
 * 设置用户信息
 */
public class LoginSetUserInfo {

    public String mobile;
    public String password;
    public String v_code;
    public String nickname;
    // 性别
    public int gender;
    public String avatar;

    public LoginSetUserInfo(String mobile, String password, String v_code, String nickname, int gender, String avatar) {
        this.mobile = mobile;
        this.password = password;
        this.v_code = v_code;
        this.nickname = nickname;
        this.gender = gender;
        this.avatar = avatar;
    }
}
