/*
 * Test harness shared by the app tests. launch binds the two VPN services, starts an AdBackend
 * serving files under stubs/server, points the mediation, statistics and house-ad URLs at it, and
 * builds MainActivity. start also waits for the main screen. run drives the main looper in steps,
 * so posted and delayed work happens while a test waits for a condition.
 */
package classicstudio.best.proxy.vpn;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.github.shadowsocks.bg.VpnService;
import com.syleto.sdk.api.Request;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.strongswan.android.logic.VpnStateService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.MainFragment;
import selfads.HouseAd;
import server.AdBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does and Robolectric leaves out: a bound service gets its service's binder. It
 * also starts the SDK backend's stand-in and points the SDK's URLs at it, then launches the app.
 */
public class Host {
    /**
     * Static, so tests can read the requests of the backend started by the latest launch.
     */
    public static AdBackend backend;

    public static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // Waits for MainFragment, but start returns either way, leaving each test to assert what
        // it needs.
        run(() -> screen(controller.get()) instanceof MainFragment);
        return controller;
    }

    /** Starts the services and the backend, then launches the app without waiting for the splash. */
    public static ActivityController<MainActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : java.util.List.of(VpnStateService.class, VpnService.class)) {
            Intent intent = new Intent(app, type);
            // Each service is built and created for real, so onBind returns its actual binder.
            Service service = Robolectric.buildService(type, intent).create().get();
            // From here on, bindService with this intent receives that service's binder, as it
            // would on a device.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
        }
        backend = new AdBackend("stubs/server");
        // The URLs are replaced before the activity exists, so its first requests already go to
        // the backend.
        Request.INSTANCE.setMediationUrl(backend.url() + "/v1/mediate/");
        Request.INSTANCE.setStatUrl(backend.url() + "/v1/stats/");
        HouseAd.Companion.setUrl(backend.url() + "/v1/request");
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static Fragment screen(MainActivity activity) {
        // The current screen is whichever fragment sits in mainFrame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFrame);
    }

    /** Lets the main looper and its delayed messages run until the condition holds, 10 s at most. */
    public static boolean run(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 100 ms and sleeps 10 ms of real time for
        // background threads. 1000 rounds give about 10 s of real sleep and 100 s of looper time.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked after idling, so the work it waits on has had a turn first.
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        // Returns false after the last round; callers wrap run in assertTrue so that this fails
        // the test.
        return false;
    }
}
