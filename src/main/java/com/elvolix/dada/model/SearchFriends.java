/*
 * Models user search results: an error code plus one UsersBean per match, with profile fields, an
 * id and a double balance.
 */
package com.elvolix.dada.model;

import java.util.List;

public class SearchFriends {

    public int error_code;
    public List<UsersBean> users;

    public static class UsersBean {

        public String username;
        public String mobile;
        public String avatar;
        public int gender;
        public String nickname;
        public int id;
        public double balance;
    }
}
