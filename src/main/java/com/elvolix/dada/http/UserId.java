/*
 * Wraps a single integer user id, given at construction.
 */
package com.elvolix.dada.http;

public class UserId {

    // 用户的id
    public int n_user_id;

    public UserId(int n_user_id) {
        this.n_user_id = n_user_id;
    }
}
