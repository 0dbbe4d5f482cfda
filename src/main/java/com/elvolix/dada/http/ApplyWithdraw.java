/*
 * Holds a single withdrawal amount as a float, set by the constructor.
 */
package com.elvolix.dada.http;

public class ApplyWithdraw {

    // 申请提现金额
    public float money;

    public ApplyWithdraw(float money) {
        this.money = money;
    }
}
