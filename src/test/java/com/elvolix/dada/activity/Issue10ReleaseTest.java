/*
 * Robolectric tests that drive the question-release flow from the home tab's post button through
 * ReleaseActivity and its place, reward and payment screens, then check what the backend stored by
 * reading the feed as a second user. openRelease signs the asker up, sets their backend balance
 * and then launches MainActivity, so every later screen sees that balance. setReward and
 * feedOfOther are shared steps used by several tests. The main field is kept so a test can search
 * the home screen for the new post after the release screen has finished.
 */
package com.elvolix.dada.activity;

import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvolix.dada.DadaApplication;
import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Issue10ReleaseTest extends JobTestSupport {

    /**
     * Phone number used both to sign up and log in, and to look up the asker's backend id for
     * balance checks.
     */
    private static final String ASKER = "13800000001";
    /**
     * Set by openRelease; tests search its decor view to see that a posted question reached the
     * home list.
     */
    private MainActivity main;

    /** Logged in as a new asker with that balance, home tab, post button: the release screen. */
    private ReleaseActivity openRelease(double balance) throws Exception {
        loggedInAs(ASKER, signUp(ASKER, "asker"));
        backend.setBalance(idOf(ASKER), balance);
        main = launch(MainActivity.class);
        click(main, R.id.ib_home_post);
        return next(main, ReleaseActivity.class);
    }

    /** Opens the reward screen from the release screen, fills it in and confirms. */
    private RewardActivity setReward(ReleaseActivity release, String money, String count) {
        click(release, R.id.iv_release_set_money);
        RewardActivity reward = next(release, RewardActivity.class);
        type(reward, R.id.et_money, money);
        type(reward, R.id.et_count_pl, count);
        click(reward, R.id.iv_reward_confirm);
        return reward;
    }

    /** The posts another user sees in the feed. */
    private JsonArray feedOfOther() throws Exception {
        String other = signUp("13800000009", "other");
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("lat", LAT);
        body.put("lng", LNG);
        return call("posts/", body, other).getAsJsonArray("posts");
    }

    @Test
    public void postQuestionWithPhoto() throws Exception {
        // The colour 0xff336699 has channels 0x33, 0x66 and 0x99, which are checked on the
        // uploaded photo further down.
        picture("cat.png", 0xff336699);
        ReleaseActivity release = openRelease(0);

        // With an empty question the release button only toasts and keeps the screen open.
        click(release, R.id.rl_release);
        assertEquals("请输入问题", toast());
        assertFalse(release.isFinishing());

        type(release, R.id.et_question, "哪里有咖啡?");
        click(release, R.id.iv_release_take_photo);
        pickPhoto(release, "cat.png");
        assertEquals(View.VISIBLE, release.findViewById(R.id.iv_release_photo).getVisibility());

        // Clicked directly rather than through the helper, so the in-flight state can be checked
        // before settle(): the button is disabled and the progress popup is showing.
        release.findViewById(R.id.rl_release).performClick();
        assertFalse(release.findViewById(R.id.rl_release).isClickable());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        settle();

        assertTrue(release.isFinishing());
        JsonArray feed = feedOfOther();
        assertEquals(1, feed.size());
        JsonObject post = feed.get(0).getAsJsonObject();
        assertEquals("哪里有咖啡?", post.get("title").getAsString());
        assertEquals(1, post.getAsJsonArray("images_url").size());
        // Fetches the stored photo from the URL the backend returned, which proves the upload
        // reached the server and can be read back.
        BufferedImage photo = ImageIO.read(new URL(post.getAsJsonArray("images_url").get(0).getAsString()));
        assertEquals(60, photo.getWidth());
        int rgb = photo.getRGB(30, 30); // the picked colour, through JPEG
        // Each channel is extracted by shifting, e.g. rgb >> 16 & 0xff is red, and allowed a delta
        // of 3 for JPEG rounding, so 0x33 passes anywhere from 0x30 to 0x36.
        assertEquals(0x33, rgb >> 16 & 0xff, 3);
        assertEquals(0x66, rgb >> 8 & 0xff, 3);
        assertEquals(0x99, rgb & 0xff, 3);
        // The question also appears on MainActivity's screen, so the home list reloads after a
        // release.
        assertNotNull(findText(main.getWindow().getDecorView(), "哪里有咖啡?"));
    }

    @Test
    public void sendingAgainAfterANetworkErrorPostsThePhotoOnce() throws Exception {
        picture("cat.png", 0xff336699);
        ReleaseActivity release = openRelease(0);
        type(release, R.id.et_question, "哪里有咖啡?");
        click(release, R.id.iv_release_take_photo);
        pickPhoto(release, "cat.png");

        // A failed send must re-enable the button, close the popup and keep the screen open so the
        // user can retry.
        System.setProperty(DadaApplication.BACKEND_PROPERTY, "http://127.0.0.1:1"); // no server there
        click(release, R.id.rl_release);
        assertTrue(release.findViewById(R.id.rl_release).isClickable());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertFalse(release.isFinishing());

        // Restoring the backend URL and sending again must give one image, not one per attempt.
        System.setProperty(DadaApplication.BACKEND_PROPERTY, backend.url());
        click(release, R.id.rl_release);
        assertTrue(release.isFinishing());
        assertEquals(1, feedOfOther().get(0).getAsJsonObject().getAsJsonArray("images_url").size());
    }

    @Test
    public void choosePlaceAndPostWithoutPhoto() throws Exception {
        ReleaseActivity release = openRelease(0);
        // Backing out of NearActivity with no choice must leave the location label as it was.
        String noPlace = text(release, R.id.tv_location);
        click(release, R.id.rl_choice_location);
        NearActivity near = next(release, NearActivity.class);
        click(near, R.id.bt_edit_back);
        returnResult(release, near);
        assertEquals(noPlace, text(release, R.id.tv_location));

        click(release, R.id.rl_choice_location);
        near = next(release, NearActivity.class);
        RecyclerView list = ((FamiliarRefreshRecyclerView) near.findViewById(R.id.rv_near)).getFamiliarRecyclerView();
        type(near, R.id.edit_near, "咖啡");
        // The row is the parent of the title text, and it also holds the place's address.
        View place = (View) findText(list, "咖啡馆(前门店)").getParent();
        assertNotNull(findText(place, "北京市东城区前门大街12号"));
        click(place);
        returnResult(release, near);
        // The label adds a leading "#", while the post stores the bare name together with that
        // place's coordinates.
        assertEquals("#咖啡馆(前门店)", text(release, R.id.tv_location));

        type(release, R.id.et_question, "附近有自习室吗");
        click(release, R.id.rl_release);
        assertTrue(release.isFinishing());
        JsonObject post = feedOfOther().get(0).getAsJsonObject();
        assertEquals("附近有自习室吗", post.get("title").getAsString());
        assertEquals("咖啡馆(前门店)", post.get("location").getAsString());
        assertEquals(39.8980, post.get("lat").getAsDouble(), 1e-9);
        assertEquals(116.3982, post.get("lng").getAsDouble(), 1e-9);
        // A post without a photo has an empty images_url array, not a missing one.
        assertEquals(0, post.getAsJsonArray("images_url").size());
    }

    @Test
    public void placesWithoutALocationFixStopLoadingAndSaySo() throws Exception {
        // With no GPS fix the place screen must toast a failure and stop its refresh spinner
        // rather than spin forever.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ReleaseActivity release = openRelease(0);
        click(release, R.id.rl_choice_location);
        NearActivity near = next(release, NearActivity.class);
        assertEquals("定位失败", toast());
        assertFalse(((FamiliarRefreshRecyclerView) near.findViewById(R.id.rv_near)).isRefreshing());
    }

    @Test
    public void setRewardAndPayFromBalance() throws Exception {
        // A reward of 2.5 for 4 people costs 2.5 × 4 = 10.0, so a balance of 20 leaves 10.0 after
        // paying from balance.
        ReleaseActivity release = openRelease(20);
        RewardActivity reward = setReward(release, "2.5", "4");
        returnResult(release, reward);
        assertEquals("2.5元*4人", text(release, R.id.tv_release_money));

        type(release, R.id.et_question, "谁能帮我取个快递");
        click(release, R.id.rl_release);
        // The payment sheet is the latest popup; its rows show the total to pay and the remaining
        // balance.
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("10.0", ((TextView) sheet.findViewById(R.id.tv_release_count)).getText().toString());
        assertEquals("(剩余 ￥20.0)", ((TextView) sheet.findViewById(R.id.tv_release_balance)).getText().toString());
        click(sheet.findViewById(R.id.rl_release_balance));

        assertTrue(release.isFinishing());
        assertEquals(10.0, backend.balanceOf(idOf(ASKER)), 1e-9);
        JsonObject post = feedOfOther().get(0).getAsJsonObject();
        assertEquals("谁能帮我取个快递", post.get("title").getAsString());
        assertEquals(1, post.get("is_reward").getAsInt());
        assertEquals(2.5, post.get("reward_price").getAsDouble(), 1e-9);
        assertEquals(4, post.get("reward_count").getAsInt());
        assertNotNull(findText(main.getWindow().getDecorView(), "谁能帮我取个快递"));
    }

    @Test
    public void rewardNeedsMoneyAndCount() throws Exception {
        ReleaseActivity release = openRelease(0);
        RewardActivity reward = setReward(release, "", "");
        assertEquals(app.getString(R.string.please_input_money), toast());
        type(reward, R.id.et_money, "3");
        click(reward, R.id.iv_reward_confirm);
        assertEquals(app.getString(R.string.please_set_ren_count), toast());
        type(reward, R.id.et_count_pl, "0");
        click(reward, R.id.iv_reward_confirm);
        assertEquals(app.getString(R.string.please_set_ren_count), toast());
        type(reward, R.id.et_money, "0");
        type(reward, R.id.et_count_pl, "2");
        click(reward, R.id.iv_reward_confirm);
        assertEquals(app.getString(R.string.please_input_money), toast());
        assertFalse(reward.isFinishing());
        type(reward, R.id.et_money, ".");
        click(reward, R.id.iv_reward_confirm);
        assertEquals(app.getString(R.string.please_input_money), toast());
        click(reward, R.id.bt_edit_back);
        assertTrue(reward.isFinishing());
    }

    @Test
    public void aReleaseTheServerRefusesFreesTheButton() throws Exception {
        picture("cat.png", 0xff336699);
        ReleaseActivity release = openRelease(20);
        returnResult(release, setReward(release, "0.001", "1")); // less than a cent
        type(release, R.id.et_question, "谁能帮我取个快递");
        click(release, R.id.rl_release);
        assertEquals("发布失败", toast());
        assertTrue(release.findViewById(R.id.rl_release).isClickable());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        click(release, R.id.iv_release_take_photo);
        pickPhoto(release, "cat.png");
        // Clears the first attempt's toasts, so the next check cannot pass on the old failure
        // message.
        ShadowToast.reset();
        click(release, R.id.rl_release);
        assertEquals("发布失败", toast());
        assertTrue(release.findViewById(R.id.rl_release).isClickable());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void tooLittleBalanceAndPaymentChannelsLeaveThePostUnpaid() throws Exception {
        // A balance of 5 is less than 3 × 2 = 6, so the balance row is labelled as not enough and
        // cannot be clicked.
        ReleaseActivity release = openRelease(5);
        returnResult(release, setReward(release, "3", "2"));
        type(release, R.id.et_question, "求推荐一家理发店");
        click(release, R.id.rl_release);
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(app.getString(R.string.balance_not_enough),
                ((TextView) sheet.findViewById(R.id.tv_balance)).getText().toString());
        assertFalse(sheet.findViewById(R.id.rl_release_balance).isClickable());

        // Each external channel opens PaymentActivity; returning from it with no payment gives a
        // failure toast and leaves the release screen open.
        for (int row : new int[]{R.id.rl_release_zhifubao, R.id.rl_release_wechat}) {
            click(sheet.findViewById(row));
            returnResult(release, next(release, PaymentActivity.class));
            assertEquals("支付失败", toast());
        }
        assertFalse(release.isFinishing());
        // Nothing is charged: the backend reports the post unpaid, the balance stays 5.0 and the
        // other user's feed is empty.
        assertFalse(backend.isPaid(1));
        assertEquals(5.0, backend.balanceOf(idOf(ASKER)), 1e-9);
        assertEquals(0, feedOfOther().size());
    }
}
