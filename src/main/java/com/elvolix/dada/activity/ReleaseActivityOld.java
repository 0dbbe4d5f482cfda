/*
 * Runs a screen for writing a question post with up to nine pictures, an optional place, and
 * optional reward and anonymity settings, then paying for a rewarded post. Pictures come from the
 * camera SDK's picker and preview screens through startActivityForResult, and onActivityResult
 * rebuilds pic_list and the grid from what they return. A release click first reads the title and
 * reward fields in onClick, then release() base64-encodes the pictures and uploads them, and only
 * after that upload succeeds posts the Release body with the returned URLs. A successful release
 * stores post_id and shows the pay row when is_reward is 1. The pay popup then posts a ReleasePay
 * order for that post_id, and any returned charge goes to Pingpp.createPayment, whose outcome
 * comes back in onActivityResult. Payment therefore depends on an earlier successful release:
 * while post_id is still "0", the pay rows send no order.
 */
package com.elvolix.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.adapter.ImageGridAdapter;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.Release;
import com.elvolix.dada.http.ReleaseImages;
import com.elvolix.dada.http.ReleasePay;
import com.elvolix.dada.model.ImageInfo;
import com.elvolix.dada.model.ImageUrls;
import com.elvolix.dada.ui.popwindow.PayPopwindow;
import com.elvolix.dada.utils.ImageUtil;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.pingplusplus.android.Pingpp;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Holds all screen state in fields that are shared by the click handlers, the activity results and
 * the asynchronous OkHttpUtils callbacks, which read and write the same title, reward and post_id
 * values.
 */
public class ReleaseActivityOld extends BaseActivity implements View.OnClickListener {

    private EditText et_question;
    private GridView gv_release;
    private RelativeLayout rl_choice_location;
    private TextView tv_location;
    private Switch switch_money;
    private Switch switch_nickname;
    private EditText et_count_pl;
    private EditText et_money;
    private LinearLayout ll_set_money;
    private RelativeLayout rl_release_with_money;
    private TextView tv_release_count;
    private int count;
    private TextView tv_release_pay;
    private RelativeLayout rl_release;
    private Button bt_cancle;
    private RelativeLayout inner;
    private ScrollView scrollview;
    private ImageGridAdapter mImageGridAdapter;
    /**
     * Passed to the SDK in every picker and preview intent, and replaced by the copy the picker
     * returns, so its image_list holds the SDK's record of the chosen paths. Preview deletions
     * also remove entries from it so that it keeps matching the grid.
     */
    private CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
    /**
     * Chosen pictures in grid order, plus one trailing add-button entry when there are fewer than
     * max_image of them. Grid positions index straight into this list, and release() skips the add
     * entry.
     */
    private ArrayList<ImageInfo> pic_list = new ArrayList<ImageInfo>();
    /**
     * Base64 text of each chosen picture, rebuilt from empty on every release() call and sent as
     * the upload body.
     */
    public  List<String> images_binary = new ArrayList<>();
    /**
     * 1024 * 1024 * 4 = 4,194,304. It is passed to ImageUtil.getBitmap with each picture path
     * during release().
     */
    int maxBytesCount = 1024 * 1024 * 4;
    private Bitmap bitmapRelease;
    private Bitmap newBitmap;

    /**
     * latitude, longitude and location_name stay 0.0, 0.0 and null until the location screen
     * returns a result, and they are sent in the Release body in whatever state they are in.
     */
    private double latitude;
    private double longitude;
    private String location_name;
    /**
     * These reward and anonymity values are sent as they stand in the Release body. is_reward and
     * is_anonymous are kept at 0 or 1 by the money and nickname switches.
     */
    private int is_anonymous = 0;
    private int is_reward = 0;
    /**
     * reward_price and reward_count are refreshed from the money and count fields at the top of
     * onClick, so they hold the values read on the latest click.
     */
    private float reward_price = 0;
    private int reward_count = 0;
    public static final String TAG = "ReleaseActivity";
    /**
     * "0" means no post has been released yet. A successful release response replaces it with the
     * text of its "id" field, and each pay row parses it with Integer.parseInt to decide whether
     * to create an order.
     */
    private String post_id = "0";
    private ArrayList<String> list;
    /**
     * Set to "wx", "" or "alipay" depending on the pay row tapped, and sent in the ReleasePay
     * body.
     */
    private String channel;
    /**
     * Filled from getLocalIpAddress on each pay tap, so it can be null when no non-loopback IPv4
     * address is found.
     */
    private String  client_ip;
    private String title;
    /**
     * URLs from the upload response, used to build the Release body in the follow-up request and
     * in its log lines.
     */
    private List<String> images_url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because findViewById only finds views in the
        // content view.
        setContentView(R.layout.activity_release);

