/*
 * Models a paged question list: an error code, a total, a page number, and one PostsBean per
 * question. Each entry carries the title, position, reward price, total and remaining reward
 * counts, answer count, anonymity flag and image URLs. It also holds a slim author UserBean with
 * only an id, username, avatar and nickname.
 */
package com.elvolix.dada.model;

import java.util.List;

public class Questions {

    public int error_code;
    public int totals;
    public int page;
    public List<PostsBean> posts;

    public static class PostsBean {

        public int id;
        public String title;
        public UserBean user;
        public double last_updated;
        public double lat;
        public double lng;
        public int is_reward;
        public double reward_price;
        public int reward_count;
        public int reward_remaining_count;
        public int postanswer_count;
        public int is_anonymous;
        public List<String> images_url;

        public static class UserBean {

            public int id;
            public String username;
            public String avatar;
            public String nickname;
        }
    }
}
