// Stands in for the RongCloud IM SDK (in-memory): the rows of the kit's conversation list.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * One row per conversation: the partner's portrait and name (from the user info, else the id), the
 * latest message's summary from its template, and the unread count.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final List<Conversation> conversations = new ArrayList<>();

    public ConversationListAdapter(Context context) {
    }

    /** Shows these conversations instead of the ones before. */
    public void setConversations(List<Conversation> list) {
        conversations.clear();
        conversations.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Conversation getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            Context context = parent.getContext();
            holder = new Holder();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(context, 12);
            row.setPadding(padding, padding, padding, padding);
            holder.portrait = new ImageView(context);
            holder.portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.portrait.setBackgroundColor(Color.LTGRAY);
            row.addView(holder.portrait, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(padding, 0, padding, 0);
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setTypeface(Typeface.DEFAULT_BOLD);
            holder.name.setSingleLine(true);
            column.addView(holder.name);
            holder.summary = new TextView(context);
            holder.summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.summary.setTextColor(Color.GRAY);
            holder.summary.setSingleLine(true);
            holder.summary.setEllipsize(TextUtils.TruncateAt.END);
            column.addView(holder.summary);
            row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            holder.unread = new TextView(context);
            holder.unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.unread.setTextColor(Color.WHITE);
            holder.unread.setBackgroundColor(Color.RED);
            holder.unread.setPadding(dp(context, 6), 0, dp(context, 6), 0);
            row.addView(holder.unread);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        Conversation conversation = conversations.get(position);
        UserInfo user = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        holder.name.setText(user != null && user.getName() != null ? user.getName() : conversation.getTargetId());
        holder.portrait.setImageDrawable(null);
        Uri portrait = user == null ? null : user.getPortraitUri();
        if (portrait != null && !TextUtils.isEmpty(portrait.toString())) {
            Picasso.with(parent.getContext()).load(portrait).into(holder.portrait);
        }
        holder.summary.setText(summaryOf(conversation.getLatestMessage()));
        int unread = conversation.getUnreadMessageCount();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private static CharSequence summaryOf(MessageContent content) {
        IContainerItemProvider.MessageProvider<MessageContent> template =
                (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getInstance()
                        .getMessageTemplate(content.getClass());
        return template == null ? "" : template.getContentSummary(content);
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static class Holder {
        ImageView portrait;
        TextView name;
        TextView summary;
        TextView unread;
    }
}
