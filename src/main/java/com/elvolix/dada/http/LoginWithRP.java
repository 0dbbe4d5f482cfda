/*
 * Carries a mobile number, a password and a verification code. All three are Strings, so the
 * compiler does not check their argument order.
 */
package com.elvolix.dada.http;

/**
 * 登录
 * 手机+密码+验证码
 */
public class LoginWithRP {

    // 手机
    public String mobile;
    // 密码
    public String password;
    // 验证码
    public String v_code;

    public LoginWithRP(String mobile, String password, String v_code) {
        this.mobile = mobile;
        this.password = password;
        this.v_code = v_code;
    }
}
