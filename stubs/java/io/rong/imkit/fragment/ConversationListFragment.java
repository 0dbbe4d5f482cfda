// Stands in for the RongCloud IM SDK (in-memory): the kit's list of the connected user's conversations.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Lists the conversations through its adapter, newest first, refreshed on resume and on every new
 * message; a tap opens the conversation. The uri (rong://<package>/conversationlist?private=false...)
 * names the conversation types shown as query parameters; without any, all types are shown.
 */
public class ConversationListFragment extends Fragment {

    private Uri uri;
    private ConversationListAdapter adapter;
    private final Runnable observer = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    public ConversationListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity());
        }
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = adapter.getItem(position);
                UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                        conversation.getTargetId(),
                        user != null && user.getName() != null ? user.getName() : conversation.getTargetId());
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeObserver(observer);
    }

    private void refresh() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<Conversation> shown = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    if (uri == null || uri.getQueryParameterNames().isEmpty()
                            || uri.getQueryParameter(conversation.getConversationType().getName()) != null) {
                        shown.add(conversation);
                    }
                }
                adapter.setConversations(shown);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                adapter.setConversations(new ArrayList<Conversation>());
            }
        });
    }
}
