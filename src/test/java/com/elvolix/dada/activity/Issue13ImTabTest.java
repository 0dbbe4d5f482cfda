package com.elvolix.dada.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvolix.dada.Issue13Support;
import com.elvolix.dada.R;

import org.junit.Test;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class Issue13ImTabTest extends Issue13Support {

    @Test
    public void imTabListsConversationsCountsUnreadAndOpensTheChat() throws Exception {
        String alice = signUp("13800000001", "Alice");
        String bob = signUp("13800000002", "Bob");
        int aliceId = idOf("13800000001"), bobId = idOf("13800000002");
        String bobAvatar = backend.url() + "/files/bob.jpg";
        call("user/" + bobId + "/update", body("avatar", bobAvatar), bob);
        textFrom(bobId, aliceId, "在吗");
        textFrom(bobId, aliceId, "你好");

        MainActivity main = startAs("13800000001", alice);
        TextView badge = (TextView) main.findViewById(R.id.textUnreadLabel);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        for (int i = 0; i < 97; i++) {
            textFrom(bobId, aliceId, "消息" + i);
        }
        settle();
        assertEquals("99", badge.getText().toString());
        textFrom(bobId, aliceId, "最后一条");
        settle();
        assertEquals(main.getString(R.string.no_read_message), badge.getText().toString());

        ListView list = conversations(main);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertNotNull(findText(row, "Bob"));
        assertNotNull(findText(row, "最后一条"));
        assertEquals(bobAvatar, RongIM.getInstance().getUserInfo("" + bobId).getPortraitUri().toString());

        list.performItemClick(row, 0, 0);
        ConversationActivity chat = openChat(main);
        assertEquals("Bob", text(chat, R.id.tv_conversation_title));
        assertEquals(100, messages(chat).getCount());
        settle();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
