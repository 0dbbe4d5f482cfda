/*
 * Lets the user write a question, optionally attach one photo, a place and a reward, publish it,
 * and pay for a rewarded post before the screen closes. onCreate binds the views, loads the stored
 * coordinates and the account balance, then wires the listeners, and onClick sends taps either to
 * child screens or to release(). Child screens report back through onActivityResult by request
 * code: 30 for location, 31 for reward, 200 for the photo picker, 300 for preview deletions, plus
 * the Pingpp payment code. release() uploads the first picked image as base64 when there is one,
 * then posts the question with the returned URLs and keeps the new post_id, which the payment
 * popup sends with the chosen channel. Every successful path posts a HomeListEvent refresh and
 * calls finish().
 */
package com.elvolix.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.adapter.ImageGridAdapter;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.event.HomeListEvent;
import com.elvolix.dada.http.Release;
import com.elvolix.dada.http.ReleaseImages;
import com.elvolix.dada.http.ReleasePay;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.ImageInfo;
import com.elvolix.dada.model.ImageUrls;
import com.elvolix.dada.model.UserInfo;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.popwindow.PayPopwindow;
import com.elvolix.dada.ui.popwindow.PublishPopwindow;
import com.elvolix.dada.utils.ImageUtil;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.pingplusplus.android.Pingpp;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.apache.http.conn.util.InetAddressUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the shared click listener for the cancel button, the release button, the location icon
 * and both reward views; the two photo views get their own anonymous listeners in initEvent.
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ReleaseActivity";
    private EditText et_question;
    private ImageView rl_choice_location;
    private ImageButton bt_cancle;
    private TextView tv_location;
    private TextView tv_release_money;
    private ImageView iv_release_take_photo;
    private ImageView iv_release_set_money;
    private CircleImageView iv_release_photo;
    private RelativeLayout rl_release_set_money;
    private EditText et_count_pl;
    private EditText et_money;
    private ImageView rl_release;
    private RelativeLayout title_bar_release;
    private View release_top;
    private ImageView iv_release_tip;
    private ImageGridAdapter mImageGridAdapter;
    /**
     * Picker state shared with the photo picker and preview screens: it is serialized into their
     * launch intents and replaced by the copy the picker returns, so its image list mirrors the
     * current choice.
     */
    private CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
    private ArrayList<ImageInfo> pic_list = new ArrayList<ImageInfo>();
    private InputMethodManager manager;
    /**
     * Cleared before each upload, so it holds one entry, the encoded first picked image.
     */
    public List<String> images_binary = new ArrayList<>();//base64编码后的图片列表
    /**
     * 1024 * 1024 * 4 = 4,194,304 bytes, passed as the limit to ImageUtil.getBitmap when the
     * picked photo is decoded in release().
     */
    int maxBytesCount = 1024 * 1024 * 4;//最大支持多大的图片
    private Intent intent;
    private Bitmap bitmapRelease;
    /**
     * Paths of picked images. It starts empty, so release() skips the upload until getBundle
     * replaces it with the picker's list; only element 0 is ever shown or uploaded.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Trimmed question text, re-read from et_question at the start of every onClick, so release()
     * checks the text as it stands when tapped.
     */
    private String title;
    /**
     * Stays empty when no photo is picked, so that release body carries an empty URL list;
     * otherwise it is set from the upload response.
     */
    private List<String> images_url = new ArrayList<>();
    /**
     * Seeded in initData from the stored lat/lng strings and overwritten by the location screen's
     * result.
     */
    private double latitude;
    private double longitude;
    /**
     * Null until a place is chosen on the location screen; sent as it is in the release body.
     */
    private String location_name;
    private int is_anonymous = 0;
    /**
     * Set in onActivityResult from the reward screen's result; after a successful release, 1 opens
     * the payment popup and 0 finishes right away.
     */
    private int is_reward = 0;//是否打赏0否1是
    private float reward_price = 0;//打赏金额
    private int reward_count = 0;//打赏人数
    private PayPopwindow pop;
    private PublishPopwindow publishPopwindow;
    /**
     * Filled from the user endpoint in initData and also saved under BALANCE in shared
     * preferences.
     */
    private float balance;
    /**
     * Price times count, computed in onActivityResult and passed to PayPopwindow; stays null until
     * a nonzero reward is set.
     */
    private String count;//打赏总金额
    /**
     * Id of the created post as a string; "0" means no post yet, and each payment option sends no
     * order while it parses to 0.
     */
    private String post_id = "0";
    /**
     * Set to an empty string for balance payment.
     */
    private String channel;//支付渠道 alipay wx
    /**
     * Looked up with getLocalIpAddress each time an order is placed and sent in the order body; it
     * can be null.
     */
    private String client_ip;

    @Subscribe
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        // Registered here and unregistered in onDestroy, so the registration spans the activity's
        // life.
        EventBus.getDefault().register(this);
        initView();
        // The reward tip stays visible until it is tapped or the user opens the reward screen from
        // iv_release_set_money; both store false under is_first_reward, whose default is true.
        if (ShareUtil.getBooleanData(getApplication(), "is_first_reward", true)) {
            iv_release_tip.setVisibility(View.VISIBLE);
        } else {
            iv_release_tip.setVisibility(View.GONE);
        }
        iv_release_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_release_tip.setVisibility(View.GONE);
                ShareUtil.saveBooleanData(getApplication(), "is_first_reward", false);
            }
        });
        // Kept for onTouchEvent, which hides the soft keyboard.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initData();
        // initEvent must run after initView, because it sets listeners on the fields initView
        // fills.
        initEvent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent gets touches no child view consumed, so a press on empty space
        // hides the keyboard of the focused view; the event still goes on to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    private void initData() {
        // Coordinates are stored as strings; the "0" default parses to 0.0 when none was saved.
        latitude = Double.parseDouble(ShareUtil.getStringData(getApplication(), "lat", "0"));
        longitude = Double.parseDouble(ShareUtil.getStringData(getApplication(), "lng", "0"));
        // Fetches the current user's record with the stored token. On error_code 0 the balance is
        // kept in memory and in shared preferences; onError does nothing, so balance then stays 0.
        OkHttpUtils
                .postString()
                .tag(this)
                .url("https://api.example/v1/user/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0))
                .content(new Gson().toJson(new UserId(ShareUtil.getIntData(getApplication(), "USER_ID", 0))))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            final UserInfo userInFo = JsonUtil.parseJsonToBean(response, UserInfo.class);
                            balance = userInFo.user.balance;
                            ShareUtil.saveStringData(getApplication(), "BALANCE", balance + "");
                        }
                    }
                });
    }

    /**
     * View的监听事件
     */
    private void initEvent() {
        // Picker settings: multi-select mode with a camera entry, no cropping or filters, and at
        // most one image, which fits release() only using the first path.
        mCameraSdkParameterInfo.setSingle_mode(false);
        mCameraSdkParameterInfo.setShow_camera(true);
        mCameraSdkParameterInfo.setCroper_image(false);
        mCameraSdkParameterInfo.setMax_image(1);
        mCameraSdkParameterInfo.setFilter_image(false);
        // Both the camera placeholder and the thumbnail reopen the picker with
        // mCameraSdkParameterInfo, which holds the previous choice.
        iv_release_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraSDKPhotoPick(ReleaseActivity.this, list);
            }
        });
        iv_release_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraSDKPhotoPick(ReleaseActivity.this, list);
            }
        });
        // The remaining views are told apart by id in onClick(View).
        bt_cancle.setOnClickListener(this);
        rl_release.setOnClickListener(this);
        rl_choice_location.setOnClickListener(this);
        rl_release_set_money.setOnClickListener(this);
        iv_release_set_money.setOnClickListener(this);
    }

    /**
     * 绑定控件
     */
    private void initView() {
        et_question = (EditText) findViewById(R.id.et_question);
        rl_choice_location = (ImageView) findViewById(R.id.rl_choice_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_release_money = (TextView) findViewById(R.id.tv_release_money);
        iv_release_take_photo = (ImageView) findViewById(R.id.iv_release_take_photo);
        iv_release_set_money = (ImageView) findViewById(R.id.iv_release_set_money);
        iv_release_photo = (CircleImageView) findViewById(R.id.iv_release_photo);
        rl_release_set_money = (RelativeLayout) findViewById(R.id.rl_release_set_money);
        et_count_pl = (EditText) findViewById(R.id.et_count_pl);
        et_money = (EditText) findViewById(R.id.et_money);
        rl_release = (ImageView) findViewById(R.id.rl_release);
        iv_release_tip = (ImageView) findViewById(R.id.iv_release_tip);
        bt_cancle = (ImageButton) findViewById(R.id.bt_cancle);
        title_bar_release = (RelativeLayout) findViewById(R.id.title_bar_release);
        // release_top anchors the loading popup in showLoading.
        release_top = findViewById(R.id.release_top);
    }

    /**
     * 支付的回调onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pingpp returns its outcome in the pay_result extra. Success closes the payment popup,
        // posts a refresh event for the home list and finishes with the slide-down animation;
        // fail, cancel and invalid only show a toast and leave the screen open, so the popup can
        // be used again.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    ToastUtil.show(this, "支付成功");
                    if (pop != null) {
                        pop.dismiss();
                    }
                    EventBus.getDefault().post(new HomeListEvent("refresh"));
                    finish();
                    overridePendingTransition(0, R.anim.close_bottom);
                } else if (result.equals("fail")) {
                    ToastUtil.show(this, "支付失败");
                } else if (result.equals("cancel")) {
                    ToastUtil.show(this, "支付取消");
                } else if (result.equals("invalid")) {
                    ToastUtil.show(this, "请安装客户端");
                }
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            }
        }
        switch (requestCode) {
            // Location screen (request 30): keeps the place name, falls back to the current
            // coordinates for any missing extra, and marks the location row as chosen with blue
            // text and the selected icon.
            case 30:
                if (data != null) {
                    location_name = data.getStringExtra("location_name");
                    latitude = data.getDoubleExtra("latitude", latitude);
                    longitude = data.getDoubleExtra("longitude", longitude);
                    tv_location.setText("#" + location_name);
                    tv_location.setTextColor(getResources().getColor(R.color.textblue));
                    rl_choice_location.setImageResource(R.drawable.release_choice_location_al);
                }
                break;
            // Reward screen (request 31): a price and a count that are both 0 turn the reward off
            // and show the set-money icon again; any other pair turns it on and shows the reward
            // row.
            case 31:

                if (data != null) {
                    reward_price = data.getFloatExtra("reward_price", 0);
                    reward_count = data.getIntExtra("reward_count", 0);
                    if (reward_price==0&&reward_count==0){
                        is_reward=0;

                        iv_release_set_money.setVisibility(View.VISIBLE);
                        rl_release_set_money.setVisibility(View.GONE);
                    }else {
                        is_reward=1;
                        // Shown as price, then count, e.g. 1.5 and 3 give "1.5元*3人".
                        tv_release_money.setText(reward_price + "元*" + reward_count + "人");
                        iv_release_set_money.setVisibility(View.GONE);
                        rl_release_set_money.setVisibility(View.VISIBLE);
                        // The factors are built from their decimal strings, so the product is
                        // exact before the final float conversion: Float.toString(1.5f) is "1.5",
                        // times "3" gives 4.5, stored in count as "4.5".
                        BigDecimal b1 = new BigDecimal(Float.toString(reward_price));
                        BigDecimal b2 = new BigDecimal(Integer.toString(reward_count));
                        float total = b1.multiply(b2).floatValue();
                        count = String.valueOf(total);
                    }

                }
                break;
            // Photo picker (request 200): the returned bundle carries the updated picker state.
            case 200:
                if (data != null) {
                    getBundle(data.getExtras());
                }
                break;
            // Preview (request 300): a position of 0 or more removes that image from the grid
            // adapter and from the shared image list; the default -1 means nothing was deleted.
            case 300:
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        mImageGridAdapter.deleteItem(position);
                        mCameraSdkParameterInfo.getImage_list().remove(position);
                    }
                }
                break;
        }
    }

    /**
     * 提取相册回调数据
     */
    private void getBundle(Bundle bundle) {
        // Replaces the shared picker state with the returned copy and takes its image list. When
        // the list exists, the camera icon gives way to a 40 dp round thumbnail of the first path,
        // center-cropped and decoded as RGB_565, with head_p3 as placeholder and error image.
        if (bundle != null) {
            pic_list = new ArrayList<>();
            mCameraSdkParameterInfo = (CameraSdkParameterInfo) bundle
                    .getSerializable("extra_camerasdk_parameter");
            list = mCameraSdkParameterInfo.getImage_list();
            if (list != null) {
                iv_release_photo.setVisibility(View.VISIBLE);
                iv_release_take_photo.setVisibility(View.GONE);
                Picasso.with(getApplication()).load(new File(list.get(0))).resize(ScreenUtil.dip2px(getApplication(),40), ScreenUtil.dip2px(getApplication(),40)).centerCrop().config(Bitmap.Config.RGB_565)
                        .placeholder(R.drawable.head_p3).error(R.drawable.head_p3)
                        .into(iv_release_photo);
            }
        }
    }

    /**
     * 打开相册
     */
    public void openCameraSDKPhotoPick(Activity activity, ArrayList<String> list) {
        // Starts the picker by class name with the current settings serialized in the extras; the
        // choice comes back to onActivityResult under request 200.
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(),
                "com.muzhi.camerasdk.PhotoPickActivity");
        Bundle b = new Bundle();
        b.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(b);
        startActivityForResult(intent, 200);
    }

    public void openCameraSDKImagePreview(Activity activity, String path, int position) {
        // The position is written into the shared settings before they are serialized, so the
        // preview opens on that image; a deletion comes back under request 300.
        mCameraSdkParameterInfo.setPosition(position);
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(),
                "com.muzhi.camerasdk.PreviewActivity");
        Bundle b = new Bundle();
        b.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(b);
        startActivityForResult(intent, 300);
    }

    /**
     * 获取本地的ip
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.i(TAG, ex.toString());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Read for every click, though only release() uses it.
        title = et_question.getText().toString().trim();
        switch (v.getId()) {
            // These request codes match the cases in onActivityResult: 30 for location, 31 for the
            // reward.
            case R.id.rl_choice_location:
                intent = new Intent(this, NearActivity.class);
                startActivityForResult(intent, 30);
                break;
            case R.id.rl_release_set_money:
                intent = new Intent(this, RewardActivity.class);
                startActivityForResult(intent, 31);
                break;
            // Opens the same reward screen as the reward row, and also stores is_first_reward as
            // false and hides the tip.
            case R.id.iv_release_set_money:
                ShareUtil.saveBooleanData(getApplication(), "is_first_reward", false);
                iv_release_tip.setVisibility(View.GONE);
                intent = new Intent(this, RewardActivity.class);
                startActivityForResult(intent, 31);
                break;
            case R.id.rl_release:
                release();
                break;
            // Leaves with the same slide-down animation used after a successful payment.
            case R.id.bt_cancle:
                finish();
                overridePendingTransition(0, R.anim.close_bottom);
                break;
        }
    }

    /**
     * 显示支付的popwindow
     */
    private void showPop() {
        // Each option posts the post id, channel and client IP to the create-order endpoint, and
        // only when post_id is nonzero. Balance payment sends an empty channel and is settled by
        // that request: error_code 0 closes the popup, refreshes the home list and finishes.
        // Alipay and WeChat instead read a charge from the response and hand it to Pingpp, whose
        // result arrives in onActivityResult.
        pop = new PayPopwindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    /**
                     * 用余额支付
                     */
                    case R.id.rl_release_balance:
                        channel="";
                        // post_id comes from the release response; while it is still "0" no order
                        // is sent and the popup stays open.
                        if (Integer.parseInt(post_id) != 0) {
                            client_ip = getLocalIpAddress();
                            Log.i(TAG, "client_ip" + client_ip);
                            OkHttpUtils
                                    .postString()
                                    .url("https://api.example/v1/create_order/")
                                    .content(new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)))
                                    .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                    .mediaType(MediaType.parse("application/json"))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "Exception" + e.getMessage());
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                // The popup may already have been dismissed by the
                                                // user before the response arrives, so it is closed
                                                // only if still showing.
                                                if (pop.isShowing()) {
                                                    pop.dismiss();
                                                }
                                                EventBus.getDefault().post(new HomeListEvent("refresh"));
                                                finish();
                                            }
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)));
                                            Log.i(TAG, response);
                                        }
                                    });
                        }
                        break;
                    /**
                     * 单独支付宝支付
                     */
                    case R.id.rl_release_zhifubao:
                        // Same order request as balance payment, with channel "alipay".
                        channel = "alipay";
                        if (Integer.parseInt(post_id) != 0) {
                            client_ip = getLocalIpAddress();
                            Log.i(TAG, "client_ip" + client_ip);
                            OkHttpUtils
                                    .postString()
                                    .url("https://api.example/v1/create_order/")
                                    .content(new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)))
                                    .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                    .mediaType(MediaType.parse("application/json"))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "Exception" + e.getMessage());
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)));
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                // The charge object goes to Pingpp.createPayment,
                                                // which opens the payment client; the outcome is
                                                // delivered to onActivityResult under
                                                // Pingpp.REQUEST_CODE_PAYMENT.
                                                String charge = JsonUtil.getFieldValue(response, "charge");
                                                Pingpp.createPayment(ReleaseActivity.this, charge);
                                            }
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)));
                                            Log.i(TAG, response);
                                        }
                                    });
                        }
                        break;
                    /**
                     * 微信单独支付
                     */
                    case R.id.rl_release_wechat:
                        // Same order request as the Alipay option, with channel "wx".
                        channel = "wx";
                        if (Integer.parseInt(post_id) != 0) {
                            client_ip = getLocalIpAddress();
                            Log.i(TAG, "client_ip" + client_ip);
                            OkHttpUtils
                                    .postString()
                                    .url("https://api.example/v1/create_order/")
                                    .content(new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)))
                                    .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                    .mediaType(MediaType.parse("application/json"))
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "Exception" + e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                // As with Alipay, success here only starts the
                                                // payment; closing the popup and finishing wait for
                                                // the result in onActivityResult.
                                                String charge = JsonUtil.getFieldValue(response, "charge");
                                                Pingpp.createPayment(ReleaseActivity.this, charge);
                                            }
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel, client_ip)));
                                            Log.i(TAG, response);
                                        }
                                    });
                        }
                        break;
                }
            }
        }, count);
        // Shown at the bottom centre over the reward row, with the window dimmed to alpha 0.7
        // while it is open.
        pop.showAtLocation(rl_release_set_money, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After a successful rewarded release the button stays disabled until this runs;
                // it also restores the normal background and full window alpha, so a closed popup
                // lets the user release again.
                rl_release.setClickable(true);
                rl_release.setBackgroundResource(R.drawable.release_release);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 发布问题
     */
    private void release() {
        // title was trimmed in onClick, so an empty or whitespace-only question stops here with a
        // toast and no request.
        if (TextUtils.isEmpty(title)) {
            rl_release.setClickable(true);
            ToastUtil.show(getApplication(), "请输入问题");
        } else {
            // The loading popup is created before any request; each callback below that ends the
            // attempt, by error, refusal or success, dismisses it if still showing.
            showLoading();
            // Blocks a second submission while requests are in flight. The button is re-enabled in
            // the error callbacks, on a nonzero error_code and when the pay popup closes.
            rl_release.setClickable(false);
            rl_release.setBackgroundResource(R.drawable.release_release_gray);
            // With a picked photo the chain is upload, then release with the returned URLs;
            // without one it goes straight to release with images_url as it stands.
            if (list.size() != 0) {
                // Decodes the first picked path within the 4 MiB limit and encodes it as base64;
                // the bitmap is recycled right after, since only the string is sent.
                bitmapRelease = ImageUtil.getBitmap(list.get(0), maxBytesCount);
                images_binary.clear();
                images_binary.add(ImageUtil.encodeTobase64(bitmapRelease));
                //没用的图片就赶紧释放bitmap
                if (bitmapRelease != null) {
                    bitmapRelease.recycle();
                }
                OkHttpUtils
                        .postString()
                        .url("https://api.example/v1/upload_image/")
                        .content(new Gson().toJson(new ReleaseImages(images_binary)))
                        .mediaType(MediaType.parse("application/json"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.i(TAG, e.getMessage());
                                rl_release.setClickable(true);
                                if (publishPopwindow.isShowing()) {
                                    publishPopwindow.dismiss();
                                }
                                rl_release.setBackgroundResource(R.drawable.release_release);
                            }

                            @Override
                            public void onResponse(final String response, int id) {
                                Log.i(TAG, response);
                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                // error_code 0 means the image was accepted; its images_url list
                                // goes into the release body, and any other code ends the attempt
                                // through releaseRefused.
                                if (Integer.parseInt(error_code) == 0) {
                                    ImageUrls imageUrls = JsonUtil.parseJsonToBean(response, ImageUrls.class);
                                    images_url = imageUrls.images_url;
                                    // Release body, in order: title, image URLs, coordinates,
                                    // place name, a literal 0, reward flag, price and count.
                                    OkHttpUtils
                                            .postString()
                                            .url("https://api.example/v1/post/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/release")
                                            .content(new Gson().toJson(new Release(title, images_url, latitude, longitude, location_name, 0, is_reward, reward_price, reward_count)))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                            .mediaType(MediaType.parse("application/json"))
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    Log.i(TAG, "Exception" + e.getMessage());
                                                    rl_release.setClickable(true);
                                                    if (publishPopwindow.isShowing()) {
                                                        publishPopwindow.dismiss();
                                                    }
                                                    rl_release.setBackgroundResource(R.drawable.release_release);
                                                    Log.i(TAG, new Gson().toJson(new Release(title, images_url, latitude, longitude, location_name, 0, is_reward, reward_price, reward_count)));
                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                    if (Integer.parseInt(error_code) == 0) {
                                                        // Kept for the order request in showPop, where a
                                                        // nonzero id is what enables payment.
                                                        post_id = JsonUtil.getFieldValue(response, "id");
                                                        // A rewarded post must be paid next, so the loading
                                                        // popup gives way to the payment popup and the
                                                        // screen stays; an unrewarded post is done, the home
                                                        // list is told to refresh and the screen closes.
                                                        if (is_reward == 1) {
                                                            if (publishPopwindow.isShowing()) {
                                                                publishPopwindow.dismiss();
                                                            }
                                                            showPop();
                                                        } else if (is_reward == 0) {
                                                            if (publishPopwindow.isShowing()) {
                                                                publishPopwindow.dismiss();
                                                            }
                                                            EventBus.getDefault().post(new HomeListEvent("refresh"));
                                                            finish();
                                                        }
                                                    } else {
                                                        releaseRefused();
                                                    }
                                                    Log.i(TAG, new Gson().toJson(new Release(title, images_url, latitude, longitude, location_name, 0, is_reward, reward_price, reward_count)));
                                                    Log.i(TAG, response);
                                                }
                                            });
                                } else {
                                    releaseRefused();
                                }
                            }
                        });
            } else {
                // Same release request and handling as in the upload branch, sent with no images.
                OkHttpUtils
                        .postString()
                        .url("https://api.example/v1/post/" + ShareUtil.getIntData(getApplication(), "USER_ID", 0) + "/release")
                        .content(new Gson().toJson(new Release(title, images_url, latitude, longitude, location_name, 0, is_reward, reward_price, reward_count)))
                        .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                        .mediaType(MediaType.parse("application/json"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.i(TAG, "Exception" + e.getMessage());
                                rl_release.setClickable(true);
                                if (publishPopwindow.isShowing()) {
                                    publishPopwindow.dismiss();
                                }
                                rl_release.setBackgroundResource(R.drawable.release_release);
                                Log.i(TAG, new Gson().toJson(new Release(title, images_url, latitude, longitude, location_name, 0, is_reward, reward_price, reward_count)));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                // On success the flow matches the upload branch: keep the id, then
                                // pay or finish depending on is_reward.
                                if (Integer.parseInt(error_code) == 0) {
                                    post_id = JsonUtil.getFieldValue(response, "id");
                                    if (is_reward == 1) {
                                        if (publishPopwindow.isShowing()) {
                                            publishPopwindow.dismiss();
                                        }
                                        showPop();
                                    } else if (is_reward == 0) {
                                        if (publishPopwindow.isShowing()) {
                                            publishPopwindow.dismiss();
                                        }
                                        EventBus.getDefault().post(new HomeListEvent("refresh"));
                                        finish();
                                    }
                                } else {
                                    releaseRefused();
                                }
                                Log.i(TAG, new Gson().toJson(new Release(title, images_url, latitude, longitude, location_name, 0, is_reward, reward_price, reward_count)));
                                Log.i(TAG, response);
                            }
                        });
            }
        }
    }

    private void showLoading() {
        // A new popup is created for each attempt and stored in publishPopwindow, which the
        // release callbacks check and dismiss.
        publishPopwindow = new PublishPopwindow(this);
        publishPopwindow.showAsDropDown(release_top);
    }

    /**
     * The server refused the upload or the release: says so, closes the loading popup and frees the button.
     */
    private void releaseRefused() {
        ToastUtil.show(getApplication(), "发布失败");
        rl_release.setClickable(true);
        if (publishPopwindow.isShowing()) {
            publishPopwindow.dismiss();
        }
        rl_release.setBackgroundResource(R.drawable.release_release);
    }

    @Subscribe
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent page and session tracking under TAG; onPause ends the same page name, so
        // the two calls must stay paired.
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
