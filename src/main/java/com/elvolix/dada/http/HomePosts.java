/*
 * Bundles one home-feed fetch: a page size, a latitude/longitude point with a float range, and the
 * two timestamps that bound what was fetched last.
 */
package com.elvolix.dada.http;

public class HomePosts {

    // 单次请求的数量
    public int pageSize;
    public double lat; // 纬度
    public double lng; // 经度
    public float distance; // 范围
    // 上次获取开始时间
    public double before_timestamp;
    // 上次获取结束时间
    public double later_timestamp;

    /**
     * Arguments are stored in declaration order, and latitude comes before longitude, so passing
     * them swapped compiles without complaint.
     */
    public HomePosts(int pageSize, double lat, double lng, float distance, double before_timestamp, double later_timestamp) {
        this.pageSize = pageSize;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
        this.before_timestamp = before_timestamp;
        this.later_timestamp = later_timestamp;
    }

}
