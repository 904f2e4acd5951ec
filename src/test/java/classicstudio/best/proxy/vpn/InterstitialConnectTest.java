/*
 * Seeds a cached network list that is fresh and has one enabled interstitial network, so the start
 * can load that interstitial. A connect tap then shows the ad before connecting, and a statistics
 * POST reports the show.
 */
package classicstudio.best.proxy.vpn;

import com.github.shadowsocks.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InterstitialConnectTest {

    /** A cached config enables yandex; its interstitial shows before the connect, and its statistics are sent. */
    @Test
    public void interstitialShowsThenConnectsAndIsCounted() throws Exception {
        // networks_ts is set to the current time so the cached list is taken as current.
        RuntimeEnvironment.getApplication().getSharedPreferences("network-settings", 0).edit()
                .putString("networks", "[{\"name\":\"yandex\",\"enable\":true,\"priority\":40,\"app_id\":\"\",\"interstitial_id\":\"R-M-1\",\"banner_id\":\"R-M-2\",\"rewarded_id\":\"R-M-3\"}]")
                .putLong("networks_ts", System.currentTimeMillis()).apply();
        MainActivity activity = Host.start().get();
        assertTrue(Host.run(() -> AdManager.interstitial.isReady()));

        activity.findViewById(R.id.connect).performClick();
        // The tap only marks a pending connect; the tunnel comes up after the ad, which clears the
        // mark.
        assertTrue(activity.connectAfterAd);
        assertTrue(Host.run(() -> activity.connected));
        assertFalse(activity.connectAfterAd);
        assertEquals(Core.State.Connected, Core.INSTANCE.getState());
        // The statistics body is matched as text, including the spacing of its JSON.
        assertTrue(Host.run(() -> Host.backend.requests.stream().anyMatch(p ->
                p.startsWith("POST /v1/stats") && p.contains("\"net\" : \"yandex\"") && p.contains("\"show\" : 1"))));
    }
}
