package com.elvolix.dada.fragment;

/**
 * The questions a user answered (the second page of UserActivity). It is QuestionListFragment's
 * paged list, loaded from user/{user_id}/answers instead of user/{user_id}/posts: same request body
 * (http.Posts) and answer shape (model.Questions). Built with new, so it is never the shared
 * QuestionListFragment.getInstance() object.
 */
public class AnswerListFragment extends QuestionListFragment {

    @Override
    protected String getPostsPath() {
        return "answers";
    }
}
