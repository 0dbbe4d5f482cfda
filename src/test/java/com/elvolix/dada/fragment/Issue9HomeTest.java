/*
 * Checks the home header of MainActivity and its one-time hints. The post button opens
 * LoginActivity without a session and ReleaseActivity with one. The map button flips the home
 * ViewPager to page 1, where the map is centred on the fix, and back to page 0. On a first run
 * note3, note1 and note2 show in turn, each replaced by the next tap; a later launch shows none of
 * them.
 */
package com.elvolix.dada.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.elvolix.dada.Issue9Support;
import com.elvolix.dada.R;
import com.elvolix.dada.activity.LoginActivity;
import com.elvolix.dada.activity.MainActivity;
import com.elvolix.dada.activity.ReleaseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class Issue9HomeTest extends Issue9Support {

    /**
     * Returns the visibility constant, not a boolean, so it is compared with View.VISIBLE or
     * View.GONE.
     */
    private static int shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.home_viewpager)).getCurrentItem();
    }

    private static void assertStarted(MainActivity main, Class<?> type) {
        assertEquals(type.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static LatLng mapCentre(MainActivity main) {
        // The map is found through the MapFragment among the home pages; its camera target is the
        // centre.
        MapView map = (MapView) homePage(main, MapFragment.class).getView().findViewById(R.id.map_view);
        return map.getMap().getCameraPosition().target;
    }

    @Test
    public void mapButtonFlipsPagesAndHintsShowOnce() throws Exception {
        MainActivity main = launch(MainActivity.class);
        assertEquals(View.VISIBLE, shown(main, R.id.iv_home_note3));
        assertEquals(View.GONE, shown(main, R.id.iv_home_note1));

        // Logged out, the post button still moves the hints on: note3 hides and note1 shows.
        click(main, R.id.ib_home_post);
        assertStarted(main, LoginActivity.class);
        assertEquals(View.GONE, shown(main, R.id.iv_home_note3));
        assertEquals(View.VISIBLE, shown(main, R.id.iv_home_note1));

        click(main, R.id.home_button);
        assertEquals(1, page(main));
        // The map must centre on the fix to within 1e-4 degrees.
        assertEquals(LAT, mapCentre(main).latitude, 1e-4);
        assertEquals(LNG, mapCentre(main).longitude, 1e-4);
        assertEquals(View.GONE, shown(main, R.id.iv_home_note1));
        assertEquals(View.VISIBLE, shown(main, R.id.iv_home_note2));
        click(main, R.id.iv_home_note2);
        assertEquals(View.GONE, shown(main, R.id.iv_home_note2));

        click(main, R.id.home_button);
        assertEquals(0, page(main));

        // the next start, signed in: no hint comes back, and the post button opens the release screen
        loggedInAs("13800000009", signUp("13800000009", "我"));
        main = launch(MainActivity.class);
        assertEquals(View.GONE, shown(main, R.id.iv_home_note3));
        click(main, R.id.ib_home_post);
        assertStarted(main, ReleaseActivity.class);
        assertEquals(View.GONE, shown(main, R.id.iv_home_note1));
        click(main, R.id.home_button);
        assertEquals(1, page(main));
        assertEquals(View.GONE, shown(main, R.id.iv_home_note2));
    }
}
