/*
 * Models a login result: an error code, a token and a nested UserBean whose balance is kept as a
 * String.
 */
package com.elvolix.dada.model;

public class LoginUserInfo {

    public int error_code;
    public String token;
    public UserBean user;

    public static class UserBean {

        public String avatar;
        public String username;
        public int gender;
        public String nickname;
        public String alipay_account;
        public int id;
        public String balance;
        public String mobile;
    }
}
