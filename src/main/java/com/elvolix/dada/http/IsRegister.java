/*
 * Wraps one mobile number, given at construction, for a registration check.
 */
package com.elvolix.dada.http;

public class IsRegister {

    // 手机号
    public String mobile;

    public IsRegister(String mobile) {
        this.mobile = mobile;
    }
}
