package com.elvolix.dada;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvolix.dada.activity.ConversationActivity;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.fragment.ConversationListFragment2;
import com.elvolix.dada.model.HomeFeed;
import com.elvolix.dada.model.LKChatPostMessage;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.IMServer;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Two users taking turns on one device, the IM between them, and their posts. */
@Config(qualifiers = "h800dp")
public abstract class Issue13Support extends Issue9Support {

    /** Logs in as that user (as a login leaves it, IM token still to fetch) and starts the app. */
    protected MainActivity startAs(String mobile, String token) {
        loggedInAs(mobile, token);
        ShareUtil.saveStringData(app, "IM_TOKEN", "");
        return launch(MainActivity.class);
    }

    /** A text that another phone sends through the IM cloud. */
    protected static void textFrom(int from, int to, String text) {
        IMServer.store("private", "" + from, "" + to, "RC:TxtMsg", TextMessage.obtain(text).encode(), true, null);
    }

    protected JsonObject post(int postId, String token, int viewer) throws Exception {
        return call("post/" + postId, body("n_user_id", viewer), token);
    }

    /**
     * Answers the post as the app's answer popup does, from the device connected as the answerer:
     * the reply call, then the post card to the poster.
     */
    protected void sendCard(int postId, String token, int answerer) throws Exception {
        assertEquals(0, call("post/" + postId + "/reply", body("n_user_id", answerer), token)
                .get("error_code").getAsInt());
        HomeFeed.PostsBean post = new Gson().fromJson(post(postId, token, answerer), HomeFeed.PostsBean.class);
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "" + post.user.id,
                LKChatPostMessage.obtain("", new Gson().toJson(post), ""), "有人想回答你的问题", "悬赏消息", null, null);
        settle();
    }

    protected static Map<String, Object> body(String key, Object value) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put(key, value);
        return body;
    }

    /** The IM tab's list of conversations. */
    protected ListView conversations(MainActivity main) {
        click(main, R.id.rl_main_im);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationListFragment2) {
                return (ListView) fragment.getView();
            }
        }
        throw new AssertionError("no conversation list");
    }

    /** Follows the rong://…/conversation/private?targetId=.. link that the screen opened, as the system would. */
    protected ConversationActivity openChat(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing handles " + intent.getData(), info);
        assertEquals(ConversationActivity.class.getName(), info.activityInfo.name);
        return launch(ConversationActivity.class, new Intent(intent).setClass(app, ConversationActivity.class));
    }

    /** The row view the list shows at that position (the screen is tall enough to show them all). */
    protected View row(ListView list, int position) {
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        return row;
    }

    protected static ListView messages(ConversationActivity chat) {
        return (ListView) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.fl_conversation)).getChildAt(0))
                .getChildAt(0);
    }
}
