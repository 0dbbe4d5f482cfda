/*
 * Describes a post to publish: a title, picture URLs, a located point with its place text, and the
 * anonymity and reward settings. One constructor takes all of them as plain values.
 */
package com.elvolix.dada.http;

import java.util.List;

public class Release {

    // 标题
    public String title;
    // 图片url
    public List<String> pictures;
    // 纬度
    public double lat;
    // 经度
    public double lng;
    // 位置
    public String location;
    // 是否匿名
    public int is_anonymous;
    // 是否悬赏
    public int is_reward;
    // 悬赏金额
    public float reward_price;
    // 悬赏数量
    public int reward_count;

    /**
     * The pictures list is stored by reference, so later changes to the caller's list show through
     * here. is_anonymous and is_reward are ints rather than booleans, and reward_price is a float.
     */
    public Release(String title, List<String> pictures, double lat, double lng, String location, int is_anonymous, int is_reward, float reward_price, int reward_count) {
        this.title = title;
        this.pictures = pictures;
        this.lat = lat;
        this.lng = lng;
        this.location = location;
        this.is_anonymous = is_anonymous;
        this.is_reward = is_reward;
        this.reward_price = reward_price;
        this.reward_count = reward_count;
    }
}
