/*
 * Pairs a mobile number with a password, and the constructor takes them in that order.
 */
package com.elvolix.dada.http;

/**
 * 登录
 * 手机+密码登录
 */
public class LoginWithPP {

    // 手机
    public String mobile;
    // 密码
    public String password;

    public LoginWithPP(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }
}
