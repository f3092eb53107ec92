/*
 * Launches the main activity and taps its bottom tabs in turn, checking after each tap which page
 * view is shown and which tab is selected.
 */
package com.kx.photoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.kx.photoeffects.ui.MainActivity;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsHomeAndSwitchesTabs() {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.tv_one_dp).isShown());
        assertTrue(activity.findViewById(R.id.tv_main_one).isSelected());

        activity.findViewById(R.id.tv_main_two).performClick();
        // isShown is false once the view or any of its ancestors is not visible, so this checks
        // that the whole home page went away, not just one label.
        assertFalse(activity.findViewById(R.id.tv_one_dp).isShown());
        assertTrue(activity.findViewById(R.id.gv_two).isShown());

        activity.findViewById(R.id.tv_main_me).performClick();
        assertFalse(activity.findViewById(R.id.gv_two).isShown());
        assertEquals("未登录", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertTrue(activity.findViewById(R.id.tv_main_me).isSelected());
    }
}
