/*
 * Lets the user set a reward amount and a number of people, checks that the pair is consistent,
 * and hands both back to the caller through setResult with the code REWARD. Each click first
 * parses the two fields into reward_price and reward_count. The confirm branch then validates them
 * and returns them as float and int extras, while the back button finishes without setting a
 * result.
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class RewardActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = RewardActivity.class.getSimpleName();
    private EditText et_count_pl;
    private EditText et_money;
    private ImageView iv_reward_confirm;
    private TextView txt_title;
    /**
     * Parsed from et_count_pl on each click and kept between clicks; it starts at 0.
     */
    private int reward_count;
    private float reward_price;
    private ImageButton bt_edit_back;
    /**
     * Result code passed to setResult when a reward is confirmed.
     */
    public static final int REWARD = 31;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        initView();
        initEvent();
    }

    private void initEvent() {
        iv_reward_confirm.setOnClickListener(this);
        bt_edit_back.setOnClickListener(this);
    }

    private void initView() {
        et_count_pl = (EditText) findViewById(R.id.et_count_pl);
        et_money = (EditText) findViewById(R.id.et_money);
        iv_reward_confirm = (ImageView) findViewById(R.id.iv_reward_confirm);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.set_money_count);
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
    }

    @Override
    public void onClick(View v) {
        // Both fields are parsed on every click, including the back button. An empty field keeps
        // the previously parsed value, which starts at 0. Text that is no number, such as a lone
        // "." or a count too large for an int, counts as 0.
        if (et_money.getText().toString().trim().length() != 0) {
            try {
                reward_price = Float.parseFloat(et_money.getText().toString().trim());
            } catch (NumberFormatException e) {
                reward_price = 0;
            }
        }
        if (et_count_pl.getText().toString().trim().length() != 0) {
            try {
                reward_count = Integer.parseInt(et_count_pl.getText().toString().trim());
            } catch (NumberFormatException e) {
                reward_count = 0;
            }
        }
        switch (v.getId()) {
            case R.id.iv_reward_confirm:
                // These emptiness checks use the untrimmed text. Past them, a count of 0 with a
                // non-zero price is refused, and so is a non-zero count with a price of 0; two
                // zeros or two non-zeros pass. For example, "5.5" and "3" return 5.5f and 3, while
                // "0" and "0" return 0.0f and 0.
                if (TextUtils.isEmpty(et_money.getText().toString())) {
                    ToastUtil.show(getApplication(), R.string.please_input_money);
                } else {
                    if (TextUtils.isEmpty(et_count_pl.getText().toString())) {
                        ToastUtil.show(getApplication(), R.string.please_set_ren_count);
                    } else {
                        if (reward_count == 0 && reward_price != 0) {
                            ToastUtil.show(getApplication(), R.string.please_set_ren_count);
                        } else {
                            if (reward_count != 0 && reward_price == 0) {
                                ToastUtil.show(getApplication(), R.string.please_input_money);
                            } else {
                                // The caller reads the price back as a float under "reward_price"
                                // and the count as an int under "reward_count".
                                Intent intent = new Intent();
                                intent.putExtra("reward_price", reward_price);
                                intent.putExtra("reward_count", reward_count);
                                setResult(REWARD, intent);
                                finish();
                            }
                        }
                    }
                }
                break;
            case R.id.bt_edit_back:
                // Finishes without calling setResult, so the caller gets the default canceled
                // result and no extras.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
