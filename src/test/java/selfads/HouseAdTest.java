/*
 * Tests house ads, the ones configured under "sparrow", in the running app and through HouseAd
 * alone. The first test seeds the network cache before MainActivity starts through Host, then
 * follows the banner into the server list and the interstitial that AdActivity shows before
 * connecting, checking the requests on Host's backend. The second test gives HouseAd its own
 * AdBackend and callbacks that collect either the loaded Config's title or an error code, and it
 * changes the URL and status between loads to reach each failure path in turn.
 */
package selfads;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.syleto.sdk.Mediation;
import com.syleto.sdk.ads.manager.AdActivity;
import com.syleto.sdk.ads.manager.model.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdManager;
import app.ui.CountryFragment;
import classicstudio.best.proxy.vpn.Host;
import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;
import kotlin.Unit;
import selfads.views.BannerView;
import server.AdBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseAdTest {

    /** With "sparrow" enabled the server list shows a house banner, and a house interstitial opens before connect; closing it connects. */
    @Test
    public void houseBannerAndInterstitialComeFromTheAdServer() throws Exception {
        // The cache is stamped with the current time, so it counts as fresh and is used without a
        // fetch, as ProcessingTest shows, which leaves sparrow as the only network.
        RuntimeEnvironment.getApplication().getSharedPreferences("network-settings", 0).edit()
                .putString("networks", "[{\"name\":\"sparrow\",\"enable\":true,\"priority\":60,\"app_id\":\"\",\"interstitial_id\":\"house-interstitial\",\"banner_id\":\"house-banner\",\"rewarded_id\":\"\"}]")
                .putLong("networks_ts", System.currentTimeMillis()).apply();
        MainActivity activity = Host.start().get();
        // The tap on connect below is expected to open AdActivity, so the test first waits for the
        // interstitial to become ready.
        assertTrue(Host.run(() -> AdManager.interstitial.isReady()));

        shadowOf(activity).clickMenuItem(R.id.menu_servers);
        assertTrue(Host.run(() -> Host.screen(activity) instanceof CountryFragment));
        ViewGroup banner = ((CountryFragment) Host.screen(activity)).bannerContainer;
        assertTrue(Host.run(() -> banner.getChildCount() == 1 && banner.getChildAt(0) instanceof BannerView));
        TextView ad = (TextView) ((BannerView) banner.getChildAt(0)).getChildAt(0);
        assertTrue(ad.getText().toString().startsWith("Best Proxy VPN Premium"));
        // The logged request line is matched whole: the method, the path and a compact JSON body
        // carrying the banner id from the config and kind 2.
        assertTrue(Host.backend.requests.contains("POST /v1/request {\"unit\":\"house-banner\",\"kind\":2}"));

        activity.onBackPressed();
        assertTrue(Host.run(() -> activity.findViewById(R.id.connect) != null));
        activity.findViewById(R.id.connect).performClick();
        // Robolectric records a started activity instead of running it, so the test reads the
        // intent and builds AdActivity from it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AdActivity> adScreen = Robolectric.buildActivity(AdActivity.class, started).setup();
        ViewGroup content = adScreen.get().findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // The test treats the second child of the ad's root view as the close control, and tapping
        // it has to finish AdActivity.
        root.getChildAt(1).performClick();
        assertTrue(adScreen.get().isFinishing());
        // Robolectric does not move a finishing activity through its lifecycle by itself, so the
        // test drives it to destroyed before waiting for the connection.
        adScreen.pause().stop().destroy();
        assertTrue(Host.run(() -> activity.connected));
    }

    /** AdLoader's error paths: a failed answer, an empty one and an unreachable server reach onFailed; the first request stores the user agent. */
    @Test
    public void failedEmptyAndUnreachableAnswers() throws Exception {
        // Without initialize, which would bind the network config of this test to the other's start.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mediation.INSTANCE.setActivity(activity);
        Mediation.INSTANCE.mContext = activity.getApplicationContext();
        AdBackend backend = new AdBackend("stubs/server");
        List<Object> results = new ArrayList<>();
        // HouseAd takes the ad data and two Kotlin callbacks, one with the loaded Config and one
        // with an error code. Both return Unit, which Java lambdas must hand back explicitly, and
        // both append to the same list, so its size counts the answers and its order shows their
        // sequence.
        HouseAd ad = new HouseAd(new AdData(), (Config config) -> {
            results.add(config.getTitle());
            return Unit.INSTANCE;
        }, (Integer code) -> {
            results.add(code);
            return Unit.INSTANCE;
        });

        // setUrl is on the companion, so the URL is shared by every HouseAd rather than held by
        // this one.
        HouseAd.Companion.setUrl(backend.url() + "/v1/request");
        backend.status = 500;
        ad.load();
        assertTrue(Host.run(() -> results.size() == 1));
        assertEquals(HouseAd.SERVER_ERROR, results.get(0));
        // The user agent is saved on the first request even though that request failed, and it has
        // to equal WebView's default.
        assertEquals(WebSettings.getDefaultUserAgent(activity), activity.getSharedPreferences("SyleTo_sdk_settings", 0).getString("user-agent", ""));

        // This backend answers this path with no ad, which has to come back as NO_FILL rather than
        // SERVER_ERROR.
        HouseAd.Companion.setUrl(backend.url() + "/v1/none");
        backend.status = 0;
        ad.load();
        assertTrue(Host.run(() -> results.size() == 2));
        assertEquals(HouseAd.NO_FILL, results.get(1));

        backend.stop();
        // With the backend stopped, the server cannot be reached, and that gives the same
        // SERVER_ERROR code as the 500 answer did.
        ad.load();
        assertTrue(Host.run(() -> results.size() == 3));
        assertEquals(HouseAd.SERVER_ERROR, results.get(2));
    }
}
