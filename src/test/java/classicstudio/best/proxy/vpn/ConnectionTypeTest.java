/*
 * Connects with the default type B, then turns type A on in the connection screen. The two
 * switches exclude each other. The current type becomes A, a server from listA is chosen, the A
 * service connects to that server's host as its gateway, and the B core stops. Turning A off is
 * refused because one type must stay on, and the main button then disconnects A.
 */
package classicstudio.best.proxy.vpn;

import com.github.shadowsocks.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.StrongSwanApplication;

import app.ui.ConnectionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTypeTest {

    /** Switching a live type B connection to A brings it back up on an A server; the button stops A. */
    @Test
    public void switchingTypeMovesTheLiveConnectionAndTypeAStops() throws Exception {
        MainActivity activity = Host.start().get();
        activity.findViewById(R.id.connect).performClick();
        assertTrue(Host.run(() -> activity.connected));

        shadowOf(activity).clickMenuItem(R.id.menu_connection);
        assertTrue(Host.run(() -> Host.screen(activity) instanceof ConnectionFragment));
        ConnectionFragment screen = (ConnectionFragment) Host.screen(activity);
        // B is on because no type flag is stored, and onCreate then defaults to B.
        assertTrue(screen.typeBSwitch.isChecked());
        screen.typeASwitch.setChecked(true);
        // Checking A unchecks B at once, without running the looper.
        assertFalse(screen.typeBSwitch.isChecked());
        assertEquals("A", StrongSwanApplication.getCurrentType());
        assertTrue(StrongSwanApplication.getListA().contains(StrongSwanApplication.getCurrentCountry()));
        assertTrue(Host.run(() -> activity.typeAService != null && activity.typeAService.getState() == org.strongswan.android.logic.VpnStateService.State.CONNECTED));
        assertEquals(Core.State.Stopped, Core.INSTANCE.getState());
        assertEquals(StrongSwanApplication.getCurrentCountry().host, activity.typeAService.getProfile().getString("gateway"));
        assertTrue(Host.run(() -> activity.connected));

        // Turning the only type off is undone.
        screen.typeASwitch.setChecked(false);
        // The switch springs back on at once, with no looper run in between.
        assertTrue(screen.typeASwitch.isChecked());

        activity.onBackPressed();
        // Going back returns to the main screen, which is recognised by its connect button.
        assertTrue(Host.run(() -> activity.findViewById(R.id.connect) != null));
        activity.findViewById(R.id.connect).performClick();
        assertTrue(Host.run(() -> !activity.connected));
    }
}
