/*
 * Fetches an IM token from the backend with a GET request, using the stored backend token for
 * authorization, then connects the IM client with it. Only a successful connect saves the IM token
 * under IM_TOKEN in ShareUtil's preferences. Every way out calls the callback once: a failed
 * request, an error_code other than "0", an empty token, a rejected token, a connect error or a
 * success. This lets the caller carry on whether or not the connection was made.
 */
package com.elvolix.dada.utils;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import okhttp3.Call;

/**
 * 登录后连接融云: 向后台取 IM token, 保存为 IM_TOKEN, 再连接.
 */
public class RongUtils {

    private static final String TAG = RongUtils.class.getSimpleName();

    /**
     * The hook the caller passes in, to learn that the connect attempt has ended, however it
     * ended.
     */
    public interface Callback {
        void oncallback();
    }

    /**
     * token is the backend token, already "JWT ..."; callback runs on the main thread once it is done,
     * connected or not.
     */
    public static void rongConnect(final Context app, String userId, String token, final Callback callback) {
        OkHttpUtils.get()
                .url("https://backend.example/v1/rong/" + userId + "/gettoken")
                .addHeader("Authorization", token)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(TAG, "Exception" + e.getMessage());
                        callback.oncallback();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);
                        // getFieldValue returns "" for a missing field, so a missing token is
                        // caught by the length check below.
                        final String rcloud_token = JsonUtil.getFieldValue(response, "rcloud_token");
                        // error_code must read exactly "0". A missing field gives "" and a value
                        // written as 0.0 reads "0.0", and both are treated as failure.
                        if (!"0".equals(JsonUtil.getFieldValue(response, "error_code")) || rcloud_token == null
                                || rcloud_token.length() == 0) {
                            callback.oncallback();
                            return;
                        }
                        RongIM.connect(rcloud_token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                Log.i(TAG, "onTokenIncorrect");
                                callback.oncallback();
                            }

                            @Override
                            public void onSuccess(String s) {
                                Log.i(TAG, "onSuccess " + s);
                                // The token is stored only after the connect succeeds, so a token
                                // that was rejected or failed is never saved.
                                ShareUtil.saveStringData(app, "IM_TOKEN", rcloud_token);
                                callback.oncallback();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.i(TAG, "onError " + errorCode);
                                callback.oncallback();
                            }
                        });
                    }
                });
    }
}
