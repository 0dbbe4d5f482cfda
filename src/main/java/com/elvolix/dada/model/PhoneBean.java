package com.elvolix.dada.model;

import java.util.List;

/**
 * Answer of v1/user/{id}/friends: the friends and the number of friend requests waiting.
 */
public class PhoneBean {

    public int error_code;
    public int wait_add_count;
    public List<FriendsBean> friends;

    public static class FriendsBean {

        public int id;
        public String nickname;
        public String avatar;
        public String username;
    }
}
