/*
 * Checks the per-app routing screen. While all apps are routed, a tap doesn't select an app. Once
 * the all box is cleared, a tap selects the app and UpdateSelectedApps returns it. Going back then
 * stops the running type B tunnel.
 */
package classicstudio.best.proxy.vpn;

import android.widget.CheckBox;

import com.github.shadowsocks.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.StrongSwanApplication;

import app.AppItem;
import app.ui.AppsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /** With per-app routing a tap selects an app; leaving the screen drops the live type B connection. */
    @Test
    public void appRoutingTogglesAppsAndLeavingReconnects() throws Exception {
        MainActivity activity = Host.start().get();
        assertTrue(Host.run(() -> !AppItem.getApps().isEmpty()));
        // Connects first, so leaving the screen has a live connection to drop.
        activity.findViewById(R.id.connect).performClick();
        assertTrue(Host.run(() -> activity.connected));

        shadowOf(activity).clickMenuItem(R.id.menu_apps);
        assertTrue(Host.run(() -> Host.screen(activity) instanceof AppsFragment));
        AppsFragment apps = (AppsFragment) Host.screen(activity);
        CheckBox all = activity.findViewById(R.id.route_enabled);
        assertTrue(all.isChecked());
        String app = AppItem.getApps().get(0).packageName;
        ScreensTest.tap(apps.recyclerView, 0);
        // With the all box on, the tap leaves the app's flag unset.
        assertFalse(StrongSwanApplication.AppsPrefs.getBoolean(app, false));

        // Clearing the box writes the all flag to RoutePrefs at once, before any tap.
        all.setChecked(false);
        assertFalse(StrongSwanApplication.RoutePrefs.getBoolean("all", true));
        ScreensTest.tap(apps.recyclerView, 0);
        assertTrue(StrongSwanApplication.AppsPrefs.getBoolean(app, false));
        assertEquals(app, AppItem.UpdateSelectedApps().get(0).packageName);

        activity.onBackPressed();
        assertTrue(Host.run(() -> !activity.connected));
        // Core reaching Stopped shows the tunnel itself was taken down, not only the connected
        // flag.
        assertEquals(Core.State.Stopped, Core.INSTANCE.getState());
    }
}
