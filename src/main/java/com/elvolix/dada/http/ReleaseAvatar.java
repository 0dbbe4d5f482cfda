/*
 * Wraps one avatar image given as a String, set by the constructor.
 */
package com.elvolix.dada.http;

public class ReleaseAvatar {

    // 头像binary
    public String avatar_binary;

    public ReleaseAvatar(String avatar_binary) {
        this.avatar_binary = avatar_binary;
    }
}
