/*
 * Drives the main connect button with routing limited to one app. Checks that the type B profile
 * is built from the current server and the stored app list. A second tap stops the tunnel, and the
 * state text follows.
 */
package classicstudio.best.proxy.vpn;

import android.widget.TextView;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.StrongSwanApplication;

import app.AppItem;
import app.Country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** With no ad ready the button connects type B at once, with the per-app list; pressed again it disconnects. */
    @Test
    public void connectButtonRunsTheTypeBTunnelAndStopsIt() throws Exception {
        MainActivity activity = Host.start().get();
        assertTrue(Host.run(() -> !AppItem.getApps().isEmpty()));
        String app = AppItem.getApps().get(0).packageName;
        // Turning all off and marking one app makes the profile proxy that app alone.
        StrongSwanApplication.RoutePrefs.edit().putBoolean("all", false).apply();
        StrongSwanApplication.AppsPrefs.edit().putBoolean(app, true).apply();
        TextView state = activity.findViewById(R.id.state);

        activity.findViewById(R.id.connect).performClick();
        assertTrue(Host.run(() -> activity.connected));
        Country server = StrongSwanApplication.getCurrentCountry();
        Profile profile = Core.INSTANCE.getActiveProfile();
        // Each server field is copied to the profile unchanged.
        assertEquals(server.host, profile.getHost());
        assertEquals(server.port, profile.getRemotePort());
        assertEquals(server.password, profile.getPassword());
        assertEquals(server.method, profile.getMethod());
        // The app list holds package names, each ending in a newline, so one app gives its name
        // followed by \n.
        assertEquals(app + "\n", profile.getIndividual());
        assertTrue(profile.getProxyApps());
        assertEquals("Connected", state.getText().toString());

        activity.findViewById(R.id.connect).performClick();
        assertTrue(Host.run(() -> !activity.connected));
        assertEquals(Core.State.Stopped, Core.INSTANCE.getState());
        assertEquals("Disconnected", state.getText().toString());
    }
}
