/*
 * Pairs an Alipay account with its holder name. The constructor is the only code here that sets
 * both values.
 */
package com.elvolix.dada.http;

public class AlipayAccount {

    // 支付宝账号
    public String alipay_account;
    // 支付宝姓名
    public String alipay_name;

    public AlipayAccount(String alipay_account, String alipay_name) {
        this.alipay_account = alipay_account;
        this.alipay_name = alipay_name;
    }
}
