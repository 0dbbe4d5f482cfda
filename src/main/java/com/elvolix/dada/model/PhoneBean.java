package com.elvolix.dada.model;

import java.util.List;

/**
 * Answer of v1/user/{id}/friends: the friends and the number of friend requests waiting.
 */
public class PhoneBean {

    public int error_code;
    public int wait_add_count;
    /** The friends, with the user fields of BlackList. */
    public List<BlackList.UsersBean> friends;
}
