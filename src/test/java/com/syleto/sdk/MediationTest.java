/*
 * Exercises Mediation's weighting and load rounds for banner, interstitial and rewarded ads
 * against the stub ad SDKs, which answer through posts to the main looper. Each test registers
 * networks with Mediation.setNetwork, which takes a name, a weight and the key or block ids that
 * decide whether a stub load succeeds. It then loads an ad and uses Host.run to wait for a
 * condition while those posts run. The statistics tests point Request's stat URL at an AdBackend
 * serving stubs/server and match the raw text of the requests it logged.
 */
package com.syleto.sdk;

import android.app.Activity;
import android.widget.LinearLayout;

import com.syleto.sdk.api.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import classicstudio.best.proxy.vpn.Host;
import server.AdBackend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Mediation.INSTANCE.initialize(activity);
        // The adapter maps are top-level Kotlin values, held statically, so they are cleared here,
        // after initialize has had its turn, to leave only the networks each test adds with
        // setNetwork.
        ConstantsKt.getAdapters().clear();
        ConstantsKt.getAdaptersDefaults().clear();
    }

    /** Every allowed network is asked for a banner and the highest weight is shown. */
    @Test
    public void bannerShowsTheBestLoadedNetwork() throws Exception {
        Mediation.INSTANCE.setNetwork("ironsource", 20, "key", "", "", "");
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "", "R-M-2", "");
        BannerAd banner = new BannerAd();
        LinearLayout container = new LinearLayout(activity);
        banner.load(container);
        // Both stubs can load here, ironSource because it has an app key and Yandex because it has
        // a banner block id, so the pick rests on weight alone: 40 beats 20, and the single child
        // must be Yandex's AdView.
        assertTrue(Host.run(() -> container.getChildCount() == 1));
        assertTrue(container.getChildAt(0) instanceof com.yandex.mobile.ads.AdView);
        assertTrue(banner.isReady());
    }

    /** A banner round ends with the networks asked for a banner; a closed banner loads anew. */
    @Test
    public void bannerRoundCountsTheAskedNetworksAndLoadsAgainAfterClose() throws Exception {
        Mediation.INSTANCE.setNetwork("ironsource", 20, "key", "", "", "");
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "", "R-M-2", "");
        // With ironSource's "banner" switch off only Yandex is asked, so the round has to close
        // after that one answer for the container to get its child.
        ConstantsKt.getAdaptersAllow().get("ironsource").put("banner", false);
        BannerAd banner = new BannerAd();
        LinearLayout container = new LinearLayout(activity);
        banner.load(container);
        assertTrue(Host.run(() -> container.getChildCount() == 1));

        // Calling the listener's onClosed directly plays a closed banner. The old view is then
        // removed by hand, so that the count of 1 checked next can only come from the second load.
        banner.getListener().onClosed("yandex", "ban");
        container.removeAllViews();
        banner.load(container);
        assertTrue(Host.run(() -> container.getChildCount() == 1));
    }

    /** The listeners' get(): the highest weight, a random one among ties, "" with none. */
    @Test
    public void listenersPickTheHighestWeightAndSpreadTies() {
        BannerAd.Listener banner = new BannerAd().getListener();
        InterstitialAd.Listener interstitial = new InterstitialAd().getListener();
        assertEquals("", banner.get());
        assertEquals("", interstitial.get());
        for (HashMap<String, Integer> map : List.of(banner.getMapNetworks(), interstitial.getMapNetworks())) {
            map.put("a", 3);
            map.put("b", 5);
            map.put("c", 5);
        }
        Set<String> picked = new HashSet<>();
        // The set is shared by both listeners, so it proves that a, the lower weight, is never
        // returned and that b and c each come up at least once, not that each listener spreads
        // ties on its own. If one listener picked each tie half the time, missing one of them over
        // 200 draws would have a chance of 2^-200.
        for (int i = 0; i < 200; i++) {
            picked.add(banner.get());
            picked.add(interstitial.get());
        }
        assertEquals(Set.of("b", "c"), picked);
    }

    /** The shared counter: one failure among loads stays READY, failures of all fall back to IDLE. */
    @Test
    public void interstitialFallsBackToIdleOnlyWhenEveryNetworkFailed() throws Exception {
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "", "", "");
        Mediation.INSTANCE.setNetwork("ironsource", 20, "key", "", "", "");
        InterstitialAd ad = new InterstitialAd();
        ad.load();
        // Yandex has no block id, so its stub reports a failed load, while ironSource's stub holds
        // a key and reports ready. A counter of 2 means both answers are in, and the one failure
        // has not undone READY.
        assertTrue(Host.run(() -> ad.isReady() && ad.getListener().getCounter() == 2));
        // Yandex outweighs ironSource at 40 to 20, yet the pick has to be ironsource, because only
        // a network that loaded may be chosen.
        assertEquals("ironsource", ad.getListener().get());

        // Registering ironSource again with an empty key makes both networks fail the next round.
        // The counter is expected at 2 again, not 4, so it counts only the current round's
        // answers, and with no success the state falls back to IDLE.
        Mediation.INSTANCE.setNetwork("ironsource", 20, "", "", "", "");
        ad.load();
        assertTrue(Host.run(() -> ad.getState() == InterstitialAd.State.IDLE && ad.getListener().getCounter() == 2));
    }

    /** A rewarded ad loads, shows, rewards and closes through the app's callback. */
    @Test
    public void rewardedAdLoadsShowsAndRewards() throws Exception {
        AdBackend backend = new AdBackend("stubs/server");
        Request.INSTANCE.setStatUrl(backend.url() + "/v1/stats/");
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "", "", "R-M-3");
        List<String> events = new ArrayList<>();
        RewardedAds ads = new RewardedAds();
        // The callback only records the order of its calls: the expected list puts the reward
        // before the close, both naming yandex.
        ads.setCallback(new RewardedCallback() {
            @Override
            public void onClosed(String name) {
                events.add("closed " + name);
            }

            @Override
            public void onReward(String name) {
                events.add("reward " + name);
            }
        });
        ads.load();
        assertTrue(Host.run(ads::isReady));
        ads.show();
        assertTrue(Host.run(() -> events.size() == 2));
        assertEquals(List.of("reward yandex", "closed yandex"), events);
        // A shown ad is used up, so isReady stays false until load() runs again.
        assertFalse(ads.isReady());
        // The show and the click that the reward counts as go out together.
        assertTrue(Host.run(() -> backend.requests.size() == 1));
        // These checks match raw text, including the spaces around the colon, so a change in how
        // the body is formatted breaks them even if its content stays the same.
        assertTrue(backend.requests.get(0).contains("\"type\" : \"rew\""));
        assertTrue(backend.requests.get(0).contains("\"click\" : 1"));
    }

    /** Sparrow serves no rewarded ads: a round where every asked network failed ends, and load() asks again. */
    @Test
    public void rewardedRoundEndsWhenTheAskedNetworksFailed() throws Exception {
        Mediation.INSTANCE.setNetwork("sparrow", 60, "", "", "", "");
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "", "", "");
        RewardedAds ads = new RewardedAds();
        ads.load();
        // No state marks the end of a failed round, so the loop gives it a fixed time instead. It
        // makes 50 passes of idling the main looper and sleeping 20 ms, about one second, and
        // anything posted in the meantime runs on the next pass.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Mediation.INSTANCE.setNetwork("yandex", 40, "", "", "", "R-M-3");
        // This load has to start a new round for the Yandex rewarded id to be used, so reaching
        // ready shows that the round in which both networks failed has ended.
        ads.load();
        assertTrue(Host.run(ads::isReady));
    }

    /** Statistics are posted; a failed post is queued and sent again with a later call; without "show" nothing goes. */
    @Test
    public void statisticsAreQueuedOnFailureAndRetried() throws Exception {
        AdBackend backend = new AdBackend("stubs/server");
        Request.INSTANCE.setStatUrl(backend.url() + "/v1/stats/");
        HashMap<String, Integer> counts = new HashMap<>(java.util.Map.of("show", 1, "click", 1));

        backend.status = 500;
        // The queue is read at once, without Host.run, so the test needs statSend to have finished
        // its post before it returns.
        Request.INSTANCE.statSend("yandex", "int", counts);
        assertEquals(1, Request.INSTANCE.getStatQueue().size());

        backend.status = 0;
        backend.requests.clear();
        // This call's own post goes out first and the queued one follows it. As a result,
        // requests[0] carries admob, requests[1] the retried yandex stat with its click of 1, and
        // the queue is left empty.
        Request.INSTANCE.statSend("admob", "ban", new HashMap<>(java.util.Map.of("show", 1, "click", 0)));
        assertEquals(0, Request.INSTANCE.getStatQueue().size());
        assertEquals(2, backend.requests.size());
        assertTrue(backend.requests.get(0).contains("\"net\" : \"admob\""));
        assertTrue(backend.requests.get(1).contains("\"net\" : \"yandex\""));
        assertTrue(backend.requests.get(1).contains("\"click\" : 1"));

        // A map without a "show" count sends nothing: no request is logged, so the count stays at
        // 2.
        Request.INSTANCE.statSend("admob", "ban", new HashMap<>(java.util.Map.of("click", 1)));
        assertEquals(2, backend.requests.size());
        backend.stop();
    }
}
