/*
 * Wraps one avatar link string, given at construction, for an avatar update.
 */
package com.elvolix.dada.http;

public class EditAvatar {

    // 头像链接
    public String avatar;

    public EditAvatar(String avatar) {
        this.avatar = avatar;
    }
}
