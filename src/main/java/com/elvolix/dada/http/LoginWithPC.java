/*
 * Pairs a mobile number with a verification code, and the constructor takes them in that order.
 */
package com.elvolix.dada.http;

/**
 * 登录
 * 手机+验证码登录
 */
public class LoginWithPC {

    // 手机
    public String mobile;
    // 验证码
    public String v_code;

    public LoginWithPC(String mobile, String v_code) {
        this.mobile = mobile;
        this.v_code = v_code;
    }
}
