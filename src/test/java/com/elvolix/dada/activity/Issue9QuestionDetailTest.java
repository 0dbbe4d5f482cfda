package com.elvolix.dada.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.elvolix.dada.Issue9Support;
import com.elvolix.dada.R;
import com.elvolix.dada.model.LKChatPostMessage;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Issue9QuestionDetailTest extends Issue9Support {

    private static final String LIN = "13800000001", WANG = "13800000002";

    /** The detail of the feed row at that position, opened by a tap on its text. */
    private QuestionDetailActivity open(MainActivity main, int position) {
        click(row(main, position).findViewById(R.id.tv_home_list_content));
        return next(main, QuestionDetailActivity.class);
    }

    private static FamiliarRecyclerView answers(QuestionDetailActivity detail) {
        return ((FamiliarRefreshRecyclerView) detail.findViewById(R.id.rv_detail)).getFamiliarRecyclerView();
    }

    private static int answerCount(QuestionDetailActivity detail) {
        return answers(detail).getAdapter().getItemCount() - 3; // header, footer, load-more row
    }

    /** The answer row at that position (after the header). */
    private View answerRow(QuestionDetailActivity detail, int position) {
        return row(answers(detail), position + 1);
    }

    /** The chat the answer bar opened: the conversation screen with the asker. */
    private String chatPartner(QuestionDetailActivity detail) {
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        return chat.getData().getQueryParameter("targetId");
    }

    private String reply(int post, String mobile) throws Exception {
        String token = signUp(mobile, "答" + mobile.substring(9));
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("n_user_id", idOf(mobile));
        return call("post/" + post + "/reply", body, token).get("postanswer_id").getAsString();
    }

    @Test
    public void detailShowsThePostAndPagesItsAnswers() throws Exception {
        String lin = signUp(LIN, "小林");
        int post = ask(lin, LIN, "哪里有修车的", "西单", 0.01, 5, 2, photo(Color.RED));
        for (int i = 10; i < 35; i++) {
            String answer = reply(post, "138000000" + i);
            if (i == 12) {
                call("post/" + answer + "/adoption", null, lin);
            }
        }
        loggedInAs(WANG, signUp(WANG, "小王"));
        QuestionDetailActivity detail = open(launch(MainActivity.class), 0);

        assertEquals("哪里有修车的", text(detail, R.id.tv_detail_content));
        assertEquals("悬赏:5.0元", text(detail, R.id.tv_detail_money));
        assertEquals("1.1公里", text(detail, R.id.tv_detail_dis));
        assertEquals("刚刚", text(detail, R.id.tv_detail_time));
        assertEquals("25人回答了该问题,剩余1个悬赏名额", text(detail, R.id.tv_detail_answer_count));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_detail).getVisibility());
        assertEquals(10, answerCount(detail));
        assertEquals("答34", text(answerRow(detail, 0), R.id.tv_detail_chat_nickname));

        scrollToEnd(answers(detail));
        assertEquals(20, answerCount(detail));
        scrollToEnd(answers(detail));
        assertEquals(25, answerCount(detail));
        View adopted = answerRow(detail, 22);
        assertEquals("答12", text(adopted, R.id.tv_detail_chat_nickname));
        Drawable mark = ((ImageView) adopted.findViewById(R.id.iv_detail_adapt)).getDrawable();
        assertEquals(R.drawable.detail_adapt, shadowOf(mark).getCreatedFromResId());
        mark = ((ImageView) answerRow(detail, 21).findViewById(R.id.iv_detail_adapt)).getDrawable();
        assertEquals(R.drawable.adapt, shadowOf(mark).getCreatedFromResId());

        click(adopted.findViewById(R.id.iv_detail_chat_avatar));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(idOf("13800000012"), intent.getIntExtra("user_id", 0));
    }

    @Test
    public void answerBarPutsThePostCardIntoTheChatWithTheAsker() throws Exception {
        int post = ask(signUp(LIN, "小林"), LIN, "哪里有修车的", "西单", 0.01, 0, 0);
        String wang = signUp(WANG, "小王");
        ask(wang, WANG, "我的问题", "", 0.002, 0, 0);
        loggedInAs(WANG, wang);
        MainActivity main = launch(MainActivity.class);

        QuestionDetailActivity own = open(main, 0);
        assertEquals(View.GONE, own.findViewById(R.id.rl_answer_question).getVisibility());

        QuestionDetailActivity detail = open(main, 1);
        click(detail, R.id.rl_answer_question);
        assertEquals("" + idOf(LIN), chatPartner(detail));
        List<Message> messages = RongIMClient.getInstance()
                .getMessages(Conversation.ConversationType.PRIVATE, "" + idOf(LIN));
        assertEquals(1, messages.size());
        assertEquals(true, messages.get(0).getContent() instanceof LKChatPostMessage);

        // once answered, the bar opens the chat straight away
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("n_user_id", idOf(WANG));
        call("post/" + post + "/reply", body, wang);
        detail = open(main, 1);
        click(detail, R.id.rl_answer_question);
        assertEquals("" + idOf(LIN), chatPartner(detail));
        assertEquals(1, RongIMClient.getInstance()
                .getMessages(Conversation.ConversationType.PRIVATE, "" + idOf(LIN)).size());
    }

    @Test
    public void ownQuestionOpensBeforeTheDeviceHasAPlace() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        String lin = signUp(LIN, "小林");
        ask(lin, LIN, "哪里有修车的", "西单", 0.01, 0, 0);
        loggedInAs(LIN, lin);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_user);
        click(main, R.id.rl_user_question);
        UserActivity mine = next(main, UserActivity.class);
        click(findText(mine.getWindow().getDecorView(), "哪里有修车的"));
        QuestionDetailActivity detail = next(mine, QuestionDetailActivity.class);
        assertEquals("哪里有修车的", text(detail, R.id.tv_detail_content));
        assertEquals("", text(detail, R.id.tv_detail_dis));
    }

    @Test
    public void photoOpensThePreviewShowingIt() throws Exception {
        String url = photo(Color.RED);
        ask(signUp(LIN, "小林"), LIN, "哪里有修车的", "西单", 0.01, 0, 0, url);
        loggedInAs(WANG, signUp(WANG, "小王"));
        QuestionDetailActivity detail = open(launch(MainActivity.class), 0);

        click(detail, R.id.iv_detail);
        PreviewActivity preview = next(detail, PreviewActivity.class);
        assertEquals(url, preview.getIntent().getStringExtra("photo"));
        assertEquals(Color.RED, shown((ImageView) preview.findViewById(R.id.iv_preview)).getPixel(30, 30));
    }
}
