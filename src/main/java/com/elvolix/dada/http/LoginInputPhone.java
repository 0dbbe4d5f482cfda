/*
 * Wraps one mobile number, given at construction, for the phone-entry login step.
 */
package com.elvolix.dada.http;

/**
 * 登录
 * 输入手机号
 */
public class LoginInputPhone {

    // 手机
    public String mobile;

    public LoginInputPhone(String mobile) {
        this.mobile = mobile;
    }
}
