package com.elvolix.dada.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvolix.dada.R;

/**
 * The questions a user answered (the second page of UserActivity). It is QuestionListFragment's
 * paged list, loaded from user/{user_id}/answers instead of user/{user_id}/posts: same request body
 * (http.Posts) and answer shape (model.Questions), and its empty state names answers. Built with new,
 * so it is never the shared QuestionListFragment.getInstance() object.
 */
public class AnswerListFragment extends QuestionListFragment {

    @Override
    protected String getPostsPath() {
        return "answers";
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = super.initView(inflater, container);
        ((TextView) view.findViewById(R.id.tv_question_empty)).setText("还没有回答过问题");
        return view;
    }
}
