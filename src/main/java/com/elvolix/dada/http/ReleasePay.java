/*
 * Asks for payment of one post by naming the post id, the payment channel and the client IP, all
 * fixed at construction.
 */
package com.elvolix.dada.http;

public class ReleasePay {

    // post_id:要付款的post_id
    public int post_id;
    // 支付渠道
    public String channel;
    // 客户端IP地址
    public String client_ip;

    public ReleasePay(int post_id, String channel, String client_ip) {
        this.post_id = post_id;
        this.channel = channel;
        this.client_ip = client_ip;
    }
}
