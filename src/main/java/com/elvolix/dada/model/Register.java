/*
 * Models a registration result: an error code, a status, a token, and a UserBean with profile and
 * Alipay fields, an id and a double balance.
 */
package com.elvolix.dada.model;

public class Register {

    public int error_code;
    public UserBean user;
    public String token;
    public int status;

    public static class UserBean {

        public String avatar;
        public String alipay_name;
        public String username;
        public int gender;
        public String nickname;
        public String moblie;
        public String alipay_account;
        public int id;
        public double balance;
    }
}
