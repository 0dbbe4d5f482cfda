package com.elvolix.dada.fragment;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * 会话列表 (首页第一页), MainActivity 设置 uri 和 ConversationListAdapterEx.
 */
public class ConversationListFragment2 extends ConversationListFragment {

    public static ConversationListFragment2 getInstance() {
        return new ConversationListFragment2();
    }
}
