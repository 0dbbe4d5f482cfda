/*
 * Robolectric tests for withdrawing money: the user tab opens the balance screen, which opens the
 * withdrawal screen, which opens AccountActivity to set a payout account. withdrawalScreen must
 * run first in each test because it sets token and balance, which the tests later use to read the
 * backend record and to hand results back. Each withdrawal is checked both on screen and in the
 * backend balance.
 */
package com.elvolix.dada.activity;

import android.app.Dialog;
import android.view.View;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class Issue11WithdrawTest extends JobTestSupport {

    private static final String ME = "13800000011";
    /**
     * Set by withdrawalScreen; used to read ME's backend record.
     */
    private String token;
    /**
     * Set by withdrawalScreen so a test can return the withdrawal screen's result to it and check
     * the refreshed balance.
     */
    private MyBalanceActivity balance;

    /** Me tab → my balance → withdrawal, for a user with 100 on the backend and no payout account. */
    private BalanceOutActivity withdrawalScreen() throws Exception {
        token = signUp(ME, "小明");
        backend.setBalance(idOf(ME), 100);
        loggedInAs(ME, token);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_user);
        click(main, R.id.rl_user_gold);
        balance = next(main, MyBalanceActivity.class);
        assertEquals("100.0元", text(balance, R.id.tv_my_balance));
        click(balance, R.id.bt_my_balance_out);
        return next(balance, BalanceOutActivity.class);
    }

    /**
     * Types the amount and taps confirm; it does not wait for or dismiss the success dialog.
     */
    private void confirm(BalanceOutActivity out, String amount) {
        type(out, R.id.et_balance_out, amount);
        click(out, R.id.ib_balance_confirm);
    }

    /**
     * A successful withdrawal shows a dialog that must be dismissed with 确定 before the screen is
     * used again.
     */
    private void okSuccessDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(findText(root, "申请提现成功"));
        click(findText(root, "确定"));
    }

    @Test
    public void setAccountThenWithdrawTwice() throws Exception {
        BalanceOutActivity out = withdrawalScreen();
        assertEquals("设置提现账户", text(out, R.id.tv_balance_out_account));

        click(out, R.id.rl_balance_zhifubao);
        AccountActivity account = next(out, AccountActivity.class);
        type(account, R.id.et_account, "ming@pay.example");
        type(account, R.id.et_account_name, "王小明");
        click(account, R.id.ib_account_confirm);
        assertEquals("账户设置成功", toast());
        click(account, R.id.bt_edit_back);
        // Passing the account screen's result back is what makes the withdrawal screen show the
        // new account.
        returnResult(out, account);
        assertEquals("ming@pay.example", text(out, R.id.tv_balance_out_account));
        assertEquals("ming@pay.example", call("user/" + idOf(ME), new HashMap<String, Object>(), token)
                .getAsJsonObject("user").get("alipay_account").getAsString());

        // 100 − 30 = 70 is left; a second request for 80 is then refused, and 70 empties the
        // balance to 0.
        confirm(out, "30");
        okSuccessDialog();
        assertEquals("可用余额70.0元", text(out, R.id.tv_balance_out_money));
        assertEquals(70.0, backend.balanceOf(idOf(ME)), 0.001);

        // the second withdrawal on the same screen checks against what is left
        confirm(out, "80");
        assertEquals("余额不足", toast());
        confirm(out, "70");
        okSuccessDialog();
        assertEquals("可用余额0.0元", text(out, R.id.tv_balance_out_money));
        assertEquals(0.0, backend.balanceOf(idOf(ME)), 0.001);

        click(out, R.id.bt_edit_back);
        // Returning to the balance screen refreshes its label to the backend's new value.
        returnResult(balance, out);
        assertEquals("0.0元", text(balance, R.id.tv_my_balance));
    }

    @Test
    public void requiredFieldsAndAmountChecks() throws Exception {
        BalanceOutActivity out = withdrawalScreen();
        // Without a payout account the amount is not checked at all; the account is required
        // first.
        confirm(out, "10");
        assertEquals("请设置账户", toast());

        click(out, R.id.rl_balance_zhifubao);
        AccountActivity account = next(out, AccountActivity.class);
        // The account screen checks the account number before the owner's name.
        click(account, R.id.ib_account_confirm);
        assertEquals("请输入支付宝账号", toast());
        type(account, R.id.et_account, "ming@pay.example");
        click(account, R.id.ib_account_confirm);
        assertEquals("请输入账号所有者", toast());
        type(account, R.id.et_account_name, "王小明");
        click(account, R.id.ib_account_confirm);
        click(account, R.id.bt_edit_back);
        returnResult(out, account);

        // Amount checks run in this order: empty, zero, then more than the 100 balance, and none
        // of them changes the backend balance.
        confirm(out, "");
        assertEquals("请输入金额", toast());
        confirm(out, "0");
        assertEquals("请输入正确的金额", toast());
        confirm(out, "101");
        assertEquals("余额不足", toast());
        assertEquals(100.0, backend.balanceOf(idOf(ME)), 0.001);
    }
}
