package com.elvolix.dada;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvolix.dada.backend.BackendServer;
import com.elvolix.dada.fragment.QuestionListFragment;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.muzhi.camerasdk.PhotoPickActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test is a fresh install of the app on a device at a known place, against its own backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {

    protected static final double LAT = 39.9087, LNG = 116.3975;

    protected BackendServer backend;
    protected Application app;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void startBackend() {
        backend = new BackendServer();
        backend.start(0);
        System.setProperty(DadaApplication.BACKEND_PROPERTY, backend.url());
        app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void stopBackend() throws Exception {
        settle();
        System.clearProperty(DadaApplication.BACKEND_PROPERTY);
        backend.stop();
        // The next test is a new process: the app's static singletons start over.
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(QuestionListFragment.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    protected void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                quiet++;
            } else {
                quiet = 0;
            }
            if (System.currentTimeMillis() > end) {
                fail("requests still running");
            }
            sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Opens the screen that the activity started last, as the system would, and checks its class. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Delivers the result that a screen opened from {@code from} set when it finished. */
    protected void returnResult(Activity from, Activity opened) {
        assertEquals(true, opened.isFinishing());
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(),
                shadowOf(opened).getResultIntent());
        settle();
    }

    protected void click(View view) {
        assertEquals("not shown: " + view, true, view.isShown());
        view.performClick();
        settle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown view under root whose text is exactly the given one. */
    protected static View findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In the photo picker that {@code from} opened, taps the row of that file; the result goes back to from. */
    protected void pickPhoto(Activity from, String name) {
        PhotoPickActivity picker = next(from, PhotoPickActivity.class);
        View row = findText(picker.getWindow().getDecorView(), name);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        returnResult(from, picker);
    }

    /** Taps the button with that text in the dialog shown last. */
    protected void dialogButton(String text) {
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** A picture in the device's Pictures folder, for the photo picker. */
    protected static File picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A backend call made outside the app, e.g. by another user's phone. */
    protected JsonObject call(String path, Object body, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(backend.url() + "/v1/" + path);
        if (token != null) {
            request.header("Authorization", "JWT " + token);
        }
        if (body != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body)));
        }
        Response response = http.newCall(request.build()).execute();
        try {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        } finally {
            response.close();
        }
    }

    /** Another user, signed up through the backend; returns their token (the user id is in {@link #idOf}). */
    protected String signUp(String mobile, String nickname) throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("mobile", mobile);
        call("send_v_code/", body, null);
        body.put("v_code", backend.lastCode(mobile));
        body.put("password", "secret1");
        body.put("nickname", nickname);
        body.put("gender", 2);
        body.put("avatar", backend.url() + "/files/none.jpg");
        JsonObject answer = call("signup/", body, null);
        assertEquals(answer.toString(), 0, answer.get("error_code").getAsInt());
        return answer.get("token").getAsString();
    }

    /** A question posted at the device's place by another phone of that user; returns its id. */
    protected int ask(String token, String mobile, String title) throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("title", title);
        body.put("lat", LAT);
        body.put("lng", LNG);
        return call("post/" + idOf(mobile) + "/release", body, token).get("id").getAsInt();
    }

    protected int idOf(String mobile) {
        return backend.userIdByMobile(mobile);
    }

    /** What a login leaves on the device. */
    protected void loggedInAs(String mobile, String token) {
        ShareUtil.saveStringData(app, "TOKEN", "JWT " + token);
        ShareUtil.saveIntData(app, "USER_ID", idOf(mobile));
    }
}
