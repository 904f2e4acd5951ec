/*
 * Drives Processing through Mediation.initialize and Processing.process, first filling its
 * preferences by hand and pointing its mediation URL at a local AdBackend. It then reads back the
 * adapters that were registered, the cache that was written and the requests the backend logged.
 */
package com.syleto.sdk.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syleto.sdk.ConstantsKt;
import com.syleto.sdk.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import classicstudio.best.proxy.vpn.Host;
import server.AdBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

    /** A config saved 9 minutes ago is used as it is, enabled and allowed networks only; at 11 minutes it is fetched again. */
    @Test
    public void cachedConfigSetsAllowedNetworksAndAStaleOneIsFetched() throws Exception {
        AdBackend backend = new AdBackend("stubs/server");
        Request.INSTANCE.setMediationUrl(backend.url() + "/v1/mediate/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(Processing.PREF_NAME, 0);
        String cached = "[{\"name\":\"yandex\",\"enable\":true,\"priority\":40,\"app_id\":\"\",\"interstitial_id\":\"i\",\"banner_id\":\"b\",\"rewarded_id\":\"r\"},"
                + "{\"name\":\"ironsource\",\"enable\":false,\"priority\":20,\"app_id\":\"k\",\"interstitial_id\":\"\",\"banner_id\":\"\",\"rewarded_id\":\"\"},"
                + "{\"name\":\"unknown\",\"enable\":true,\"priority\":90,\"app_id\":\"\",\"interstitial_id\":\"\",\"banner_id\":\"\",\"rewarded_id\":\"\"}]";
        // networks_ts holds the save time in milliseconds. 9 × 60,000 = 540,000 ms back still
        // counts as fresh, and the 660,000 ms set later does not, so the freshness limit lies
        // somewhere between 9 and 11 minutes.
        prefs.edit().putString("networks", cached).putLong("networks_ts", System.currentTimeMillis() - 9 * 60_000).apply();

        Mediation.INSTANCE.initialize(activity);
        // Of the three cached entries only yandex is kept: ironsource is disabled, and the entry
        // named unknown is dropped even though it is enabled and has the top priority of 90.
        assertEquals(Set.of("yandex"), ConstantsKt.getAdapters().keySet());
        // The cached priority of 40 becomes the adapter's weight.
        assertEquals(40, ConstantsKt.getAdapters().get("yandex").getConfig().getWeight());

        prefs.edit().putLong("networks_ts", System.currentTimeMillis() - 11 * 60_000).apply();
        Processing.INSTANCE.process();
        String served = new String(Files.readAllBytes(Paths.get("stubs/server/mediate.json")));
        // The stored cache has to equal the served file as text, so process() saves the fetched
        // body unchanged.
        assertTrue(Host.run(() -> served.equals(prefs.getString("networks", ""))));
        // The fresh cache asked for nothing: the only request is the stale one's.
        assertEquals(1, backend.requests.size());
        assertTrue(backend.requests.get(0).startsWith("GET /v1/mediate"));
        backend.stop();
    }
}
