/*
 * Rong's conversation-list adapter, unchanged: the constructor only hands the context to
 * ConversationListAdapter.
 */
package com.elvolix.dada.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * 会话列表的适配器.
 */
public class ConversationListAdapterEx extends ConversationListAdapter {

    public ConversationListAdapterEx(Context context) {
        super(context);
    }
}
