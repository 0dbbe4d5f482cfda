/*
 * Shows a paged list of questions posted by one user, fetched from the API path
 * user/{user_id}/{getPostsPath()} with the signed-in user's id and token. initView builds the list
 * view, reuses the shared HomeListAdapter and installs a load-more handler. initData requests the
 * first page and replaces the list. Both requests read and update the shared posts list and the
 * page field, so each load-more sends whatever page number the last successful response reported.
 * HomeListAdapter binds each row from posts, with a nested ImageAdapter for the row's pictures.
 */
package com.elvolix.dada.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.elvolix.dada.R;
import com.elvolix.dada.activity.PreviewActivity;
import com.elvolix.dada.activity.QuestionDetailActivity;
import com.elvolix.dada.activity.UserActivity;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.http.Posts;
import com.elvolix.dada.model.Questions;
import com.elvolix.dada.ui.CircleImageView;
import com.elvolix.dada.ui.LoadMoreView;
import com.elvolix.dada.utils.JsonUtil;
import com.elvolix.dada.utils.Log;
import com.elvolix.dada.utils.ScreenUtil;
import com.elvolix.dada.utils.ShareUtil;
import com.elvolix.dada.utils.TimeUtils;
import com.elvolix.dada.utils.ToastUtil;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class QuestionListFragment extends BaseFragment {
    /**
     * Also the page name reported by the analytics calls in onResume and onPause.
     */
    public static final String TAG = "QuestionListFragment";
    private static QuestionListFragment fragment = null;

    private FamiliarRefreshRecyclerView rv_question;
    private LinearLayout ll_question_list;
    /**
     * Page size sent with every list request.
     */
    private int pageSize = 10;
    /**
     * Page number sent with the next request; initView and initData reset it to 1, and successful
     * responses overwrite it.
     */
    private int page = 1;
    /**
     * Backing list for HomeListAdapter; initData replaces its contents and load-more appends to
     * it.
     */
    private List<Questions.PostsBean> posts = new ArrayList<>();
    private HomeListAdapter adapter;
    private LoadMoreView loadMoreView;
    private ImageAdapter imageAdapter;

    private int user_id;

    private boolean isSelf = false;

    public static QuestionListFragment instance = null;

    /**
     * Lazily creates one shared instance on the first call and returns the same object afterwards,
     * so its fields, including posts and adapter, carry over each time it is shown again.
     */
    public static QuestionListFragment getInstance() {
        if (instance == null) {
            instance = new QuestionListFragment();
        }

        return instance;
    }

    /**
     * The last path segment of the list request, user/{user_id}/{segment}. AnswerListFragment
     * answers "answers".
     */
    protected String getPostsPath() {
        return "posts";
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        // Resetting the page here means a rebuilt view starts its requests from page 1.
        page = 1;

        Bundle mBundle = getArguments();
        // Without arguments, user_id keeps its previous value, which is 0 on a fresh instance.
        if (mBundle != null) {
            user_id = mBundle.getInt("user_id");
            Log.i(TAG,"" + user_id);
        }

        //我的问题
        if (user_id == ShareUtil.getIntData(context,"USER_ID",0)) {
            isSelf = true;
        }
        // The list is looked up by its view tag rather than by id.
        rv_question = (FamiliarRefreshRecyclerView) view.findViewWithTag("rv_question");
        ll_question_list = (LinearLayout) view.findViewById(R.id.ll_question_list);

        // The adapter is created once and kept across view rebuilds, so rows already in posts show
        // again at once; in both branches it is attached to the newly inflated list.
        if (adapter == null) {
            adapter = new HomeListAdapter();
            rv_question.setAdapter(adapter);
        } else {
            rv_question.setAdapter(adapter);
        }

        // Pull-to-refresh is turned off; the listener below only ends the refresh indicator if a
        // refresh starts anyway.
        rv_question.setPullRefreshEnabled(false);

        rv_question.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                rv_question.pullRefreshComplete();
            }
        });

        // A new footer view is made for each inflated list, and the load-more handler hides it
        // when a page comes back empty.
        loadMoreView = new LoadMoreView(context);
        rv_question.setLoadMoreView(loadMoreView);
        rv_question.setLoadMoreEnabled(true);

        rv_question.setOnLoadMoreListener(new FamiliarRefreshRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Sends the same body as initData: pageSize, the current page and the signed-in
                // user's id, with the stored token, empty if none is saved, as the Authorization
                // header.
                OkHttpUtils.postString()
                        .tag(this)
                        .url("https://api.example/v1/user/" + user_id + "/" + getPostsPath())
                        .content(new Gson().toJson(new Posts(pageSize, page, ShareUtil.getIntData(context,"USER_ID",0))))
                        .mediaType(MediaType.parse("application/json"))
                        .addHeader("Authorization",ShareUtil.getStringData(context,"TOKEN",""))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Ends the loading state so the footer can trigger again, then
                                // shows the generic error message.
                                rv_question.loadMoreComplete();
                                ToastUtil.show(context, R.string.err);
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.i(TAG, response);

                                String error_code = JsonUtil.getFieldValue(response, "error_code");
                                // The response must carry a numeric error_code, or parseInt
                                // throws. Any non-zero code only readies the footer again.
                                if (Integer.parseInt(error_code) == 0) {
                                    Questions questions = JsonUtil.parseJsonToBean(response, Questions.class);
                                    if (questions.posts != null) {
                                        if (questions.posts.size() != 0) {
                                            // New rows are appended, and page takes the number
                                            // from the response; that value is sent unchanged on
                                            // the next load-more.
                                            posts.addAll(questions.posts);
                                            page = questions.page;
                                            rv_question.loadMoreComplete();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page hides the footer so no further loads
                                            // are shown.
                                            loadMoreView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    rv_question.loadMoreComplete();
                                }
                            }
                        });
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts from page 1 so this request always fetches the first page.
        page = 1;
        OkHttpUtils.postString()
                .tag(this)
                .url("https://api.example/v1/user/" + user_id + "/" + getPostsPath())
                .content(new Gson().toJson(new Posts(pageSize, page, ShareUtil.getIntData(context,"USER_ID",0))))
                .mediaType(MediaType.parse("application/json"))
                .addHeader("Authorization",ShareUtil.getStringData(context,"TOKEN",""))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures only show the exception message and leave the list as it was.
                        ToastUtil.show(context,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, response);

                        String error_code = JsonUtil.getFieldValue(response, "error_code");
                        if (Integer.parseInt(error_code) == 0) {
                            Questions questions = JsonUtil.parseJsonToBean(response, Questions.class);
                            if (questions.posts != null) {
                                // Old rows are cleared only when the response has rows, so an
                                // empty response keeps whatever posts already holds.
                                if (questions.posts.size() != 0) {
                                    posts.clear();
                                    if (questions.posts != null) {
                                        posts.addAll(questions.posts);
                                        page = questions.page;
                                    }
                                }
                                // ll_question_list is hidden while any post is held and shown when
                                // none is; for example, a first load that returns an empty posts
                                // array shows it.
                                if (posts.size() > 0) {
                                    ll_question_list.setVisibility(View.GONE);
                                } else {
                                    ll_question_list.setVisibility(View.VISIBLE);
                                }
                            }
                            // Runs for every response with error_code 0, even when posts was null.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Holds the single image view of one picture cell.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_item_image;
        public ImageViewHolder(View itemView) {
            super(itemView);
            iv_item_image = (ImageView) itemView.findViewById(R.id.iv_item_image);
        }

    }

    /**
     * Adapter for the pictures of one question row; it stores the list reference it is given, and
     * inflating and image loading use the fragment's context rather than the parameter.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        public List<String> listDatas;

        public ImageAdapter(Context context, List<String> listDatas) {
            this.listDatas = listDatas;
        }

        @Override
        public int getItemCount() {
            // Shows at most one picture whatever the list size: null gives 0, an empty list 0, one
            // URL 1, and three URLs still 1.
            return listDatas != null ? (listDatas.size() > 1 ? 1 : listDatas.size()) : 0;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // Loads the picture into a 100 by 105 dp box, center-cropped and decoded as RGB_565,
            // with the same fallback image while loading and on failure.
            Picasso.with(context).load(listDatas.get(position))
                    .resize(ScreenUtil.dip2px(context, 100), ScreenUtil.dip2px(context, 105))
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.image_err)
                    .error(R.drawable.image_err)
                    .into(holder.iv_item_image);

            holder.iv_item_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping opens PreviewActivity with the tapped URL as the "photo" extra.
                    if (listDatas == null || listDatas.size() == 0) return;
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("photo", listDatas.get(position));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Holds the views of one question row, including the nested grid for its pictures.
     */
    class HomeListViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_home_avatar;
        TextView tv_home_list_content;
        TextView tv_home_list_nickname;
        TextView tv_home_list_answer_question;
        TextView tv_home_list_count;
        TextView tv_home_list_dis;
        TextView tv_home_list_money;
        TextView tv_home_list_time;
        ImageView iv_home_list_gender;
        RecyclerView rv_home_grid;

        public HomeListViewHolder(View itemView) {
            super(itemView);
            iv_home_avatar = (CircleImageView) itemView.findViewById(R.id.iv_home_avatar);
            tv_home_list_content = (TextView) itemView.findViewById(R.id.tv_home_list_content);
            tv_home_list_nickname = (TextView) itemView.findViewById(R.id.tv_home_list_nickname);
            tv_home_list_answer_question = (TextView) itemView.findViewById(R.id.tv_home_list_answer_question);
            tv_home_list_count = (TextView) itemView.findViewById(R.id.tv_home_list_count);
            tv_home_list_dis = (TextView) itemView.findViewById(R.id.tv_home_list_dis);
            tv_home_list_money = (TextView) itemView.findViewById(R.id.tv_home_list_money);
            tv_home_list_time = (TextView) itemView.findViewById(R.id.tv_home_list_time);
            iv_home_list_gender = (ImageView) itemView.findViewById(R.id.iv_home_list_gender);
            rv_home_grid = (RecyclerView) itemView.findViewById(R.id.rv_home_grid);

        }
    }

    /**
     * Binds each entry of posts to one row; the item count follows posts directly, so every change
     * to posts needs notifyDataSetChanged before it shows.
     */
    class HomeListAdapter extends RecyclerView.Adapter<HomeListViewHolder> {


        @Override
        public int getItemCount() {
            return posts != null ? posts.size() : 0;
        }

        @Override
        public HomeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HomeListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_list, parent, false));
        }

        @Override
        public void onBindViewHolder(HomeListViewHolder holder, final int position) {
            List<String> images_url = posts.get(position).images_url;
            holder.tv_home_list_content.setText(posts.get(position).title);

            // An is_reward of 0 hides the price but keeps its space, and 1 shows the reward price;
            // any other value leaves the visibility from the row's previous binding.
            if (posts.get(position).is_reward == 0) {
                holder.tv_home_list_money.setVisibility(View.INVISIBLE);
            } else if (posts.get(position).is_reward == 1) {
                holder.tv_home_list_money.setVisibility(View.VISIBLE);
                holder.tv_home_list_money.setText("悬赏:" + posts.get(position).reward_price + "元");
            }

            // Shows reward_count minus reward_remaining_count; for example, 5 and 2 give 3.
            holder.tv_home_list_count.setText((posts.get(position).reward_count - posts.get(position).reward_remaining_count) + "人已获得悬赏");
            holder.tv_home_list_nickname.setText(posts.get(position).user.nickname);
            // Distance, gender and the answer button are hidden in every row of this list.
            holder.tv_home_list_dis.setVisibility(View.GONE);
            holder.iv_home_list_gender.setVisibility(View.GONE);
            holder.tv_home_list_answer_question.setVisibility(View.GONE);
            // last_updated is cast to int before it is turned into text for TimeUtils, so any
            // fractional part is dropped.
            holder.tv_home_list_time.setText(TimeUtils.getStandardDate("" + (int) posts.get(position).last_updated));

            // Each row with pictures gets its own ImageAdapter on a three-column grid; the
            // imageAdapter field only holds the one made last.
            if (posts.get(position).images_url != null && images_url.size() > 0) {
                imageAdapter = new ImageAdapter(context, images_url);
                holder.rv_home_grid.setLayoutManager(new GridLayoutManager(context, 3));
                holder.rv_home_grid.setAdapter(imageAdapter);
                holder.rv_home_grid.setVisibility(View.VISIBLE);
                imageAdapter.notifyDataSetChanged();
            } else {
                holder.rv_home_grid.setVisibility(View.GONE);
            }

            // Click handlers read posts at the position captured when the row was bound.
            holder.iv_home_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserActivity.class);
                    // Opens the poster's profile by user id.
                    intent.putExtra("user_id", posts.get(position).user.id);
                    startActivity(intent);
                }
            });

            holder.tv_home_list_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转问题详情
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    // Opens the question detail screen by post id.
                    intent.putExtra("post_id", posts.get(position).id);
                    startActivity(intent);
                }
            });

            // Loads the poster's avatar at 40 by 40 dp, center-cropped, with a default head image
            // while loading and on failure.
            Picasso.with(context).load(posts.get(position).user.avatar)
                    .resize(ScreenUtil.dip2px(context, 40), ScreenUtil.dip2px(context, 40))
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.head_p3)
                    .error(R.drawable.head_p3)
                    .into(holder.iv_home_avatar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired through onResume and onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
