/*
 * Models a user profile response: an error code, a block flag, a status, and a UserBean. The
 * UserBean holds profile and Alipay fields, post and answer counts, an id and a float balance.
 */
package com.elvolix.dada.model;

public class UserInfo {

    public int error_code;
    public UserBean user;
    public int is_blocked;
    public int status;

    public static class UserBean {

        public String avatar;
        public String alipay_name;
        public String username;
        public int gender;
        public String nickname;
        public String mobile;
        public String alipay_account;
        public int posts_count;
        public int id;
        public int posts_answer_count;
        public float balance;
    }
}
