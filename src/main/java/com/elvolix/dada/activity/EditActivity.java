/*
 * Shows and edits the signed-in user's profile. On creation it fetches the user record and fills
 * the nickname, username, avatar and gender views. Each later change is sent as its own JSON POST
 * to the user's update endpoint, with the user id and the stored TOKEN (as the Authorization
 * header) read through ShareUtil. The nickname is sent from the keyboard's Done action and the
 * gender from a SexPopupWindow choice. The avatar goes in two steps: the picked photo is shrunk,
 * Base64-encoded and uploaded, then the returned avatar_url is posted to the update endpoint.
 */
package com.elvolix.dada.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvolix.dada.R;
import com.elvolix.dada.base.BaseActivity;
import com.elvolix.dada.http.EditAvatar;
import com.elvolix.dada.http.EditGender;
import com.elvolix.dada.http.EditNickname;
import com.elvolix.dada.http.ReleaseAvatar;
import com.elvolix.dada.http.UserId;
import com.elvolix.dada.model.UserInfo;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.popwindow.SexPopupWindow;
import com.elvolix.dada.utils.ImageUtil;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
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

/**
 * 编辑用户
 */

public class EditActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * Divisor applied to both sides of a picked photo before upload: a 4000x3000 image becomes
     * 800x600, which is 25 times fewer pixels to encode.
     */
    private static final int SCALE = 5;
    public static final String TAG="EditActivity";
    private SexPopupWindow popupWindow;
    private ImageButton bt_edit_back;
    private EditText et_edit_nickname;
    private TextView tv_edit_username;
    private TextView tv_edit_gender;
    private String nickname;
    /**
     * Gender code sent to the server, 1 for male and 2 for female, the same codes initData reads
     * back; it starts at 1 until the popup sets it.
     */
    private int gender=1;
    /**
     * Filled from the upload reply in getBundle and then sent in the follow-up update request; it
     * stays null until an upload reports error_code 0.
     */
    private String avatar_url;
    /**
     * Base64 text of the scaled avatar bitmap, sent as the upload request body.
     */
    public String avatar;
    /**
     * Options handed to the photo picker and replaced by the instance the picker returns; onCreate
     * sets them before any click can open the picker.
     */
    private CameraSdkParameterInfo mCameraSdkParameterInfo = new CameraSdkParameterInfo();
    ArrayList<String> list=new ArrayList<>();
    /**
     * Scaled avatar that is shown in the avatar view and encoded for upload after the full-size
     * decode is recycled.
     */
    private Bitmap newBitmap;
    private RelativeLayout rl_edit_userinfo;
    private CircleImageView iv_edit_avatar;
    private RelativeLayout rl_edit_sex;
    /**
     * Read from ShareUtil in initData and wrapped into the profile request body; it is 0 when no
     * USER_ID has been stored.
     */
    private int user_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        // Views are looked up first because initEvent attaches listeners to them and initData's
        // reply writes into them.
        initView();
        initEvent();
        // The picker returns one image at a time, offers the camera, crops the result and skips
        // filters.
        mCameraSdkParameterInfo.setSingle_mode(true);
        mCameraSdkParameterInfo.setShow_camera(true);
        mCameraSdkParameterInfo.setCroper_image(true);
        mCameraSdkParameterInfo.setFilter_image(false);
        /**
         * 设置用户资料
         */

        initData();


    }

    /**
     * Requests the stored user's profile and, on a reply with error_code 0, parses it into
     * UserInfo and fills the nickname, username, avatar and gender views from its user object.
     */
    private void initData() {
        user_id = ShareUtil.getIntData(getApplication(), "USER_ID", 0);
        OkHttpUtils.postString()
                .tag(this)
                .url("https://app.example/v1/user/" + ShareUtil.getIntData(this.getApplication(), "USER_ID", 0))
                .content(new Gson().toJson(new UserId(user_id)))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged, so the views keep whatever the layout
                        // gave them.
                        Log.i(TAG, e.getMessage());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG,response);
                        Log.i(TAG,"https://app.example/v1/user/"+ShareUtil.getIntData(getApplication(), "USER_ID",0));
                        // error_code arrives as text and is parsed to an int; only 0 fills the
                        // views, and any other code leaves them untouched.
                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code)==0){
                            UserInfo userInFo = JsonUtil.parseJsonToBean(response,UserInfo.class);
                            et_edit_nickname.setText(userInFo.user.nickname);
                            tv_edit_username.setText(userInFo.user.username);
                            // Glide loads the avatar URL as a center-cropped bitmap and shows
                            // R.drawable.head if the load fails; the application context ties the
                            // load to the application rather than to this activity.
                            Glide.with(EditActivity.this.getApplication()).load(userInFo.user.avatar).asBitmap().centerCrop().error(R.drawable.head).into(iv_edit_avatar);
                            // Codes 1 and 2 map to the male and female labels; any other code
                            // leaves the gender text as it was.
                            if (userInFo.user.gender==1){
                                tv_edit_gender.setText("男");
                            }else if (userInFo.user.gender==2){
                                tv_edit_gender.setText("女");
                            }
                        }



                    }
                });
    }

    /**
     * Sends taps on the back button, avatar row and gender row to onClick, and submits the
     * nickname from the keyboard's Done action.
     */
    private void initEvent() {
        bt_edit_back.setOnClickListener(this);
        rl_edit_userinfo.setOnClickListener(this);
        rl_edit_sex.setOnClickListener(this);
        et_edit_nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_DONE is handled; returning false for other actions leaves them
                // to the system's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The trimmed text is stored in the nickname field, so an entry of only spaces
                    // counts as empty and gets the prompt toast instead of a request.
                    nickname = et_edit_nickname.getText().toString().trim();
                    if (TextUtils.isEmpty(nickname)) {
                        ToastUtil.show(getApplication(), "请输入昵称");
                    }else{

                        // The keyboard closes only after a non-empty nickname is accepted; then
                        // the nickname alone is posted to the update endpoint.
                        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        OkHttpUtils.postString()
                                .url("https://app.example/v1/user/"+ShareUtil.getIntData(getApplication(), "USER_ID", 0)+"/update")
                                .content(new Gson().toJson(new EditNickname(nickname)))
                                .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                .mediaType(MediaType.parse("application/json"))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Log.i(TAG, "Exception" + e.getMessage());
                                        Log.i(TAG, new Gson().toJson(new EditNickname(nickname)));

                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                                        // The success toast appears only for error_code 0; any
                                        // other reply is just logged.
                                        if (Integer.parseInt(error_code)==0){
                                            ToastUtil.show(getApplication(),"修改成功");
                                        }
                                        Log.i(TAG, new Gson().toJson(new EditAvatar(avatar_url)));
                                        Log.i(TAG,response);
                                    }
                                });

                    }
                    // Done is reported as handled even when the nickname was empty, which keeps
                    // the system from closing the keyboard so the user can type again.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void initView() {
        bt_edit_back = (ImageButton) findViewById(R.id.bt_edit_back);
        tv_edit_gender = (TextView) findViewById(R.id.tv_edit_gender);
        et_edit_nickname = (EditText) findViewById(R.id.et_edit_nickname);
        // Places the cursor after any text the layout already puts in the field.
        et_edit_nickname.setSelection(et_edit_nickname.getText().length());
        tv_edit_username = (TextView) findViewById(R.id.tv_edit_username);
        iv_edit_avatar = (CircleImageView) findViewById(R.id.iv_edit_avatar);
        rl_edit_userinfo = (RelativeLayout) findViewById(R.id.rl_edit_userinfo);
        rl_edit_sex = (RelativeLayout) findViewById(R.id.rl_edit_sex);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200, the code openCameraSDKPhotoPick starts the picker with, is
        // processed; a null result Intent is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (data != null) {
                    getBundle(data.getExtras());

                }
                break;

        }

    }

    /**
     * Reads the picker's returned options, takes the first chosen path, scales and shows the
     * image, then uploads it as Base64. Only when the upload reply has error_code 0 is its
     * avatar_url saved to the user record by a second request, so the two requests run strictly
     * one after the other.
     */
    private void getBundle(Bundle bundle) {


        if (bundle != null) {
            // The returned options replace the field, so the next picker launch starts from what
            // the picker sent back.
            mCameraSdkParameterInfo = (CameraSdkParameterInfo) bundle
                    .getSerializable("extra_camerasdk_parameter");
            ArrayList<String> list = mCameraSdkParameterInfo.getImage_list();
            if (list != null) {
                Log.i(TAG, "" + list.get(0));
                // Only the first path is decoded, which matches the single-image mode set in
                // onCreate.
                Bitmap bitmap = BitmapFactory.decodeFile(list.get(0));
                newBitmap = ImageUtil.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                // The full-size decode is recycled right after scaling; from here on only
                // newBitmap is shown and encoded.
                bitmap.recycle();
                iv_edit_avatar.setImageBitmap(newBitmap);
//                base64
                avatar = ImageUtil.encodeTobase64(newBitmap);
                OkHttpUtils.postString().url("https://app.example/v1/upload_avatar/")
                        .content(new Gson().toJson(
                                new ReleaseAvatar(avatar))
                        )
                        .mediaType(MediaType.parse("application/json"))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.i(TAG, e.getMessage());
                            }
                            @Override
                            public void onResponse(String response, int id) {
                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                if (Integer.parseInt(error_code)==0){
                                    // The server's stored address for the new image, required by
                                    // the update request below.
                                    avatar_url = JsonUtil.getFieldValue(response, "avatar_url");


                                    // Second step, run only inside the upload's success branch: it
                                    // saves the new avatar_url to the user record, so a failed
                                    // upload never changes the profile.
                                    OkHttpUtils.postString()
                                            .url("https://app.example/v1/user/"+ShareUtil.getIntData(getApplication(), "USER_ID", 0)+"/update")
                                            .content(new Gson().toJson(new EditAvatar(avatar_url)))
                                            .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                            .mediaType(MediaType.parse("application/json"))
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {
                                                    Log.i(TAG, "Exception" + e.getMessage());
                                                    Log.i(TAG, new Gson().toJson(new EditAvatar(avatar_url)));
                                                    Log.i(TAG, "https://app.example/v1/user/"+ShareUtil.getIntData(getApplication(), "USER_ID", 0)+"/update");

                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                    // The success toast is shown only for error_code 0;
                                                    // other replies are logged along with the request
                                                    // body and address.
                                                    if (Integer.parseInt(error_code)==0){
                                                        ToastUtil.show(getApplication(),"修改头像成功");
                                                    }
                                                    Log.i(TAG, new Gson().toJson(new EditAvatar(avatar_url)));
                                                    Log.i(TAG, "https://app.example/v1/user/"+ShareUtil.getIntData(getApplication(), "USER_ID", 0)+"/update");
                                                    Log.i(TAG,response);
                                                }
                                            });

                                }
                            }
                        });

            }
        }
    }

    /**
     * 打开相册
     */
    public void openCameraSDKPhotoPick(Activity activity, ArrayList<String> list) {
        // Starts the picker by class name, passing the current options under the same key
        // getBundle reads back and using request code 200 so onActivityResult routes the result to
        // getBundle.
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(), "com.muzhi.camerasdk.PhotoPickActivity");
        Bundle b = new Bundle();
        b.putSerializable("extra_camerasdk_parameter", mCameraSdkParameterInfo);
        intent.putExtras(b);
        startActivityForResult(intent, 200);
    }

    /**
     * The avatar row opens the picker, the gender row opens SexPopupWindow over a dimmed window,
     * and the back button finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_edit_userinfo:
                openCameraSDKPhotoPick(EditActivity.this,list);
                break;
            case R.id.rl_edit_sex:
                // The popup's listener maps its two option rows to gender codes 1 and 2 and
                // dismisses the popup. The update request after the switch is sent for each click
                // the popup forwards and carries whatever gender currently holds.
                popupWindow = new SexPopupWindow(EditActivity.this, new View.OnClickListener() {//点击事件下
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.rl_user_shield:
                                gender=1;
                                tv_edit_gender.setText(R.string.male);
                                popupWindow.dismiss();

                                break;
                            case R.id.rl_user_report:
                                tv_edit_gender.setText(R.string.female);
                                gender=2;
                                popupWindow.dismiss();
                                break;
                        }

                                // Sends only the gender; error_code 0 and 1 get their own toasts,
                                // and any other code is just logged.
                                OkHttpUtils.postString()
                                        .url("https://app.example/v1/user/"+ShareUtil.getIntData(getApplication(), "USER_ID", 0)+"/update")
                                        .content(new Gson().toJson(new EditGender(gender)))
                                        .addHeader("Authorization", ShareUtil.getStringData(getApplication(), "TOKEN", ""))
                                        .mediaType(MediaType.parse("application/json"))
                                        .build()
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                Log.i(TAG, "Exception" + e.getMessage());
                                                Log.i(TAG, new Gson().toJson(new EditNickname(nickname)));
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                                if (Integer.parseInt(error_code)==0){
                                                    ToastUtil.show(getApplication(),"修改成功");
                                                }else if (Integer.parseInt(error_code)==1){
                                                    ToastUtil.show(getApplication(),"修改资料失败");
                                                }
                                                Log.i(TAG, new Gson().toJson(new EditAvatar(avatar_url)));
                                                Log.i(TAG,response);
                                            }
                                        });


                    }
                });
                //显示窗口
                popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                // 获取提示窗口的当前窗口属性
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // 设置透明度为0.7
                lp.alpha = 0.7f;
                // The window is dimmed to 0.7 while the popup shows; the dismiss listener below
                // restores 1, so any way of closing the popup undoes the dim.
                getWindow().setAttributes(lp);

                // 当popupwindow消失时，恢复其为原来的颜色
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // 获取提示窗口的当前窗口属性
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        // 设置透明度为1
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.bt_edit_back:
                // Leaves the screen without sending anything; each edit was already sent when it
                // was made.
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts and ends under the same name in onResume and onPause, so the two
        // strings must match for MobclickAgent to pair them.
        MobclickAgent.onPageStart( "EditActivity" ); //统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "EditActivity"); //统计页面
        MobclickAgent.onPause(this);
    }
}
