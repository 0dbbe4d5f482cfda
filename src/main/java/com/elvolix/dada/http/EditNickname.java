/*
 * Wraps one new nickname string, given at construction, for a profile update.
 */
package com.elvolix.dada.http;

/**
 * 设置用户信息
 * 昵称
 */
public class EditNickname {

    // 更新昵称
    public String nickname;

    public EditNickname(String nickname) {
        this.nickname = nickname;
    }
}
