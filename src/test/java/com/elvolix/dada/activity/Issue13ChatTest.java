package com.elvolix.dada.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvolix.dada.Issue13Support;
import com.elvolix.dada.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class Issue13ChatTest extends Issue13Support {

    @Test
    public void textSentToAFriendReachesThemAndTheSendersNameOpensTheirProfile() throws Exception {
        String alice = signUp("13800000001", "Alice");
        String bob = signUp("13800000002", "Bob");
        int aliceId = idOf("13800000001"), bobId = idOf("13800000002");
        call("user/" + bobId + "/friend/request", body("f_user_id", aliceId), bob);
        call("user/" + aliceId + "/friend/confirm", body("f_user_id", bobId), alice);

        // Bob opens the chat from his friends and writes.
        MainActivity main = startAs("13800000002", bob);
        conversations(main);
        click(main, R.id.ib_left_newchat);
        ChatListActivity friends = next(main, ChatListActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.lv_chat_list);
        list.performItemClick(row(list, 1), 1, 0);
        ConversationActivity chat = openChat(friends);
        assertEquals("Alice", text(chat, R.id.tv_conversation_title));
        View root = chat.findViewById(R.id.fl_conversation);
        EditText input = (EditText) ((android.view.ViewGroup) findText(root, "发送").getParent()).getChildAt(0);
        input.setText("周末一起爬山吗");
        click(findText(root, "发送"));
        assertEquals("", input.getText().toString());
        assertNotNull(findText(row(messages(chat), 0), "周末一起爬山吗"));

        // Alice gets it from Bob; his name opens his profile.
        main = startAs("13800000001", alice);
        ListView conversations = conversations(main);
        conversations.performItemClick(row(conversations, 0), 0, 0);
        chat = openChat(main);
        assertEquals("Bob", text(chat, R.id.tv_conversation_title));
        View message = row(messages(chat), 0);
        assertNotNull(findText(message, "周末一起爬山吗"));
        click(findText(message, "Bob"));
        UserActivity profile = next(chat, UserActivity.class);
        assertEquals(bobId, profile.getIntent().getIntExtra("user_id", 0));
        assertEquals("Bob", text(profile, R.id.tv_other_user_nickname));
    }
}
