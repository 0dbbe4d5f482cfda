/*
 * Holds a reported user id and a reason in private fields that only the constructor sets.
 */
package com.elvolix.dada.http;

public class Report {

    // 举报的用户id
    private int f_user_id;
    // 原因
    private String reason;

    public Report(int f_user_id, String reason) {
        this.f_user_id = f_user_id;
        this.reason = reason;
    }
}
