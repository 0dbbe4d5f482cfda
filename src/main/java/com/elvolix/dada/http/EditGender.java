/*
 * Wraps one integer gender value, given at construction, for a profile update.
 */
package com.elvolix.dada.http;

/**
 * 设置用户信息
 * 性别
 */
public class EditGender {

    // 性别
    public int gender;

    public EditGender(int gender) {
        this.gender = gender;
    }
}
