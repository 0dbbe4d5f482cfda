/*
 * Robolectric tests for user profiles and the social features around them: a profile's paged
 * question and answer lists, friend requests across two logged-in users, friend search, and block,
 * unblock and report from the profile menu. Users are signed up on the backend first, then each
 * "phone" is simulated by logging in as that user and launching MainActivity again. The static
 * helpers find a profile's lists and bind rows by scrolling and idling the main looper; friends
 * and blackList open their screens and return the listed nicknames joined by spaces, so an empty
 * list gives "".
 */
package com.elvolix.dada.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.elvolix.dada.backend.BackendServer;
import com.elvolix.dada.fragment.AnswerListFragment;
import com.elvolix.dada.model.BlackList;
import com.elvolix.dada.utils.ShareUtil;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Issue12UsersTest extends JobTestSupport {

    /**
     * Phone numbers used both to sign up and to look up each user's backend id.
     */
    private static final String ALICE = "13800000001", BOB = "13800000002", CAROL = "13800000003";

    /** The questions (page 0) or answers (page 1) list of a profile. */
    private static RecyclerView list(UserActivity user, int page) {
        for (Fragment f : user.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerListFragment == (page == 1)) {
                return ((FamiliarRefreshRecyclerView) f.getView().findViewWithTag("rv_question")).getFamiliarRecyclerView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** Rows of a list, without the load-more row. */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount() - 1;
    }

    /**
     * Idling the main looper runs the layout pass, so the view holder at that position exists for
     * the caller.
     */
    private static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scrolls first, because findViewHolderForAdapterPosition only finds rows that are laid out.
     */
    private static TextView row(RecyclerView list, int position, int id) {
        scrollTo(list, position);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the profile menu's sheet and taps one of its rows. */
    private void menu(UserActivity user, int row) {
        // The menu is opened by the toolbar item whose text is 更多, then the row is tapped on the
        // sheet it shows.
        click(findText(user.findViewById(R.id.toolbar), "更多"));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(row));
    }

    /** The names ChatListActivity lists, opened from the IM tab's new-chat button. */
    private String friends(MainActivity main) {
        click(main, R.id.ib_left_newchat);
        ChatListActivity chats = next(main, ChatListActivity.class);
        StringBuilder names = new StringBuilder();
        ListView list = (ListView) chats.findViewById(R.id.lv_chat_list);
        // Starts after the header views so only friends are read; each item is a
        // BlackList.UsersBean.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.append(((BlackList.UsersBean) list.getItemAtPosition(i)).nickname).append(' ');
        }
        return names.toString().trim();
    }

    /** The names BlackListActivity lists, opened from the user tab's settings. */
    private String blackList(MainActivity main) {
        click(main, R.id.rl_user_setting);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.rl_setting_black_list);
        BlackListActivity black = next(settings, BlackListActivity.class);
        StringBuilder names = new StringBuilder();
        ListView list = (ListView) black.findViewById(R.id.lv_black_list);
        for (int i = 0; i < list.getCount(); i++) {
            names.append(((BlackList.UsersBean) list.getItemAtPosition(i)).nickname).append(' ');
        }
        // Also checks that the empty note is shown only when the list is empty.
        assertEquals(list.getCount() > 0 ? View.GONE : View.VISIBLE, black.findViewById(R.id.tv_black_list_empty).getVisibility());
        return names.toString().trim();
    }

    /** The part of a row's text drawn in the highlight colour. */
    private String coloured(ListView list, int id) {
        // Reads the first visible row; the text must carry exactly one span in the highlight
        // colour.
        TextView view = (TextView) list.getChildAt(0).findViewById(id);
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(ContextCompat.getColor(app, R.color.text732BFC), spans[0].getForegroundColor());
        // Returns only the coloured part, so searching "bo" in "Bob" gives "Bo".
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void profileFromTheFeedShowsTheUserAndPagesTheirQuestionsAndAnswers() throws Exception {
        // Carol asks and Bob replies, so Bob has 1 answer; Bob then asks 11 questions, one more
        // than the 10-row first page.
        String bob = signUp(BOB, "Bob"), carol = signUp(CAROL, "Carol"), alice = signUp(ALICE, "Alice");
        int carols = ask(carol, CAROL, "Carol的问题");
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("n_user_id", idOf(BOB));
        call("post/" + carols + "/reply", reply, bob);
        // Keeps the id of Bob's last question, which is expected to open from the top row.
        int newest = 0;
        for (int i = 1; i <= 11; i++) {
            newest = ask(bob, BOB, "问题" + i);
        }
        loggedInAs(ALICE, alice);
        MainActivity main = launch(MainActivity.class);

        click(main, R.id.iv_home_avatar);
        UserActivity user = next(main, UserActivity.class);
        assertEquals("Bob", text(user, R.id.tv_other_user_nickname));
        assertEquals("11", text(user, R.id.tv_user_question_count));
        assertEquals("1", text(user, R.id.tv_user_answer_count));
        assertEquals(View.VISIBLE, user.findViewById(R.id.ib_user_add_friend).getVisibility());
        RecyclerView questions = list(user, 0);
        assertEquals(10, rows(questions));
        // a page the server refuses (the session has ended) can be asked for again
        ShareUtil.saveStringData(app, "TOKEN", "JWT expired");
        scrollTo(questions, 10);
        settle();
        loggedInAs(ALICE, alice);
        scrollTo(questions, 0);
        // scrolled to the bottom, the next page is appended
        scrollTo(questions, 10);
        settle();
        assertEquals(11, rows(questions));
        // The list is newest first, so 问题1, the first question asked, is the eleventh row.
        assertEquals("问题1", row(questions, 10, R.id.tv_home_list_content).getText().toString());
        click(row(questions, 0, R.id.tv_home_list_content));
        Intent detail = shadowOf(user).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(newest, detail.getIntExtra("post_id", 0));

        click(user, R.id.ll_user_answer);
        // Tapping the answers tab makes the view dian2 visible.
        assertEquals(View.VISIBLE, user.findViewById(R.id.dian2).getVisibility());
        RecyclerView answers = list(user, 1);
        assertEquals(1, rows(answers));
        assertEquals("Carol的问题", row(answers, 0, R.id.tv_home_list_content).getText().toString());

        // collapsed, the title bar shows the name
        ((AppBarLayout) user.findViewById(R.id.app_bar_layout)).setExpanded(false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", ((CollapsingToolbarLayout) user.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
    }

    @Test
    public void ownProfileHidesAddFriendChatAndMenu() throws Exception {
        String alice = signUp(ALICE, "Alice");
        loggedInAs(ALICE, alice);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_user);
        click(main, R.id.rl_user_question);
        UserActivity user = next(main, UserActivity.class);

        assertEquals("Alice", text(user, R.id.tv_other_user_nickname));
        assertEquals(View.GONE, user.findViewById(R.id.ib_user_add_friend).getVisibility());
        // On your own profile the add-friend button, the message button and the menu item are all
        // hidden.
        assertNull(findText(user.getWindow().getDecorView(), "发消息"));
        assertFalse(((Toolbar) user.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings).isVisible());
        click(user, R.id.ll_user_answer);
        // A user with no answers sees an empty-list note on the answers page.
        assertNotNull(findText(user.getWindow().getDecorView(), "还没有回答过问题"));
    }

    @Test
    public void friendRequestIsAcceptedListedOnBothSidesAndUndone() throws Exception {
        String bob = signUp(BOB, "Bob"), alice = signUp(ALICE, "Alice");
        ask(bob, BOB, "Bob的问题");
        loggedInAs(ALICE, alice);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_home_avatar);
        UserActivity profile = next(main, UserActivity.class);
        click(profile, R.id.ib_user_add_friend);
        assertEquals("请求已发送,等待对方同意", toast());
        // After sending, the add-friend button stays unclickable so the request cannot be sent
        // twice.
        assertFalse(profile.findViewById(R.id.ib_user_add_friend).isClickable());

        // Bob's phone: the request waits on the IM tab's badge and in the new friends
        loggedInAs(BOB, bob);
        main = launch(MainActivity.class);
        click(main, R.id.rl_main_im);
        // The IM tab's new-chat button shows the waiting request count as its text.
        assertEquals("1", text(main, R.id.ib_left_newchat));
        click(main, R.id.ib_left_newchat);
        ChatListActivity chats = next(main, ChatListActivity.class);
        assertEquals("1", text(chats, R.id.tv_chat_wait_count));
        click(chats, R.id.rl_chat_new_friend);
        NewFriendAvtivity requests = next(chats, NewFriendAvtivity.class);
        assertEquals("Alice", text(requests, R.id.tv_friend_nickname));
        // Accepting shows a toast and marks the request as added, and Alice then appears in Bob's
        // friend list.
        click(requests, R.id.rl_new_friend_ac);
        assertEquals("已添加好友", toast());
        assertEquals(View.VISIBLE, requests.findViewById(R.id.tv_friend_add_al).getVisibility());
        assertEquals("Alice", friends(main));

        // Alice's phone: Bob is a friend until she unfriends him from his profile
        loggedInAs(ALICE, alice);
        main = launch(MainActivity.class);
        click(main, R.id.iv_home_avatar);
        profile = next(main, UserActivity.class);
        // The profile is opened before switching tabs so the menu can still be used on it.
        click(main, R.id.rl_main_im);
        assertEquals("Bob", friends(main));
        assertFalse(profile.findViewById(R.id.ib_user_add_friend).isClickable());
        menu(profile, R.id.rl_user_defriend);
        assertEquals("解除好友关系成功", toast());
        assertTrue(profile.findViewById(R.id.ib_user_add_friend).isClickable());
        assertEquals("", friends(main));
        // After unfriending, the backend lists no friends for Bob either, so the friendship is
        // removed on both sides.
        assertEquals(0, call("user/" + idOf(BOB) + "/friends", null, bob).getAsJsonArray("friends").size());
    }

    @Test
    public void searchColoursTheMatchAndClearingBringsBackTheRequests() throws Exception {
        signUp(BOB, "Bob");
        String carol = signUp(CAROL, "Carol"), alice = signUp(ALICE, "Alice");
        Map<String, Object> request = new HashMap<String, Object>();
        // Carol's request is sent straight to the backend so it waits on Alice's new-friends
        // screen.
        request.put("f_user_id", idOf(ALICE));
        call("user/" + idOf(CAROL) + "/friend/request", request, carol);
        loggedInAs(ALICE, alice);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.rl_main_im);
        click(main, R.id.ib_left_newchat);
        ChatListActivity chats = next(main, ChatListActivity.class);
        click(chats, R.id.rl_chat_new_friend);
        NewFriendAvtivity screen = next(chats, NewFriendAvtivity.class);
        ListView requests = (ListView) screen.findViewById(R.id.lv_new_friend);
        ListView found = (ListView) screen.findViewById(R.id.lv_search_friend);

        // A search hides the request list; "bo" matches Bob's nickname regardless of case.
        type(screen, R.id.edit_search, "bo");
        assertEquals(View.GONE, requests.getVisibility());
        assertEquals(1, found.getCount());
        assertEquals("Bo", coloured(found, R.id.tv_friend_nickname));
        // A phone number search matches the id field, which is then the coloured part.
        type(screen, R.id.edit_search, "13800000003");
        assertEquals("Carol", ((TextView) found.getChildAt(0).findViewById(R.id.tv_friend_nickname)).getText().toString());
        assertEquals("13800000003", coloured(found, R.id.tv_new_friend_id));
        shadowOf(found).performItemClick(0);
        assertEquals("Carol", text(next(screen, UserActivity.class), R.id.tv_other_user_nickname));

        // No matches shows the no-data text in ll_new.
        type(screen, R.id.edit_search, "zzz");
        assertEquals(0, found.getCount());
        assertEquals(app.getString(R.string.no_data_new_friend_search), text(screen, R.id.tv_new_bg));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_new).getVisibility());

        // Clearing the search hides the no-data view and brings the request list back.
        type(screen, R.id.edit_search, "");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_new).getVisibility());
        assertEquals(View.VISIBLE, requests.getVisibility());
        assertEquals("Carol", ((TextView) requests.getChildAt(0).findViewById(R.id.tv_friend_nickname)).getText().toString());
        // cleared before the reply came: the reply is for a search no longer asked
        ((TextView) screen.findViewById(R.id.edit_search)).setText("bo");
        type(screen, R.id.edit_search, "");
        assertEquals(View.VISIBLE, requests.getVisibility());
    }

    @Test
    public void blockListsTheUserUnblockRemovesAndReportSendsTheTappedReason() throws Exception {
        String bob = signUp(BOB, "Bob"), alice = signUp(ALICE, "Alice");
        ask(bob, BOB, "Bob的问题");
        loggedInAs(ALICE, alice);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.iv_home_avatar);
        UserActivity profile = next(main, UserActivity.class);
        // Switches to the user tab so blackList can reach settings from it.
        click(main, R.id.rl_main_user);

        menu(profile, R.id.rl_user_shield);
        assertEquals("屏蔽成功", toast());
        assertEquals("Bob", blackList(main));
        click(findText(profile.findViewById(R.id.toolbar), "更多"));
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        // Once Bob is blocked, the menu hides unfriend and its block row reads 取消屏蔽.
        assertEquals(View.GONE, sheet.findViewById(R.id.rl_user_defriend).getVisibility());
        assertEquals("取消屏蔽", ((TextView) sheet.findViewById(R.id.tv_user_shield)).getText().toString());
        click(sheet.findViewById(R.id.rl_user_shield));
        assertEquals("解除屏蔽成功", toast());
        assertEquals("", blackList(main));

        menu(profile, R.id.rl_user_report);
        // Tapping this reason button sends a report with the reason 色情低俗, from Alice to Bob, which
        // the backend records.
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_report_Porn));
        assertEquals("感谢您的举报", toast());
        List<BackendServer.Report> reports = backend.reports();
        assertEquals(1, reports.size());
        assertEquals(idOf(ALICE), reports.get(0).from);
        assertEquals(idOf(BOB), reports.get(0).to);
        assertEquals("色情低俗", reports.get(0).reason);
    }
}
