/*
 * Tests the home feed list: rows built from posts around the device's fix, a pull that reloads the
 * first page with the newest post on top, paging of older posts on scrolling to the end, and the
 * empty view. A HomeListEvent posted on EventBus makes the feed reload, which lets two tests
 * change the backend after launch. A saved token that the backend refuses makes a pull or a page
 * load fail. The spinner must still stop, and the next try must work.
 */
package com.elvolix.dada.fragment;

import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elvolix.dada.Issue9Support;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.event.HomeListEvent;
import com.elvolix.dada.utils.ShareUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.lang.reflect.Field;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Issue9FeedTest extends Issue9Support {

    /** What a pull on the list does once the spinner shows. */
    private void pull(FamiliarRefreshRecyclerView list) throws Exception {
        // Calls SwipeRefreshLayout's private mListener by reflection, as a pull gesture would;
        // this depends on that support-library field name.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // The spinner is turned on first so the tests can check that the reload turns it off.
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(list)).onRefresh();
        settle();
    }

    @Test
    public void feedShowsNearbyPostsAroundTheFix() throws Exception {
        String lin = signUp("13800000001", "小林");
        String url = photo(Color.RED);
        ask(lin, "13800000001", "哪里有修车的", "西单", 0.01, 5, 2, url, photo(Color.GREEN));
        ask(lin, "13800000001", "附近有药店吗", "", 0.002, 0, 0);

        loggedInAs("13800000002", signUp("13800000002", "小王"));
        MainActivity main = launch(MainActivity.class);

        // Launching saves the device's fix into shared preferences as the strings lat and lng.
        assertEquals(String.valueOf(LAT), ShareUtil.getStringData(app, "lat", ""));
        assertEquals(String.valueOf(LNG), ShareUtil.getStringData(app, "lng", ""));
        assertEquals(View.GONE, feed(main).getView().findViewById(R.id.ll_home_list).getVisibility());
        assertEquals(2, rowCount(main));
        // The second post is the newer one, so it is the first row.
        View first = row(main, 0);
        assertEquals("附近有药店吗", text(first, R.id.tv_home_list_content));
        // With no reward the money text is INVISIBLE rather than GONE, so it keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_home_list_money).getVisibility());
        assertEquals("222米", text(first, R.id.tv_home_list_dis));
        assertEquals(View.GONE, first.findViewById(R.id.rv_home_grid).getVisibility());
        View second = row(main, 1);
        assertEquals("哪里有修车的#西单", text(second, R.id.tv_home_list_content));
        assertEquals("悬赏:5.0元", text(second, R.id.tv_home_list_money));
        assertEquals("1.1公里", text(second, R.id.tv_home_list_dis));
        assertEquals("小林", text(second, R.id.tv_home_list_nickname));
        assertEquals("刚刚", text(second, R.id.tv_home_list_time));
        RecyclerView grid = (RecyclerView) second.findViewById(R.id.rv_home_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Two photos were posted but the grid holds one item, the red one, whose url the click
        // must pass on as photo.
        assertEquals(1, grid.getAdapter().getItemCount());
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_item_image);
        assertEquals(100, shown(image).getWidth());
        click(image);
        assertEquals(url, shadowOf(main).getNextStartedActivity().getStringExtra("photo"));
        assertEquals(R.drawable.female, shadowOf(((ImageView) second.findViewById(R.id.iv_home_list_gender))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullPutsNewerPostsOnTopAndScrollingDownLoadsOlder() throws Exception {
        String lin = signUp("13800000001", "小林");
        for (int i = 1; i <= 12; i++) {
            ask(lin, "13800000001", "问题" + i, "", 0.001, 0, 0);
        }
        MainActivity main = launch(MainActivity.class);
        // A first page is 10 rows, newest first: 问题12 down to 问题3.
        assertEquals(10, rowCount(main));
        assertEquals("问题12", text(row(main, 0), R.id.tv_home_list_content));

        // a session the server no longer knows: the pull and the next page are refused, and can be tried again
        ShareUtil.saveStringData(app, "TOKEN", "JWT expired");
        pull(list(main));
        // Even a refused pull must stop the spinner.
        assertEquals(false, list(main).isRefreshing());
        scrollToEnd(list(main).getFamiliarRecyclerView());
        ShareUtil.saveStringData(app, "TOKEN", "");
        ask(lin, "13800000001", "新问题", "", 0.001, 0, 0);
        // With the token cleared, the retried pull goes through.
        pull(list(main));
        assertEquals(false, list(main).isRefreshing());
        assertEquals("新问题", text(row(main, 0), R.id.tv_home_list_content));
        assertEquals("问题12", text(row(main, 1), R.id.tv_home_list_content));
        // Still 10 rows, 新问题 then 问题12 down to 问题4: the pull loads a fresh first page instead of
        // adding the new post to the old rows.
        assertEquals(10, rowCount(main));

        scrollToEnd(list(main).getFamiliarRecyclerView());
        // The end of the list now loads 问题3, 问题2 and 问题1, giving 13 rows.
        assertEquals(13, rowCount(main));
        assertEquals("问题1", text(row(main, 12), R.id.tv_home_list_content));
    }

    @Test
    public void withoutAFixTheSpinnerStopsAndRowsShowNoDistance() throws Exception {
        // Without a last known GPS location the feed has no fix to measure from.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ask(signUp("13800000001", "小林"), "13800000001", "附近有药店吗", "", 0.002, 0, 0);
        MainActivity main = launch(MainActivity.class);
        assertEquals(false, list(main).isRefreshing());

        EventBus.getDefault().post(new HomeListEvent("refresh"));
        settle();
        // Reloaded after launch, the row shows an empty distance rather than a number.
        assertEquals("", text(row(main, 0), R.id.tv_home_list_dis));
    }

    @Test
    public void emptyFeedShowsEmptyViewUntilAPostReloadsIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View empty = feed(main).getView().findViewById(R.id.ll_home_list);
        // No posts exist yet, so the empty view ll_home_list shows.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, rowCount(main));

        String lin = signUp("13800000001", "小林");
        ask(lin, "13800000001", "附近有药店吗", "", 0.002, 0, 0);
        // The post is made after launch, so only the refresh event brings it in.
        EventBus.getDefault().post(new HomeListEvent("refresh"));
        settle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, rowCount(main));
    }
}
