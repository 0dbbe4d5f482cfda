/*
 * Plain holder for one question post: id, title, poster, coordinates, reward settings and counts,
 * and image URLs. All fields are public and there is no logic, so whoever builds or parses one
 * sets them directly.
 */
package com.elvolix.dada.model;

import java.util.List;

/**
 * Has no error_code, unlike the response classes, and describes a single post.
 */
public class PostBean {

    public int id;
    public String title;
    public UserBean user;
    public double last_updated;
    public double lat;
    public double lng;
    public int is_reward;
    public double reward_price;
    public int postanswer_count;
    public int is_anonymous;
    public int reward_remaining_count;
    public int did_give_answer;
    public List<String> images_url;

    public static class UserBean {

        public int id;
        public String avatar;
        public String nickname;
        public String username;
    }
}
