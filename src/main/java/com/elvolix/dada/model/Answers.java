/*
 * Models a paged answer list: an error code, a page number and a total, then one AttendeesBean per
 * answer with its message, selection flag, creation time and author fields.
 */
package com.elvolix.dada.model;

import java.util.List;

public class Answers {

    public int error_code;
    public int page;
    public int totals;
    public List<AttendeesBean> attendees;

    public static class AttendeesBean {

        public String message;
        public int id;
        public int selected;
        public double created;
        public String username;
        public String avatar;
        public String nickname;
    }
}
