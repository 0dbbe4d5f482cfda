/*
 * Models one home-feed response: an error code, the before and later timestamps, a distance, and a
 * list of PostsBean entries. Each post carries its location, reward settings and image URLs, plus
 * a nested UserBean for its author.
 */
package com.elvolix.dada.model;

import java.util.List;

public class HomeFeed {

    public int error_code;
    public double before_timestamp;
    public double later_timestamp;
    public double distance;
    public List<PostsBean> posts;

    public static class PostsBean {

        public int id;
        public String title;
        public double last_updated;
        public double lat;
        public double lng;
        public int is_anonymous;
        public double reward_price;
        public int reward_count;
        public String location;
        public int is_reward;
        public UserBean user;
        public int did_give_answer;
        public List<String> images_url;

        /**
         * These accessors read and write the same public did_give_answer field, so direct field
         * access and the accessors always see the same value.
         */
        public int getDid_give_answer() {
            return did_give_answer;
        }

        public void setDid_give_answer(int did_give_answer) {
            this.did_give_answer = did_give_answer;
        }

        public static class UserBean {

            public int id;
            public String avatar;
            public int gender;
            public String nickname;
            public String username;
        }
    }
}
