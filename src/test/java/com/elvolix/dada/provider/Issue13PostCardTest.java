/*
 * Checks the post cards that answers put into private chats: what each card shows, where its
 * question text and avatar lead, and how its reward label follows the state of the reward.
 * sendCard delivers a card for a post from the answerer to the other user. chatAs signs a user in
 * and opens the first conversation of the IM tab. One test confirms an adoption through the dialog
 * and checks both balances and labels; another ends the rewards on the backend and checks the
 * label a late answerer sees.
 */
package com.elvolix.dada.provider;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.elvolix.dada.Issue13Support;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.ConversationActivity;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.activity.QuestionDetailActivity;
import com.elvolix.dada.activity.UserActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class Issue13PostCardTest extends Issue13Support {

    private static final String ALICE_ASKS = "附近哪里有修自行车的?", BOB_ASKS = "公园几点关门?";

    /** Logs in as that user and opens the chat with the other one from the IM tab. */
    private ConversationActivity chatAs(String mobile, String token) {
        MainActivity main = startAs(mobile, token);
        ListView conversations = conversations(main);
        // Always the first row, so with several conversations this opens whichever is listed
        // first; the last test expects that to be Carol's.
        conversations.performItemClick(row(conversations, 0), 0, 0);
        return openChat(main);
    }

    private static String label(View card) {
        // The card's reward state is the text of tv_custom_count.
        return ((TextView) card.findViewById(R.id.tv_custom_count)).getText().toString();
    }

    @Test
    public void cardsShowTheirPostAndEachOpensItsOwnPostAndPoster() throws Exception {
        String alice = signUp("13800000001", "Alice");
        String bob = signUp("13800000002", "Bob");
        int aliceId = idOf("13800000001"), bobId = idOf("13800000002");
        int alicePost = ask(alice, "13800000001", ALICE_ASKS, "", 0.001, 5, 2);

        // Bob answers Alice's post, and Alice answers Bob's: now both cards are in their chat.
        startAs("13800000002", bob);
        sendCard(alicePost, bob, bobId);
        int bobPost = ask(bob, "13800000002", BOB_ASKS, "", 0.001, 5, 2);
        startAs("13800000001", alice);
        sendCard(bobPost, alice, aliceId);

        ConversationActivity chat = chatAs("13800000001", alice);
        ListView messages = messages(chat);
        // Both cards sit in the one chat between Alice and Bob, oldest first.
        assertEquals(2, messages.getCount());
        View aliceCard = row(messages, 0), bobCard = row(messages, 1);
        assertNotNull(findText(aliceCard, ALICE_ASKS));
        assertNotNull(findText(aliceCard, "Alice"));
        assertNotNull(findText(aliceCard, "悬赏:5.0元"));
        assertNotNull(findText(aliceCard, "刚刚"));
        // The expected distance uses the same AMap function from the fix to LAT + 0.001, cut to
        // whole metres by the int cast.
        int metres = (int) AMapUtils.calculateLineDistance(new LatLng(LAT, LNG), new LatLng(LAT + 0.001, LNG));
        assertNotNull(findText(aliceCard, metres + "米"));
        // Seen by Alice, her own post's card offers 确认悬赏, while Bob's post, which she answered,
        // reads 未获得悬赏.
        assertEquals("确认悬赏", label(aliceCard));
        assertNotNull(findText(bobCard, BOB_ASKS));
        assertNotNull(findText(bobCard, "Bob"));
        assertEquals("未获得悬赏", label(bobCard));

        // Each card's question opens that card's post and its avatar that post's author, Alice's
        // own included.
        click(findText(aliceCard, ALICE_ASKS));
        assertEquals(alicePost, next(chat, QuestionDetailActivity.class).getIntent().getIntExtra("post_id", 0));
        click(aliceCard.findViewById(R.id.iv_custom_avatar));
        assertEquals(aliceId, next(chat, UserActivity.class).getIntent().getIntExtra("user_id", 0));
        click(findText(bobCard, BOB_ASKS));
        assertEquals(bobPost, next(chat, QuestionDetailActivity.class).getIntent().getIntExtra("post_id", 0));
        click(bobCard.findViewById(R.id.iv_custom_avatar));
        assertEquals(bobId, next(chat, UserActivity.class).getIntent().getIntExtra("user_id", 0));

        // A new card moves each card into the row view above it: Bob's card takes Alice's view.
        sendCard(ask(bob, "13800000002", "哪里能打印?", "", 0.001, 5, 2), alice, aliceId);
        // Row 1 now reuses the view that showed Alice's card; it must not keep her label or its
        // adopt dialog, so tapping opens no dialog.
        bobCard = row(messages, 1);
        assertEquals("未获得悬赏", label(bobCard));
        click(bobCard.findViewById(R.id.tv_custom_count));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cardsShowBeforeTheDeviceHasFoundItsPlace() throws Exception {
        // No last known location: the card still shows its label, with an empty distance.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        String alice = signUp("13800000001", "Alice");
        String bob = signUp("13800000002", "Bob");
        int alicePost = ask(alice, "13800000001", ALICE_ASKS, "", 0.001, 5, 2);
        startAs("13800000002", bob);
        sendCard(alicePost, bob, idOf("13800000002"));
        View card = row(messages(chatAs("13800000001", alice)), 0);
        assertEquals("确认悬赏", label(card));
        assertEquals("", ((TextView) card.findViewById(R.id.tv_custom_dis)).getText().toString());
    }

    @Test
    public void askerAdoptsTheAnswerAndTheRewardGoesToTheAnswerer() throws Exception {
        String alice = signUp("13800000001", "Alice");
        String bob = signUp("13800000002", "Bob");
        int aliceId = idOf("13800000001"), bobId = idOf("13800000002");
        int alicePost = ask(alice, "13800000001", ALICE_ASKS, "", 0.001, 5, 2);
        startAs("13800000002", bob);
        sendCard(alicePost, bob, bobId);

        ConversationActivity chat = chatAs("13800000001", alice);
        View card = row(messages(chat), 0);
        TextView label = (TextView) card.findViewById(R.id.tv_custom_count);
        assertEquals("确认悬赏", label.getText().toString());
        // Records every text the label takes, to catch the interim 已采纳问题 before the row is read
        // again as 已确认采纳.
        final List<String> labels = new ArrayList<String>();
        label.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        click(label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and pays nothing.
        click(findText(dialog.getWindow().getDecorView(), "取消"));
        assertEquals(false, dialog.isShowing());
        assertEquals(0.0, backend.balanceOf(bobId), 0.001);
        click(label);
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "是否确认悬赏？"));
        // Confirming pays Bob the 5.0 reward; the post asked with 2 rewards then has 1 left.
        click(findText(dialog.getWindow().getDecorView(), "确定"));
        assertEquals("采纳问题成功", toast());
        assertEquals(false, dialog.isShowing());
        assertEquals("已采纳问题", labels.get(0));
        assertEquals("已确认采纳", label(row(messages(chat), 0)));
        assertEquals(5.0, backend.balanceOf(bobId), 0.001);
        assertEquals(1, post(alicePost, alice, aliceId).get("reward_remaining_count").getAsInt());

        chat = chatAs("13800000002", bob);
        // The notice fills custom_note with the quoted question and 5.0, and arrives as the second
        // message in Bob's chat, after the card.
        String notice = chat.getString(R.string.custom_note, "\"" + ALICE_ASKS + "\"", "5.0");
        assertNotNull(findText(row(messages(chat), 1), notice));
        // From Bob's side the adopted card reads 已获得悬赏.
        assertEquals("已获得悬赏", label(row(messages(chat), 0)));
    }

    @Test
    public void onceTheRewardsAreGoneAnOtherAnswerShowsTheRewardEndedOnBothSides() throws Exception {
        String alice = signUp("13800000001", "Alice");
        String bob = signUp("13800000002", "Bob");
        String carol = signUp("13800000003", "Carol");
        // Asked with 1 where the other tests pass 2, so a single adoption uses up the reward.
        int alicePost = ask(alice, "13800000001", ALICE_ASKS, "", 0.001, 5, 1);
        startAs("13800000002", bob);
        sendCard(alicePost, bob, idOf("13800000002"));
        startAs("13800000003", carol);
        sendCard(alicePost, carol, idOf("13800000003"));
        // The adoption goes straight to the backend: relationship gives Bob's answer id, and the
        // adoption call with Alice's token pays it.
        int bobsAnswer = call("post/" + alicePost + "/relationship", body("n_user_id", idOf("13800000002")), alice)
                .get("postanswer_id").getAsInt();
        assertEquals(0, call("post/" + bobsAnswer + "/adoption", null, alice).get("error_code").getAsInt());

        assertEquals("悬赏已结束", label(row(messages(chatAs("13800000003", carol)), 0)));
        ConversationActivity chat = chatAs("13800000001", alice);
        // Alice's first conversation is now Carol's, and its card shows the ended reward too.
        assertEquals("Carol", text(chat, R.id.tv_conversation_title));
        assertEquals("悬赏已结束", label(row(messages(chat), 0)));
    }
}
