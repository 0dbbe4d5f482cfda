/*
 * Models incoming friend requests: an error code and a list of URequestsBean entries, each with a
 * status, an id and profile fields.
 */
package com.elvolix.dada.model;

import java.util.List;

public class NewFriends {

    public int error_code;
    public List<URequestsBean> u_requests;

    public static class URequestsBean {

        public int status;
        public int id;
        public String username;
        public String nickname;
        public String avatar;

        /**
         * These accessors share the public status field with direct access.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
