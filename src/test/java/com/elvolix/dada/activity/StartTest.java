/*
 * Launches MainActivity on a clean install and checks its first screen: the login bar shows, the
 * footer is hidden and the home button is visible.
 */
package com.elvolix.dada.activity;

import android.view.View;

import com.elvolix.dada.JobTestSupport;
import com.elvolix.dada.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends JobTestSupport {

    @Test
    public void cleanInstallShowsHomeTabWithLoginBar() {
        MainActivity main = launch(MainActivity.class);

        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_main_footer).getVisibility());
        // The main ViewPager must start on index 1, its second page, not on page 0.
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_button).getVisibility());
    }
}
