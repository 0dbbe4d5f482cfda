/*
 * Builds a two-page home screen, with a list page and a map page inside a pager whose adapter
 * creates those child fragments, plus a post button and a page toggle button. Three note images
 * act as one-time hints. Each hint is tied to a stored boolean flag, is shown while that flag is
 * still true, and is hidden once the user dismisses it; the post and toggle handlers reveal the
 * next hint in the sequence. The toggle switches pages and records the chosen page in another
 * flag, while the post button opens the release screen, or the login screen when there is no
 * login. Page start and end are reported to Umeng analytics around resume and pause.
 */
package com.elvolix.dada.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.elvolix.dada.R;
import com.elvolix.dada.activity.LoginActivity;
import com.elvolix.dada.activity.ReleaseActivity;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.common.AppManager;
import com.elvolix.dada.ui.viewpager.NoScrollViewPager;
import com.elvolix.dada.ui.viewpager.transforms.FlipHorizontalTransformer;
import com.elvolix.dada.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Written by the pager adapter's getItem and returned from it, shared by both page positions.
     */
    Fragment fragment = null;
    private NoScrollViewPager home_viewpager;
    private ImageButton ib_home_post;
    private ImageButton home_button;
    private ImageView iv_home_note1;
    private ImageView iv_home_note2;
    private ImageView iv_home_note3;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        home_viewpager = (NoScrollViewPager) view.findViewById(R.id.home_viewpager);
        ib_home_post = (ImageButton) view.findViewById(R.id.ib_home_post);
        // The child fragment manager nests the list and map fragments under this fragment, so they
        // follow this fragment's lifecycle rather than the activity's.
        home_viewpager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        home_button = (ImageButton) view.findViewById(R.id.home_button);
        iv_home_note1 = (ImageView) view.findViewById(R.id.iv_home_note1);
        iv_home_note2 = (ImageView) view.findViewById(R.id.iv_home_note2);
        iv_home_note3 = (ImageView) view.findViewById(R.id.iv_home_note3);
        // The publish hint shows while "is_first_publish" is still true, with true passed as the
        // default, and stays hidden once the post button has cleared that flag.
        if (ShareUtil.getBooleanData(context, "is_first_publish", true)) {
            iv_home_note3.setVisibility(View.VISIBLE);
        } else {
            iv_home_note3.setVisibility(View.GONE);
        }

        // Tapping a hint both hides it now and clears its flag, so the hint does not come back
        // when the view is rebuilt.
        iv_home_note1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.saveBooleanData(context, "is_first_home", false);
                iv_home_note1.setVisibility(View.GONE);
            }
        });
        iv_home_note2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.saveBooleanData(context, "is_first_map", false);
                iv_home_note2.setVisibility(View.GONE);
            }
        });
        initEvent();
        return view;
    }

    private void initEvent() {
        // The flip transformer animates page switches, and passing true draws the pages in reverse
        // order.
        home_viewpager.setPageTransformer(true, new FlipHorizontalTransformer());
        ib_home_post.setOnClickListener(this);
        home_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any toggle tap also dismisses the hint of the page being left: from page 0 it
                // clears the home hint, and from page 1 it clears the map hint.
                if (home_viewpager.getCurrentItem() == 0) {
                    ShareUtil.saveBooleanData(context, "is_first_home", false);
                    iv_home_note1.setVisibility(View.GONE);
                }
                if (home_viewpager.getCurrentItem() == 1) {
                    ShareUtil.saveBooleanData(context, "is_first_map", false);
                    iv_home_note2.setVisibility(View.GONE);
                }
                // On the map this tap returns to the list, otherwise it goes to the map. The
                // "home_button" flag records which page the toggle last moved to.
                if (home_viewpager.getCurrentItem() == 1) {
                    ShareUtil.saveBooleanData(context, "home_button", false);
                    home_viewpager.setCurrentItem(0, true);

                } else {
                    home_viewpager.setCurrentItem(1, true);
                    // The map hint is checked only after moving to page 1, so it appears the first
                    // time the user reaches the map and not after it has been tapped away.
                    if (ShareUtil.getBooleanData(context, "is_first_map", true)) {
                        iv_home_note2.setVisibility(View.VISIBLE);
                    } else {
                        iv_home_note2.setVisibility(View.GONE);
                    }
                    ShareUtil.saveBooleanData(context, "home_button", true);
                }

            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_home_post:
                // Posting dismisses the publish hint for good, then reveals the home hint if it is
                // still pending, so the hints run in order: publish, then home, then map.
                ShareUtil.saveBooleanData(context, "is_first_publish", false);
                iv_home_note3.setVisibility(View.GONE);
                if (ShareUtil.getBooleanData(context, "is_first_home", true)) {
                    iv_home_note1.setVisibility(View.VISIBLE);
                } else {
                    iv_home_note1.setVisibility(View.GONE);
                }

                Intent intent = null;
                // For example, when logged in, the release screen opens with open_bottom as the
                // enter animation and anim_stay as the exit; otherwise the login screen opens with
                // the default transition.
                if (AppManager.isHasLogin()) {
                    intent = new Intent(context, ReleaseActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.open_bottom, R.anim.anim_stay);

                } else {
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause, so each visible interval is recorded under this class's
        // simple name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold that
     * page's fragment, so each position is normally built once and then reused.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:

                    fragment = new HomeListFragment();
                    break;

                case 1:

                    fragment = new MapFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, and positions 0 and 1 are the only ones getItem builds.
            return 2;
        }
    }
}
