package com.elvolix.dada;

import android.app.Application;

import com.elvolix.dada.model.LKChatPostMessage;
import com.elvolix.dada.provider.LKChatPostMessageItemProvider;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts the parts the screens expect running: the HTTP client, the IM with the post card message, and push.
 */
public class DadaApplication extends Application {

    /**
     * System property with a base URL (e.g. http://127.0.0.1:8080). When it is set, every request for a host
     * ending in ".example" goes there instead, path and query kept. Read per request.
     */
    public static final String BACKEND_PROPERTY = "dada.backend";

    @Override
    public void onCreate() {
        super.onCreate();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String backend = System.getProperty(BACKEND_PROPERTY);
                        if (backend != null && backend.length() != 0 && request.url().host().endsWith(".example")) {
                            HttpUrl base = HttpUrl.get(backend);
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        OkHttpUtils.initClient(okHttpClient);

        RongIM.init(this);
        RongIM.registerMessageType(LKChatPostMessage.class);
        RongIM.registerMessageTemplate(new LKChatPostMessageItemProvider());

        JPushInterface.init(this);
    }
}
