/*
 * Opens UserActivity for a user when their avatar is tapped in a chat screen, passing that user's
 * id as an int extra.
 */
package com.elvolix.dada.listener;

import android.content.Context;
import android.content.Intent;

import com.elvolix.dada.activity.UserActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 会话界面: 点击头像打开该用户的主页.
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId) {
        Intent intent = new Intent(context, UserActivity.class);
        // The kit gives the id as a string. parseInt throws NumberFormatException if it is not a
        // decimal int.
        intent.putExtra("user_id", Integer.parseInt(user.getUserId()));
        context.startActivity(intent);
        // Returning true reports the click as handled.
        return true;
    }
}
