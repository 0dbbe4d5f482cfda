package com.elvolix.dada;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.fragment.HomeListFragment;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: posts seeded by other users, and the home feed of a launched MainActivity. */
public abstract class Issue9Support extends JobTestSupport {

    /** A post by the token's user at LAT + dLat; a reward above 0, for that many answers, is paid from the asker's balance. */
    protected int ask(String token, String mobile, String title, String place, double dLat, double reward, int rewards,
                      String... photos) throws Exception {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("title", title);
        body.put("location", place);
        body.put("lat", LAT + dLat);
        body.put("lng", LNG);
        body.put("pictures", Arrays.asList(photos));
        body.put("is_reward", reward > 0 ? 1 : 0);
        body.put("reward_price", reward);
        body.put("reward_count", rewards);
        JsonObject answer = call("post/" + idOf(mobile) + "/release", body, token);
        int id = answer.get("id").getAsInt();
        if (reward > 0) {
            backend.setBalance(idOf(mobile), 100);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("post_id", id);
            order.put("channel", "");
            assertEquals(0, call("create_order", order, token).get("error_code").getAsInt());
        }
        return id;
    }

    /** An uploaded photo's URL. */
    protected String photo(int color) throws Exception {
        File file = picture("p" + color + ".png", color);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("images_binary", Arrays.asList(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()))));
        return call("upload_image", body, null).getAsJsonArray("images_url").get(0).getAsString();
    }

    /** The picture that the image loader delivered into an ImageView. */
    protected static Bitmap shown(ImageView image) {
        // the loader hands results over after a delay on its own thread: let the clock run
        for (int i = 0; i < 100 && !String.valueOf(image.getDrawable()).contains("PicassoDrawable"); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The page of the home tab's pager that is of that type. */
    protected static <T extends Fragment> T homePage(MainActivity main, Class<T> type) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
                if (type.isInstance(fragment)) {
                    return type.cast(fragment);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static HomeListFragment feed(MainActivity main) {
        return homePage(main, HomeListFragment.class);
    }

    protected static FamiliarRefreshRecyclerView list(MainActivity main) {
        return (FamiliarRefreshRecyclerView) feed(main).getView().findViewWithTag("rv_home_list");
    }

    /** The row at that position, scrolled into view. */
    protected View row(FamiliarRecyclerView rows, int position) {
        rows.scrollToPosition(position);
        settle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    protected View row(MainActivity main, int position) {
        return row(list(main).getFamiliarRecyclerView(), position);
    }

    /** Scrolls to the last row: the load-more row, which loads the next page. */
    protected void scrollToEnd(FamiliarRecyclerView rows) {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle();
    }

    protected static int rowCount(MainActivity main) {
        return list(main).getFamiliarRecyclerView().getAdapter().getItemCount() - 1; // the load-more row
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
