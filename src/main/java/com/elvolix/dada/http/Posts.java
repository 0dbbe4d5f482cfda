/*
 * Requests one page of posts by page size and page number, and can also name a user.
 */
package com.elvolix.dada.http;

public class Posts {

    // 单次请求的数量
    public int pageSize;
    // 页数
    public int page;
    // 用户id
    public int n_user_id;

    /**
     * Leaves n_user_id at its default of 0, which sets it apart from the three-argument form.
     */
    public Posts(int pageSize, int page) {
        this.pageSize = pageSize;
        this.page = page;
    }

    public Posts(int pageSize, int page, int n_user_id) {
        this.pageSize = pageSize;
        this.page = page;
        this.n_user_id = n_user_id;
    }

}