        // initView must run before initEvent, because initEvent attaches listeners to the view
        // fields that initView fills.
        initView();
        initEvent();
    }

    private void initEvent() {

        //以下设置是你需要的参数配置
        mCameraSdkParameterInfo.setSingle_mode(false);//false:多张图片模式
        mCameraSdkParameterInfo.setShow_camera(true);//显示拍照图片
        mCameraSdkParameterInfo.setCroper_image(false);//不开启裁剪
        mCameraSdkParameterInfo.setMax_image(9);//图片模式下,设置最多显示多少张图片
        mCameraSdkParameterInfo.setFilter_image(false);//不开启滤镜


        // The adapter is sized with the same limit of nine that the picker enforces, so the grid
        // and the SDK agree on the most images allowed.
        mImageGridAdapter = new ImageGridAdapter(this, mCameraSdkParameterInfo.getMax_image());
        gv_release.setAdapter(mImageGridAdapter);

        //未满最大张数时加入添加按钮
        if (pic_list.size() < mCameraSdkParameterInfo.getMax_image()) {
            ImageInfo add = new ImageInfo();
            add.setAddButton(true);
            pic_list.add(add);
        }
        mImageGridAdapter.setList(pic_list);
        gv_release.setOnItemClickListener(new AdapterView.OnItemClickListener() {//使用调用相机SDK中的图片选择器
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's list is pic_list, so the clicked item and pic_list.get(position)
                // are the same entry. An add tile opens the picker (result code 200), and any
                // other tile opens the preview (result code 300).
                ImageInfo image = (ImageInfo) parent.getAdapter().getItem(position);
                if (image.isAddButton()) {
                    ArrayList<String> tempList = new ArrayList<>();
                    for (ImageInfo photo : pic_list) {
                        if (!photo.isAddButton()) {
                            tempList.add(photo.getSource_image());
                        }
                    }
                    openCameraSDKPhotoPick(ReleaseActivityOld.this, tempList);//跳转到图片选择器
                } else {
                    // The position is forwarded so the preview can report it back when an image is
                    // deleted, and onActivityResult then removes that same index from both the
                    // grid and the SDK list.
                    openCameraSDKImagePreview(ReleaseActivityOld.this, pic_list.get(position).getSource_image(), position);//跳转到图片预览器
                }
            }
        });

        bt_cancle.setOnClickListener(this);
        rl_release.setOnClickListener(this);
        tv_release_pay.setOnClickListener(this);
        rl_choice_location.setOnClickListener(this);
        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_count_pl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Turning the switch off hides the money inputs but does not clear reward_price or
        // reward_count. Those keep their last parsed values and still go into the Release body.
        switch_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ReleaseActivityOld.this.is_reward = 1;
                    Log.i(TAG, is_reward + "");
                    ll_set_money.setVisibility(View.VISIBLE);
                } else {
                    ReleaseActivityOld.this.is_reward = 0;
                    Log.i(TAG, is_reward + "");
                    ll_set_money.setVisibility(View.GONE);
                }
            }
        });
        switch_nickname.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ReleaseActivityOld.this.is_anonymous = isChecked ? 1 : 0;
            }
        });
    }

    /**
     * Each lookup casts to the type the code expects. If a layout ID points to a different widget
     * type, a ClassCastException is thrown while the screen is being created.
     */
    private void initView() {
        et_question = (EditText) findViewById(R.id.et_question);
        gv_release = (GridView) findViewById(R.id.noScrollgridview);
        rl_choice_location = (RelativeLayout) findViewById(R.id.rl_choice_location);
        tv_location = (TextView) findViewById(R.id.tv_location);
        switch_money = (Switch) findViewById(R.id.switch_money);
        switch_nickname = (Switch) findViewById(R.id.switch_nickname);
        et_count_pl = (EditText) findViewById(R.id.et_count_pl);
        et_money = (EditText) findViewById(R.id.et_money);
        ll_set_money = (LinearLayout) findViewById(R.id.ll_set_money);
        rl_release_with_money = (RelativeLayout) findViewById(R.id.rl_release_with_money);
        rl_release = (RelativeLayout) findViewById(R.id.rl_release);
        tv_release_pay = (TextView) findViewById(R.id.tv_release_pay);
        tv_release_count = (TextView) findViewById(R.id.tv_release_count);
        bt_cancle = (Button) findViewById(R.id.bt_cancle);
        inner = (RelativeLayout) findViewById(R.id.inner);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
    }


    // 支付页面返回处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pingpp hands its result back under its own request code after Pingpp.createPayment runs
        // in one of the pay rows.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Of the four result texts handled, only "success" closes the screen. After
                // "fail", "cancel" or "invalid" the screen stays open, so the user can pick a
                // payment again.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")){
                    ToastUtil.show(this,"支付成功");
                    finish();
                }
                else if (result.equals("fail")){
                    ToastUtil.show(this,"支付失败");
                }
                else if (result.equals("cancel")){
                    ToastUtil.show(this,"支付取消");
                }
                else if (result.equals("invalid")){
                    ToastUtil.show(this,"请安装客户端");
                }
                // Both extras are only logged. They do not change what the user sees.
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息

                Log.i(TAG, "result:" + result);
                Log.i(TAG, "errorMsg:" + errorMsg);
                Log.i(TAG, "extraMsg:" + extraMsg);
            }
        }
        switch (requestCode) {
            // Pairs with the location row's startActivityForResult(intent, 30). If a coordinate
            // extra is missing, getDoubleExtra falls back to the current field value, so the old
            // coordinate is kept; a missing name becomes null.
            case 30:
                if (data != null) {
                    location_name = data.getStringExtra("location_name");
                    latitude=data.getDoubleExtra("latitude",latitude);
                    longitude=data.getDoubleExtra("longitude",longitude);
                    tv_location.setText(location_name);
                    tv_location.setTextColor(getResources().getColor(R.color.textblue));
                }
                break;
            // Pairs with the picker launched under 200. getBundle replaces the whole selection
            // with what the picker returns.
            case 200://调取相册选择图片后返回
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    getBundle(bundle);
                }
                break;
            case 300://预览图片后返回
                if (data != null) {
                    // -1 is the default when the preview sends no position, and it means nothing
                    // was deleted. A valid index is removed from both the adapter and the SDK's
                    // image_list so the two stay aligned.
                    int deletePosition = data.getIntExtra("position", -1);
                    if (deletePosition >= 0) {
                        mImageGridAdapter.deleteItem(deletePosition);
                        mCameraSdkParameterInfo.getImage_list().remove(deletePosition);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从图片选择器返回的数据中读取图片
     *
     * @param bundle
     */
    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            pic_list = new ArrayList<>();
            // The returned parameter object replaces the field, so the next picker or preview
            // launch starts from this selection.
            mCameraSdkParameterInfo = (CameraSdkParameterInfo) bundle.getSerializable("extra_camerasdk_parameter");
            ArrayList<String> array = mCameraSdkParameterInfo.getImage_list();
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSource_image(array.get(i));
                    pic_list.add(imageInfo);
                }
            }
            if (pic_list.size() < mCameraSdkParameterInfo.getMax_image()) {
                ImageInfo add = new ImageInfo();
                add.setAddButton(true);
                pic_list.add(add);
            }
            mImageGridAdapter.setList(pic_list);

        }
    }

    /**
     * The SDK activity is looked up by class name within this application's package, so it has to
     * be declared in the app. Request code 200 routes the result to getBundle.
     */
    public void openCameraSDKPhotoPick(Activity activity, ArrayList<String> tempList) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(), "com.muzhi.camerasdk.PhotoPickActivity");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 200);
    }

    public void openCameraSDKImagePreview(Activity activity, String url, int position) {
        // The position is set before the parameter object is serialized into the intent, so the
        // preview opens on the tapped image. Request code 300 routes the result back.
        mCameraSdkParameterInfo.setPosition(position);
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(), "com.muzhi.camerasdk.PreviewActivity");
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 300);
    }

    /**
     * Walks every network interface and each of its addresses in the order the platform lists
     * them. It returns the first address that is not loopback and whose text is in IPv4 form, so
     * loopback and IPv6 addresses are passed over. It returns null if none qualifies or if listing
     * the interfaces throws SocketException.
     */
    public static String getLocalIpAddress()
    {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Log.i(TAG, ex.toString());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // This runs on every click, including cancel and location, so title and reward values are
        // refreshed before any branch. Empty fields keep the values from earlier clicks. Non-empty
        // text that is no number, such as a lone ".", counts as 0.
        title=et_question.getText().toString().trim();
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
            case R.id.rl_choice_location:
                // The place chosen on NearActivity comes back under request code 30 and fills the
                // location fields and label.
                Intent intent = new Intent(this, NearActivity.class);
                startActivityForResult(intent, 30);
                break;
            case R.id.bt_cancle:
                finish();
                break;
            case R.id.rl_release:
                release();
                break;
            case R.id.tv_release_pay:
                // The listener handles the three pay rows, and each of them sends the same
                // create_order request with a different channel.
                PayPopwindow pop = new PayPopwindow(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.rl_release_wechat:
                                channel="wx";
                                // Until a release succeeds, post_id is "0", so this check skips
                                // the order request and the tap only shows the toast below.
                                if(Integer.parseInt(post_id)!=0) {
                                    // The IP is read again on every tap and sent with the order,
                                    // so a change of network between taps is picked up.
                                    client_ip=getLocalIpAddress();
                                    Log.i(TAG,"client_ip"+client_ip);
                                    // Sends post_id, channel and client_ip as JSON. The
                                    // Authorization value is the stored TOKEN, or "" if none is
                                    // stored.
                                    OkHttpUtils.postString().url("https://api.example/v1/create_order/")
                                            .content(new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                            .mediaType(MediaType.parse("application/json"))
                                            .build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "Exception" + e.getMessage());
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            // An error_code of 0 means the order exists, and its
                                            // charge text is passed to Pingpp.createPayment. That
                                            // opens the payment flow, whose outcome arrives in
                                            // onActivityResult.
                                            if (Integer.parseInt(error_code) == 0) {
                                                String charge = JsonUtil.getFieldValue(response, "charge");
                                                Pingpp.createPayment(ReleaseActivityOld.this, charge);
                                            }
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)));
                                            Log.i(TAG, response);
                                        }
                                    });
                                }
                                // This toast appears on every tap of this row, whether or not an
                                // order request was sent.
                                ToastUtil.show(getApplication(),"微信支付");
                                break;
                            case R.id.rl_release_balance:
                                // An empty channel marks a balance payment. Its success handler
                                // closes the screen directly and passes no charge to Pingpp.
                                channel="";
                                if(Integer.parseInt(post_id)!=0) {
                                    client_ip=getLocalIpAddress();
                                    Log.i(TAG,"client_ip"+client_ip);
                                    OkHttpUtils.postString().url("https://api.example/v1/create_order/")
                                            .content(new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                            .mediaType(MediaType.parse("application/json"))
                                            .build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "Exception" + e.getMessage());
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                // With no external payment step, an error_code of 0
                                                // is treated as the end of payment, so the screen
                                                // closes here.
                                                finish();
                                            }
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)));
                                            Log.i(TAG, response);
                                        }
                                    });
                                }

                                break;
                            case R.id.rl_release_zhifubao:
                                // Follows the same order-then-charge steps as the "wx" row, with
                                // "alipay" as the channel.
                                channel="alipay";
                                if(Integer.parseInt(post_id)!=0) {
                                    client_ip=getLocalIpAddress();
                                    Log.i(TAG,"client_ip"+client_ip);
                                    OkHttpUtils.postString().url("https://api.example/v1/create_order/")
                                            .content(new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                            .mediaType(MediaType.parse("application/json"))
                                            .build().execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            Log.i(TAG, "Exception" + e.getMessage());
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)));
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            String error_code = JsonUtil.getFieldValue(response, "error_code");
                                            if (Integer.parseInt(error_code) == 0) {
                                                String charge = JsonUtil.getFieldValue(response, "charge");
                                                Pingpp.createPayment(ReleaseActivityOld.this, charge);
                                            }
                                            Log.i(TAG, "https://api.example/v1/create_order/");
                                            Log.i(TAG, new Gson().toJson(new ReleasePay(Integer.parseInt(post_id), channel,client_ip)));
                                            Log.i(TAG, response);
                                        }
                                    });

                                }
                                ToastUtil.show(getApplication(),"支付宝支付");
                                break;

                        }
                    }
                }, "" + count);
                pop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the whole window to 70% opacity while the popup is shown. The dismiss
                // listener below sets it back to 1f so the screen is not left dimmed after the
                // popup closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
        }

    }

    /**
     * Depends on onClick having just set title from the question field. A title that is empty
     * after trimming only shows a toast and sends nothing. Otherwise it encodes every chosen
     * picture, uploads them, and, if the upload succeeds, sends the release request that needs the
     * returned URLs.
     */
    private void release() {
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(getApplication(), "请输入问题");
        } else {
            // Clearing first keeps a repeated release tap from sending the previous tap's
            // encodings a second time.
            images_binary.clear();
            for (int i=0;i<pic_list.size();i++)
            {
                // 跳过添加按钮
                if (pic_list.get(i).isAddButton()) continue;
                // Each picture's path goes through ImageUtil.getBitmap with maxBytesCount and then
                // through base64 encoding, in the same order as the grid.
                bitmapRelease= ImageUtil.getBitmap(pic_list.get(i).source_image,maxBytesCount);
                images_binary.add(ImageUtil.encodeTobase64(bitmapRelease));
            }
            if(bitmapRelease!=null)bitmapRelease.recycle();
            // The encoded images go to the upload endpoint in a single JSON body. With no pictures
            // chosen, the list is empty and the request is still sent.
            OkHttpUtils.postString().url("https://api.example/v1/upload_image/")
                    .content(new Gson().toJson(new ReleaseImages(images_binary)))
                    .mediaType(MediaType.parse("application/json"))
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i(TAG,e.getMessage());
                    ToastUtil.show(getApplication(), R.string.err);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.i(TAG,response);
                    String error_code= JsonUtil.getFieldValue(response,"error_code");
                    if(Integer.parseInt(error_code)==0)
                    {
                        // The upload response is parsed into ImageUrls and its images_url list is
                        // kept in the field, so the nested release request and its log lines use
                        // the same URLs.
                        ImageUrls imageUrls=JsonUtil.parseJsonToBean(response,ImageUrls.class);
                        images_url=imageUrls.images_url;
                        // This request is nested inside the upload callback so it runs only after
                        // a successful upload. The path includes the stored USER_ID (0 if none is
                        // stored), and the body carries the title, URLs, place, and the anonymity
                        // and reward values.
                        OkHttpUtils.postString()
                                .url("https://api.example/v1/post/"+ ShareUtil.getIntData(getApplication(), "USER_ID",0) +"/release")
                                .content(new Gson().toJson(new Release(title,images_url , latitude, longitude, location_name, is_anonymous, is_reward, reward_price, reward_count)))
                                .addHeader("Authorization",ShareUtil.getStringData(getApplication(), "TOKEN",""))
                                .mediaType(MediaType.parse("application/json"))
                                .build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.i(TAG, "Exception" + e.getMessage());
                                ToastUtil.show(getApplication(), R.string.err);
                                Log.i(TAG, new Gson().toJson(new Release(title,images_url , latitude, longitude, location_name, is_anonymous, is_reward, reward_price, reward_count)));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                String error_code= JsonUtil.getFieldValue(response,"error_code");
                                if(Integer.parseInt(error_code)==0)
                                {
                                    // Storing the new id is what later lets the pay rows create an
                                    // order for this post.
                                    post_id= JsonUtil.getFieldValue(response,"id");
                                    // Only a rewarded post shows the pay row. In either case the
                                    // screen stays open after release.
                                    if (is_reward == 1) {
                                        rl_release_with_money.setVisibility(View.VISIBLE);
                                    } else if (is_reward == 0) {
                                        rl_release_with_money.setVisibility(View.GONE);
                                    }
                                }
                                // The logged body is rebuilt from the current fields, so it
                                // reflects their state when the response arrives.
                                Log.i(TAG, new Gson().toJson(new Release(title,images_url , latitude, longitude, location_name, is_anonymous, is_reward, reward_price, reward_count)));
                                Log.i(TAG, response);
                            }
                        });

                    }
                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts MobclickAgent page timing under TAG and resumes its session. This pairs with the
        // calls in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * 页面统计结束
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same TAG that onResume started, so the page span recorded by MobclickAgent is
        // closed for this screen.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
