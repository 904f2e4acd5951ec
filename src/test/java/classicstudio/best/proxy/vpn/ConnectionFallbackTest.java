/*
 * Stores each contradictory pair of type flags, opens the connection screen, and checks which
 * switch it turns on and what it writes back. Both false resolves to B and both true resolves to
 * A, and the screen rewrites the flags so that exactly one is stored.
 */
package classicstudio.best.proxy.vpn;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.StrongSwanApplication;

import app.ui.ConnectionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Its own class: a start in the same JVM would leave a fetched network config to the next test. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFallbackTest {

    /** ConnectionFragment's fall-backs: neither type stored gives B, both stored gives A. */
    @Test
    public void storedTypesFallBackToExactlyOne() throws Exception {
        MainActivity activity = Host.start().get();
        // false stands for the case where neither type is stored, true for the case where both
        // are.
        for (boolean both : new boolean[]{false, true}) {
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", both).putBoolean("type_b", both).apply();
            shadowOf(activity).clickMenuItem(R.id.menu_connection);
            assertTrue(Host.run(() -> Host.screen(activity) instanceof ConnectionFragment && Host.screen(activity).getView() != null));
            SwitchCompat a = activity.findViewById(R.id.switch_type_a);
            SwitchCompat b = activity.findViewById(R.id.switch_type_b);
            assertEquals(both, a.isChecked());
            assertEquals(!both, b.isChecked());
            // Each default is the opposite of the expected value, so the check passes only if the
            // screen really wrote the flag.
            assertEquals(both, StrongSwanApplication.ConnType.getBoolean("type_a", !both));
            assertEquals(!both, StrongSwanApplication.ConnType.getBoolean("type_b", both));
            // Going back leaves the screen, so the next pass opens the connection screen again and
            // reads the newly stored flags.
            activity.onBackPressed();
        }
    }
}
