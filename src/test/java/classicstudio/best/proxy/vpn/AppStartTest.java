/*
 * Runs a full cold start in Robolectric against the AdBackend that Host starts, and checks the
 * splash's setup and the consent flow. Pausing and resuming during the splash must not repeat that
 * setup, which the backend's request count at the end confirms.
 */
package classicstudio.best.proxy.vpn;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.syleto.sdk.Mediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.strongswan.android.logic.StrongSwanApplication;

import app.AppItem;
import app.ads.AdManager;
import app.ui.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The splash sets everything up once, even when left and resumed; then the consent form's answer is stored and applied. */
    @Test
    public void splashSetsUpTheAppAndConsentIsAnsweredAndApplied() throws Exception {
        // launch does not wait for the splash, so the pause and resume arrive while the splash is
        // still working.
        MainActivity activity = Host.launch().pause().resume().get();

        assertTrue(Host.run(() -> Host.screen(activity) instanceof MainFragment));
        // A type B server was chosen at start, because no type is stored and onCreate then
        // defaults to B.
        assertTrue(StrongSwanApplication.getListB().contains(StrongSwanApplication.getCurrentCountry()));
        // The splash has registered its adapters with Mediation, keyed by network name.
        assertTrue(Mediation.INSTANCE.getAdapters().containsKey("admob"));
        assertNotNull(AdManager.interstitial);
        assertTrue(Host.run(() -> !AppItem.getApps().isEmpty()));
        // The network list fetched from the backend is cached in the network-settings preferences.
        SharedPreferences networks = activity.getSharedPreferences("network-settings", 0);
        assertTrue(Host.run(() -> networks.getString("networks", "").contains("sparrow")));

        // The EEA check can't be reached, which counts as inside the EEA: the form is shown.
        assertTrue(Host.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        SharedPreferences gdpr = activity.getSharedPreferences("gdpr", 0);
        assertTrue(gdpr.getBoolean("EEA", false));
        // Declining with the negative button stores answered as true and PERSONALIZED as false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.run(() -> gdpr.getBoolean("answered", false)));
        assertFalse(gdpr.getBoolean("PERSONALIZED", true));

        // A network registered after the answer receives consent false, which shows the stored
        // answer reaches adapters added later.
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "int", "ban", "rew");
        assertFalse(com.yandex.mobile.ads.MobileAds.INSTANCE.getConsent());
        assertEquals("Best Proxy VPN", activity.getTitle().toString());
        // The splash's work ran once: one start asks for the network config twice while nothing is cached.
        assertEquals(2, Host.backend.requests.stream().filter(r -> r.startsWith("GET /v1/mediate")).count());
    }
}
