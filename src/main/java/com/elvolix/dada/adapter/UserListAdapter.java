/*
 * Adapter for a ListView of user rows, showing each user's avatar and nickname. getView inflates
 * item_user only when no recycled row is offered, caches the two child views in a ViewHolder tag,
 * and binds the nickname and a 40dp square avatar through Picasso.
 */
package com.elvolix.dada.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvolix.dada.R;
import com.elvolix.dada.model.BlackList;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.utils.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of users (avatar and nickname) over a list the screen keeps and refills: the friends of
 * ChatListActivity and the blocked users of BlackListActivity.
 */
public class UserListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is not copied, so the count and the rows always follow the list as the owning
     * screen last refilled it.
     */
    private final List<BlackList.UsersBean> users;

    public UserListAdapter(Context context, List<BlackList.UsersBean> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id and follows the slot, not the
        // user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // attached. Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_user, null);
            holder = new ViewHolder();
            holder.iv_user_list_avatar = (CircleImageView) convertView.findViewById(R.id.iv_user_list_avatar);
            holder.tv_user_list_nickname = (TextView) convertView.findViewById(R.id.tv_user_list_nickname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind starts a new avatar load into the reused ImageView, and Picasso drops any
        // earlier request for that target. The avatar is decoded center-cropped in RGB_565, and
        // the head drawable shows both while loading and on failure.
        BlackList.UsersBean user = users.get(position);
        holder.tv_user_list_nickname.setText(user.nickname);
        // Picasso refuses an empty path; null shows the placeholder instead.
        Picasso.with(context)
                .load(TextUtils.isEmpty(user.avatar) ? null : user.avatar)
                .resize(ScreenUtil.dip2px(context, 40), ScreenUtil.dip2px(context, 40))
                .centerCrop()
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .into(holder.iv_user_list_avatar);
        return convertView;
    }

    /**
     * One holder is made per inflated row and kept as that view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        CircleImageView iv_user_list_avatar;
        TextView tv_user_list_nickname;
    }
}
