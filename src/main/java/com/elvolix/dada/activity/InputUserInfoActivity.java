/*
 * Handles the sign-up profile step: the user enters a nickname and password, picks a gender and
 * chooses an avatar, and the account is created in two chained requests. The avatar comes from an
 * external photo-pick activity started with request code 200. The result is decoded, shrunk by
 * SCALE, shown in the circle view and stored as base64 in avatar. On submit, after validation,
 * upload_avatar receives the base64 image. Only when that response has error_code 0 does signup go
 * out, carrying the returned avatar_url with mobile and v_code from the Intent, the password,
 * nickname and gender. Signup success saves token, user id and balance, connects through
 * RongUtils, then opens MainActivity.
 */
package com.elvolix.dada.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.LoginSetUserInfo;
import com.elvolix.dada.http.ReleaseAvatar;
import com.elvolix.dada.model.LoginUserInfo;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.dialog.LoadDialog;
import com.elvolix.dada.ui.popwindow.SexPopupWindow;
import com.elvolix.dada.utils.ImageUtil;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.RongUtils;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.muzhi.camerasdk.model.CameraSdkParameterInfo;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

public class InputUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private Bitmap newBitmap;
    /**
     * Divides each side of the picked image, e.g. 2000x1500 becomes 400x300, a 25th of the pixels,
     * before encoding.
     */
    private static final int SCALE = 5;
    private RelativeLayout rl_userinfo;
    private Button bt_userinfo_enter_hola;
    private Intent intent;
    private String mobile;
    private String v_code,password,nickname,avatar_url;
    private EditText et_userinfo_nickname,et_userinfo_password;
    private RelativeLayout rl_userinfo_choice_sex;
    private SexPopupWindow popupWindow;
    private TextView tv_userinfo_sex;
    private CircleImageView iv_userinfo_avatar;
    public final static String TAG = "InputUserInfoActivity";
    private LoadDialog loadDialog;
    /**
     * Stays null until a photo has been picked; the submit check refuses to proceed while it is
     * null.
     */
    public String avatar;
    /**
     * Defaults to 1, the value the popup assigns for male, so submitting without opening the popup
     * sends 1.
     */
    private int gender = 1;

    /**
     * Passed to the picker in the Intent extras and replaced by the instance the picker returns.
     */
    private CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();

    ArrayList<String> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        Intent i = getIntent();
        // These two extras are not used until the signup body is built; if absent they are sent as
        // null.
        mobile =i.getStringExtra("mobile");
        v_code = i.getStringExtra("v_code");
        initView();
        initData();
    }

    private void initData() {
        // These settings travel inside the Serializable put into the picker Intent, so they must
        // be set before the first click; onCreate runs this before any click can happen.
        mCameraSdkParameterInfo.setSingle_mode(true);       //是否单选
        mCameraSdkParameterInfo.setShow_camera(true);       //相册列表是否显示拍照按钮
        mCameraSdkParameterInfo.setCroper_image(true);      //是否切图
        mCameraSdkParameterInfo.setFilter_image(false);
        bt_userinfo_enter_hola.setOnClickListener(this);
        rl_userinfo.setOnClickListener(this);
        rl_userinfo_choice_sex.setOnClickListener(this);
    }

    private void initView() {
        rl_userinfo = (RelativeLayout) findViewById(R.id.rl_userinfo);
        iv_userinfo_avatar = (CircleImageView) findViewById(R.id.iv_userinfo_avatar);
        et_userinfo_nickname = (EditText) findViewById(R.id.et_userinfo_nickname);
        et_userinfo_password = (EditText) findViewById(R.id.et_userinfo_password);
        bt_userinfo_enter_hola = (Button) findViewById(R.id.bt_userinfo_enter_hola);
        rl_userinfo_choice_sex = (RelativeLayout) findViewById(R.id.rl_userinfo_choice_sex);
        tv_userinfo_sex = (TextView) findViewById(R.id.tv_userinfo_sex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200, the code used in openCameraSDKPhotoPick, is handled; a result is
        // processed when it carries an Intent, whose extras go to getBundle.
        switch (requestCode){
            // result of the photo picker
            case 200:
                if (data != null) {
                    getBundle(data.getExtras());
                }
                break;
        }
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            // Overwrites the field, so the next picker launch starts from the parameters the
            // picker returned.
            mCameraSdkParameterInfo = (CameraSdkParameterInfo) bundle.getSerializable("extra_camerasdk_parameter");
            // This local list shadows the field of the same name; it holds the picked file paths.
            ArrayList<String> list = mCameraSdkParameterInfo.getImage_list();
            if(list != null) {
                // Only the first path is read, matching the single-selection mode. The original
                // bitmap is recycled only after zoomBitmap has produced the smaller copy from it.
                Bitmap bitmap = BitmapFactory.decodeFile(list.get(0));
                newBitmap = ImageUtil.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                bitmap.recycle();
                iv_userinfo_avatar.setImageBitmap(newBitmap);
                // This string is what ReleaseAvatar sends to upload_avatar, and it also serves as
                // the flag that a photo was chosen.
                avatar = ImageUtil.encodeTobase64(newBitmap);
            }
        }
    }

    public void openCameraSDKPhotoPick(Activity activity, ArrayList<String> list) {

        Intent intent = new Intent();
        // Targets the picker by class name within this application, and the request code 200 ties
        // its result back to onActivityResult.
        intent.setClassName(activity.getApplication(), "com.muzhi.camerasdk.PhotoPickActivity");
        Bundle b = new Bundle();
        b.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(b);
        startActivityForResult(intent, 200);
    }

    public void onClick(View v) {

        // Both fields are refreshed on every click, including the avatar and gender clicks. The
        // signup body built later in the upload callback reads them at that moment.
        nickname = et_userinfo_nickname.getText().toString().trim();

        password = et_userinfo_password.getText().toString().trim();
        switch (v.getId()) {
            case R.id.rl_userinfo:
                openCameraSDKPhotoPick(this, list);
                break;

            case R.id.rl_userinfo_choice_sex:
                // The popup's two row ids are reused as the male (gender 1) and female (gender 2)
                // choices; each choice updates the label and closes the popup.
                popupWindow = new SexPopupWindow(InputUserInfoActivity.this,  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        switch (v.getId()){
                            case R.id.rl_user_shield:
                                gender = 1;
                                tv_userinfo_sex.setText(R.string.male);

                                popupWindow.dismiss();
                                break;
                            case R.id.rl_user_report:
                                tv_userinfo_sex.setText(R.string.female);
                                gender = 2;
                                popupWindow.dismiss();
                                break;
                        }
                    }
                });
                //显示窗口
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                // Dims the window to 0.7 while the popup is open. The dismiss listener restores
                // 1.0 whether the popup closes from a row tap or from any other dismissal.
                WindowManager.LayoutParams lp=getWindow().getAttributes();
                lp.alpha=0.7f;
                getWindow().setAttributes(lp);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp=getWindow().getAttributes();
                        lp.alpha=1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.bt_userinfo_enter_hola:

                // Checks run in order and the first failure shows its toast: nickname, then
                // non-empty password, then length of at least 6 after trimming ("12345" is
                // rejected, "123456" passes), then an avatar.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.show(getApplication(), "请输入昵称");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getApplication(), "请输入密码");
                } else if (password.length() < 6) {
                    ToastUtil.show(getApplication(), "密码不得少于六位");
                } else if (avatar == null) {
                    ToastUtil.show(getApplication(), "请选择头像");
                } else {
                    // One dialog covers both requests; each end path (either onError, either
                    // non-zero error_code, or the connect callback) dismisses it.
                    LoadDialog.show(mContext,getString(R.string.logining));
                    OkHttpUtils
                            .postString()
                            .url("https://backend.example/v1/upload_avatar/")
                            .content(new Gson().toJson(new ReleaseAvatar(avatar)))
                            .mediaType(MediaType.parse("application/json"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    LoadDialog.dismiss(mContext);
                                    Log.i(TAG, "Exception" + e.getMessage());
                                    ToastUtil.show(getApplication(), "登录失败,请稍后再试");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                    // Only an upload that reports error_code 0 leads to signup,
                                    // because avatar_url comes from this response.
                                    if (Integer.parseInt(error_code) == 0) {
                                        avatar_url = JsonUtil.getFieldValue(response, "avatar_url");
                                        // Signup is nested inside the upload response, so it
                                        // always follows a successful upload and never runs on its
                                        // own.
                                        OkHttpUtils.postString().url("https://backend.example/v1/signup/")
                                                .content(new Gson().toJson(new LoginSetUserInfo(mobile, password, v_code, nickname, gender, avatar_url)))
                                                .mediaType(MediaType.parse("application/json"))
                                                .build().execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                LoadDialog.dismiss(mContext);
                                                Log.i(TAG, "Exception" + e.getMessage());
                                                ToastUtil.show(getApplication(), "登录失败,请稍后再试");
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                String token = JsonUtil.getFieldValue(response, "token");
                                                if (Integer.parseInt(error_code) == 0) {
                                                    LoginUserInfo loginUserInfo = JsonUtil.parseJsonToBean(response, LoginUserInfo.class);
                                                    LoginUserInfo.UserBean user = loginUserInfo.user;
                                                    // These saves come before rongConnect because its
                                                    // user id and token arguments are read back from
                                                    // ShareUtil. The token is stored with the "JWT "
                                                    // prefix.
                                                    ShareUtil.saveStringData(getApplication(), "TOKEN", "JWT " + token);
                                                    ShareUtil.saveIntData(getApplication(),"USER_ID",user.id);
                                                    ShareUtil.saveStringData(getApplication(),"BALANCE",user.balance+"");
                                                    // The dialog stays open until the connect callback,
                                                    // which then opens MainActivity without finishing
                                                    // this activity.
                                                    RongUtils.rongConnect(getApplication(),
                                                            String.valueOf(ShareUtil.getIntData(getApplication(), "USER_ID", 0))//userID
                                                            , ShareUtil.getStringData(getApplication(), "TOKEN", "")
                                                            , new RongUtils.Callback() {
                                                                @Override
                                                                public void oncallback() {
                                                                    LoadDialog.dismiss(mContext);
                                                                    intent = new Intent(InputUserInfoActivity.this, MainActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                } else {
                                                    LoadDialog.dismiss(mContext);
                                                    ToastUtil.show(getApplication(), "登录失败,请稍后再试");
                                                }
                                                // Runs for both outcomes, so every signup response
                                                // is logged.
                                                Log.i(TAG, response);
                                            }
                                        });
                                    } else {
                                        // A failed upload ends the flow here; no signup request is
                                        // sent.
                                        LoadDialog.dismiss(mContext);
                                        ToastUtil.show(getApplication(), "登录失败,请稍后再试");
                                    }
                                }
                            });

                }
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen under TAG to MobclickAgent, matched by onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause( this);
    }

}
