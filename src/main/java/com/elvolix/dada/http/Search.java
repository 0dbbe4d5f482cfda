/*
 * Wraps one query string, given at construction.
 */
package com.elvolix.dada.http;

/**
 * 搜索
 */
public class Search {

    public String query_str;

    public Search(String query_str) {
        this.query_str = query_str;
    }

}
