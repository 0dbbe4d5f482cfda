/*
 * Lists the user's RongIM conversations. initData asks RongIMClient for the conversation list, and
 * its callback copies the result into the shared conversations list and refreshes the adapter,
 * which shows each conversation's sender name and latest message text. Tapping a row opens a
 * private chat with that conversation's target and sets image and camera as the extra input
 * options. Tapping an avatar opens the user screen for the target id. A top button opens the chat
 * list screen, and page visibility is reported to Umeng analytics.
 */
package com.elvolix.dada.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.activity.ChatListActivity;
import com.elvolix.dada.activity.UserActivity;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.model.IMMessage;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ImFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "ImFragment";

    /**
     * Backing list the adapter reads directly; it is only changed in place with clear then addAll,
     * so the adapter sees every update without being replaced.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private ImageButton ib_left_newchat;
    private ListView lv_im;
    private Intent intent;
    private ChatListAdapter adapter;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_im, container, false);
        lv_im = (ListView) view.findViewById(R.id.lv_im);
        // The adapter is kept across view rebuilds, so a recreated list view shows the
        // conversations already loaded straight away.
        if (adapter == null) {
            adapter = new ChatListAdapter();
            lv_im.setAdapter(adapter);
        } else {
            lv_im.setAdapter(adapter);
        }
        ib_left_newchat = (ImageButton) view.findViewById(R.id.ib_left_newchat);
        // Looks up the title bar in the hosting activity, not in this fragment's view, and forces
        // it visible, so the activity's layout must contain title_bar_main.
        RelativeLayout title_bar_main = (RelativeLayout) getActivity().findViewById(R.id.title_bar_main);
        title_bar_main.setVisibility(View.VISIBLE);
        ib_left_newchat.setOnClickListener(this);
        lv_im.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes conversations directly, which lines up because getCount
                // returns its size and the list adds no header rows.
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE, conversations.get(position).getTargetId(), "nickname");
                InputProvider.ExtendProvider[] provider = {
                        new ImageInputProvider(RongContext.getInstance()),//图片
                        new CameraInputProvider(RongContext.getInstance()),//相机
                };
                // Input extension providers are set per conversation type, so this applies the
                // image and camera options to every private conversation, not just the one opened.
                RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The result arrives through a callback, and onSuccess needs the adapter that initView
        // creates. A null list leaves the current rows unchanged, and errors are ignored, so the
        // list keeps its previous contents.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversationList) {
                if (conversationList != null) {
                    conversations.clear();
                    conversations.addAll(conversationList);
                    Log.i(TAG, "" + conversations.size());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left_newchat:
                intent = new Intent(context, ChatListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    class ChatListAdapter extends BaseAdapter {

        public ChatListAdapter() {
        }

        @Override
        public int getCount() {
            // With a null or empty list the adapter reports zero rows.
            return conversations != null ? conversations.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: the child views are looked up once when a row is inflated, then
            // reused through the tag when the list recycles that row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_chat, null);
                holder = new ViewHolder();
                holder.iv_chat_avatar = (CircleImageView) convertView.findViewById(R.id.iv_chat_avatar);
                holder.tv_chat_nickname = (TextView) convertView.findViewById(R.id.tv_chat_nickname);
                holder.tv_chat_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The latest message's encoded bytes are read as JSON text into an IMMessage, and only
            // its content field is shown. Without a latest message, or one that is no JSON text,
            // the row shows no content.
            byte[] encode = conversations.get(position).getLatestMessage() == null ? new byte[0] : conversations.get(position).getLatestMessage().encode();
            Log.i(TAG, conversations.get(position).getSenderUserId() + "");
            Log.i(TAG, conversations.get(position).getSenderUserName() + "");
            Log.i(TAG, conversations.get(position).getPortraitUrl() + "");

            // new String(byte[]) decodes the bytes with the platform default charset.
            String content = new String(encode);
            IMMessage latestMessage = JsonUtil.parseJsonToBean(content, IMMessage.class);
            holder.tv_chat_content.setText(latestMessage == null ? "" : latestMessage.content);
            holder.tv_chat_nickname.setText(conversations.get(position).getSenderUserName());
            //头像点击事件
            holder.iv_chat_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind because a recycled row would
                    // otherwise keep an earlier row's position; the target id is parsed as an int
                    // for the "user_id" extra, so it must be numeric text.
                    Intent intent = new Intent(getActivity(), UserActivity.class);
                    intent.putExtra("user_id", Integer.parseInt(conversations.get(position).getTargetId()));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches one row's avatar, nickname and content views.
         */
        class ViewHolder {
            CircleImageView iv_chat_avatar;
            TextView tv_chat_nickname;
            TextView tv_chat_content;
        }
    }
}
