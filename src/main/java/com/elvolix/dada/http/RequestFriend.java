/*
 * Wraps the id of one user, given at construction, for a friend request.
 */
package com.elvolix.dada.http;

public class RequestFriend {

    public int f_user_id;

    public RequestFriend(int f_user_id) {
        this.f_user_id = f_user_id;
    }
}
