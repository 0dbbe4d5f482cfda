/*
 * Models one question in full: an error code, an answer flag, the title, the position, the reward
 * totals and remaining count, the answer count, images, and an author UserBean that also carries
 * Alipay account and name fields. Unlike in Questions, these fields sit at the top level rather
 * than inside a list.
 */
package com.elvolix.dada.model;

import java.util.List;

public class QuestionDetail {

    public int error_code;
    public int is_answer;
    public int id;
    public String title;
    public double last_updated;
    public double lat;
    public double lng;
    public int is_reward;
    public double reward_price;
    public int postanswer_count;
    public int reward_remaining_count;
    public int reward_count;
    public UserBean user;
    public String location;
    public List<String> images_url;
    public int did_give_answer;

    public static class UserBean {

        public int id;
        public String avatar;
        public int gender;
        public String nickname;
        public String alipay_account;
        public String username;
        public String alipay_name;
    }
}
