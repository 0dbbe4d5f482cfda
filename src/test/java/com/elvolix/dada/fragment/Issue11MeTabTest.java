/*
 * Builds a profile on the backend, then checks the me tab of MainActivity against it. ME asks two
 * questions and answers one of OTHER's, so the tab must show 2 questions and 1 answer. Its two
 * rows open UserActivity for ME, on page 0 for questions and page 1 for answers. A pause and
 * resume makes the tab load the profile again, and the last lifecycle run passes as long as
 * tearing the screen down mid-load throws nothing.
 */
package com.elvolix.dada.fragment;

import android.support.v4.view.ViewPager;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.activity.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class Issue11MeTabTest extends JobTestSupport {

    private static final String ME = "13800000021", OTHER = "13800000022";

    @Test
    public void meTabShowsProfileAndOpensOwnQuestionsAndAnswers() throws Exception {
        String token = signUp(ME, "小明");
        String other = signUp(OTHER, "小红");
        backend.setBalance(idOf(ME), 12.5);
        ask(token, ME, "哪里有咖啡");
        ask(token, ME, "地铁几点停");
        Map<String, Object> reply = new HashMap<String, Object>();
        reply.put("n_user_id", idOf(ME));
        // Sent with ME's token, so this reply counts as ME's one answer.
        call("post/" + ask(other, OTHER, "附近的药店") + "/reply", reply, token);
        loggedInAs(ME, token);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        click(main, R.id.rl_main_user);
        assertEquals("小明", text(main, R.id.tv_user_nickname));
        // The username is dd followed by 10000 plus the user id, so id 1 would read dd10001.
        assertEquals("dd" + (10000 + idOf(ME)), text(main, R.id.tv_user_username));
        assertEquals("12.5", text(main, R.id.tv_user_balance));
        assertEquals("2", text(main, R.id.tv_user_posts_count));
        assertEquals("1", text(main, R.id.tv_user_answers_count));

        click(main, R.id.rl_user_question);
        UserActivity questions = next(main, UserActivity.class);
        assertEquals(idOf(ME), questions.getIntent().getIntExtra("user_id", 0));
        assertEquals(0, ((ViewPager) questions.findViewById(R.id.viewpager)).getCurrentItem());
        click(main, R.id.rl_user_answer);
        UserActivity answers = next(main, UserActivity.class);
        assertEquals(1, ((ViewPager) answers.findViewById(R.id.viewpager)).getCurrentItem());

        // back on the tab, the profile is loaded again
        backend.setBalance(idOf(ME), 20);
        controller.pause().resume();
        settle();
        // A balance set to 20 is expected as "20.0", the way Java prints a double.
        assertEquals("20.0", text(main, R.id.tv_user_balance));

        // leaving the app while the profile loads
        controller.pause().resume().pause().stop().destroy();
        settle();
    }
}
