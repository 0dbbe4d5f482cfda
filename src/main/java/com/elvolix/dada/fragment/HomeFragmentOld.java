/*
 * Hosts a two-page pager holding a list fragment and a map fragment. Taps on a segmented control
 * switch between the pages, and a post button opens the release screen.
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

import com.elvolix.dada.R;
import com.elvolix.dada.activity.ReleaseActivity;
import com.elvolix.dada.base.BaseFragment;
import com.elvolix.dada.ui.SegmentControlView;
import com.elvolix.dada.ui.viewpager.MyViewPager;

public class HomeFragmentOld extends BaseFragment implements View.OnClickListener {
    private static final String CURR_INDEX = "currIndex";
    private static final String TAG = HomeFragmentOld.class.getSimpleName();
    private MyViewPager home_viewpager;
    private ImageButton ib_home_post;
    private SegmentControlView segmentControlView = null;
    /**
     * Set by the pager adapter's getItem for whichever page it builds, then returned.
     */
    Fragment fragment = null;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // The layout must contain home_viewpager, ib_home_post and segmentControlView of the types
        // cast to below, or these lookups fail.
        View view = inflater.inflate(R.layout.fragment_home_old , container, false);
        home_viewpager = (MyViewPager) view.findViewById(R.id.home_viewpager);
        ib_home_post = (ImageButton) view.findViewById(R.id.ib_home_post);
        //viewpager的适配器
        home_viewpager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        segmentControlView = (SegmentControlView) view.findViewById(R.id.segmentControlView);
        initEvent();
        return view;
    }

    private void initEvent() {
        ib_home_post.setOnClickListener(this);
        //添加点击时间监听
        segmentControlView.setOnSegmentControlViewClickListener(new SegmentControlView.onSegmentControlViewClickListener() {
            @Override
            public void onSegmentControlViewClick(View view, int position) {
                // Segment positions map one-to-one onto pager pages, and false jumps without the
                // scroll animation; any position other than 0 or 1 is ignored.
                switch (position) {
                    case 0:
                        home_viewpager.setCurrentItem(0, false);
                        break;
                    case 1:
                        home_viewpager.setCurrentItem(1, false);
                        break;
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
                // Opens the release screen directly on every tap, with the default transition.
                Intent intent = new Intent(context, ReleaseActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 适配器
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

                    fragment = MapFragment.newInstance();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two segment positions handled in the click listener.
            return 2;
        }
    }
}
