/*
 * Drives the answer button on the home feed's first row. A visitor is sent to LoginActivity, and
 * the asker is sent to the post's QuestionDetailActivity. Any other user gets a popup that refuses
 * empty text, records the reply on the backend and sends the asker chat messages. When the backend
 * refuses the send, a toast says so and the popup's send button stays clickable.
 */
package com.elvolix.dada.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elvolix.dada.Issue9Support;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.LoginActivity;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.activity.QuestionDetailActivity;
import com.elvolix.dada.model.LKChatPostMessage;
import com.elvolix.dada.utils.ShareUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.rong.imlib.IMServer;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Issue9AnswerTest extends Issue9Support {

    private static final String LIN = "13800000001", WANG = "13800000002";

    /** Opens the answer popup of the feed's first row. */
    private PopupWindow answerPopup(MainActivity main) {
        click(row(main, 0).findViewById(R.id.rl_home_list_ans_que));
        // Takes the latest popup the application has shown, so it must run right after the click
        // that opens it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(true, popup.isShowing());
        return popup;
    }

    private void answer(MainActivity main, String text) {
        PopupWindow popup = answerPopup(main);
        ((EditText) popup.getContentView().findViewById(R.id.et_pop_ans_que)).setText(text);
        click(popup.getContentView().findViewById(R.id.pop_plane));
        // A successful send is expected to close the popup.
        assertEquals(false, popup.isShowing());
    }

    @Test
    public void answerSendsThePostCardAndTheTextToTheAsker() throws Exception {
        int post = ask(signUp(LIN, "小林"), LIN, "哪里有修车的", "西单", 0.01, 0, 0);
        loggedInAs(WANG, signUp(WANG, "小王"));
        MainActivity main = launch(MainActivity.class);
        assertEquals("回答问题", text(row(main, 0), R.id.tv_home_list_answer_question));

        PopupWindow popup = answerPopup(main);
        // The popup shows the question and its location joined by #.
        assertEquals("哪里有修车的#西单", text(popup.getContentView(), R.id.tv_pop_content));
        click(popup.getContentView().findViewById(R.id.pop_plane));
        assertEquals("请输入您的答案", toast());
        // Dismissed by hand so the next answer opens a fresh popup.
        popup.dismiss();

        answer(main, "西单北大街有一家");
        // Read without a token; WANG's reply must be the first attendee.
        JsonObject answers = call("post/" + post + "/answers", new JsonObject(), null);
        assertEquals(idOf(WANG), answers.getAsJsonArray("attendees").get(0).getAsJsonObject().get("id").getAsInt());
        answer(main, "营业到晚上九点");

        List<IMServer.Record> chat = IMServer.messagesOf("" + idOf(LIN));
        // Three messages: the post card, sent only with the first answer, then each answer's text
        // in order.
        assertEquals(3, chat.size());
        String card = new LKChatPostMessage(chat.get(0).content).getExtra();
        // The card's extra is a JSON object whose id must be the post's id.
        assertEquals(post, new JsonParser().parse(card).getAsJsonObject().get("id").getAsInt());
        assertEquals("西单北大街有一家", new TextMessage(chat.get(1).content).getContent());
        assertEquals("营业到晚上九点", new TextMessage(chat.get(2).content).getContent());
        assertEquals("" + idOf(WANG), chat.get(2).senderId);
    }

    @Test
    public void refusedAnswerSaysSoAndCanBeSentAgain() throws Exception {
        ask(signUp(LIN, "小林"), LIN, "哪里有修车的", "西单", 0.01, 0, 0);
        loggedInAs(WANG, signUp(WANG, "小王"));
        MainActivity main = launch(MainActivity.class);
        // the server has ended the session: the reply call is refused
        ShareUtil.saveStringData(app, "TOKEN", "JWT expired");
        // The token is swapped after launch, so the feed loads normally and only the send meets
        // the refusal.
        PopupWindow popup = answerPopup(main);
        ((EditText) popup.getContentView().findViewById(R.id.et_pop_ans_que)).setText("西单北大街有一家");
        click(popup.getContentView().findViewById(R.id.pop_plane));
        assertEquals("发送失败", toast());
        // After the failure the latest dialog is closed and the send button can be pressed again.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(true, popup.getContentView().findViewById(R.id.pop_plane).isClickable());
    }

    @Test
    public void answerButtonNeedsLoginAndOpensOwnPostsDetail() throws Exception {
        String lin = signUp(LIN, "小林");
        int post = ask(lin, LIN, "哪里有修车的", "西单", 0.01, 0, 0);
        MainActivity main = launch(MainActivity.class);
        // Nobody is logged in yet, so the click leads to LoginActivity instead of a popup.
        click(row(main, 0).findViewById(R.id.rl_home_list_ans_que));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loggedInAs(LIN, lin);
        // Launched again so the new session is read; on the asker's own post the button opens the
        // detail screen instead.
        main = launch(MainActivity.class);
        View own = row(main, 0);
        assertEquals("查看详情", text(own, R.id.tv_home_list_answer_question));
        click(own.findViewById(R.id.rl_home_list_ans_que));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post, intent.getIntExtra("post_id", 0));
    }
}
