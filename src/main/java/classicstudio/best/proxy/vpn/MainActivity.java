/*
 * Keeps the app-wide connection state in connected, which updateState recomputes whenever either
 * type's service reports a change and then passes to StrongSwanApplication and the main screen.
 * The static instance and activity fields let fragments and helpers reach this activity, so they
 * rely on onCreate having run. Type A connects by handing a profile bundle to VpnStateService, and
 * type B is stopped through Core. AdManager wraps connects and disconnects with ads, and Mediation
 * receives every lifecycle callback.
 */
package classicstudio.best.proxy.vpn;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cipher.Encrypt;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.VpnService;
import com.syleto.sdk.BannerAd;
import com.syleto.sdk.Mediation;

import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.VpnStateService;

import java.util.ArrayList;

import app.AppItem;
import app.Country;
import app.ads.AdManager;
import app.ui.AppsFragment;
import app.ui.ConnectionFragment;
import app.ui.CountryFragment;
import app.ui.HelpFragment;
import app.ui.MainFragment;
import app.ui.SplashFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The launcher activity. It holds the bindings to the services of both connection types, starts
 * and stops their tunnels, and shows the splash, then the main screen and the menu's screens in
 * mainFrame.
 */
public class MainActivity extends AppCompatActivity {
    public static MainActivity instance;
    public static Activity activity;

    public boolean connected;
    /**
     * connectTypeA sets this to true when an ad is to come before the connect.
     */
    public boolean connectAfterAd;
    public BannerAd bannerAd;
    /**
     * A main-thread handler: state callbacks post here so updateState and its view updates run on
     * the UI thread, and ConnectionRestarter queues its connect on it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public VpnStateService typeAService;

    private final VpnStateService.VpnStateListener typeAListener = new VpnStateService.VpnStateListener() {
        @Override
        public void stateChanged() {
            // Posting rather than calling keeps the update on the main thread, whatever thread the
            // service calls from.
            handler.post(MainActivity.this::updateState);
        }
    };

    private final Function1<Core.State, Unit> typeBCallback = new Function1<Core.State, Unit>() {
        @Override
        public Unit invoke(Core.State state) {
            handler.post(MainActivity.this::updateState);
            return Unit.INSTANCE;
        }
    };

    public ServiceConnection typeAConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the expected binder type is accepted. Any other binder leaves typeAService
            // null, so type A connects do nothing.
            if (service instanceof VpnStateService.LocalBinder) {
                typeAService = ((VpnStateService.LocalBinder) service).getService();
                typeAService.registerListener(typeAListener);
                // Read once at bind time, so a tunnel that is already up shows as connected.
                updateState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes connectTypeA return without connecting until the service binds
            // again.
            typeAService = null;
        }
    };

    public ServiceConnection typeBConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof VpnService.LocalBinder) {
                ((VpnService.LocalBinder) service).registerCallback(typeBCallback);
                updateState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        activity = this;
        setContentView(R.layout.activity_main);
        // Only the current type's service is bound here, and bindTypeBService is public so it can
        // be bound later.
        if ("A".equals(StrongSwanApplication.getCurrentType())) {
            bindService(new Intent(this, VpnStateService.class), typeAConnection, Context.BIND_AUTO_CREATE);
        } else {
            bindTypeBService();
        }
        // The splash is added only on a fresh start; after recreation, the fragment manager
        // restores the screen that was shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new SplashFragment()).commit();
        }
    }

    public void bindTypeBService() {
        bindService(new Intent(this, VpnService.class), typeBConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Follows the tunnels' state: `connected` is true while one of them is up.
     */
    public void updateState() {
        // Either tunnel counts. For example, a null typeAService with Core in Connected gives
        // true, and type A CONNECTED with Core stopped also gives true.
        connected = (typeAService != null && typeAService.getState() == VpnStateService.State.CONNECTED)
                || Core.INSTANCE.getState() == Core.State.Connected;
        StrongSwanApplication.setConnectState(connected);
        // Only a main screen added with the tag "Main" and with its view created is refreshed.
        Fragment main = getSupportFragmentManager().findFragmentByTag("Main");
        if (main instanceof MainFragment && main.getView() != null) {
            ((MainFragment) main).update();
        }
    }

    /**
     * Connects the selected server through VpnStateService. With showAd the interstitial comes
     * first, and AdManager connects once it is closed.
     */
    public void connectTypeA(Boolean showAd) {
        if (showAd) {
            // The flag tells AdManager to connect once the ad closes, and the return leaves the
            // connect to that later call.
            connectAfterAd = true;
            AdManager.show();
            return;
        }
        Country country = StrongSwanApplication.getCurrentCountry();
        // Without a bound service or a selected server, the call does nothing.
        if (typeAService == null || country == null) return;
        // The state is marked connected before the service reports it, and updateState later
        // overwrites it with the reported state.
        StrongSwanApplication.setConnectState(true);
        Bundle profile = new Bundle();
        profile.putString("name", country.name);
        profile.putString("gateway", country.host);
        profile.putInt("port", country.port);
        profile.putString("password", Encrypt.decode(this, country.password));
        profile.putString("method", country.method);
        // When "all" is unset or true, the profile carries no app list. Otherwise it lists the
        // packages chosen in AppsPrefs, read fresh.
        if (!StrongSwanApplication.RoutePrefs.getBoolean("all", true)) {
            ArrayList<String> apps = new ArrayList<>();
            for (AppItem app : AppItem.UpdateSelectedApps()) apps.add(app.packageName);
            profile.putStringArrayList("selected_apps", apps);
        }
        typeAService.connect(profile, true);
    }

    /** Stops the type A tunnel; with showAd an interstitial follows. */
    public void stopTypeA(Boolean showAd) {
        // A missing service is skipped, but the state is set to disconnected either way.
        if (typeAService != null) typeAService.disconnect();
        StrongSwanApplication.setConnectState(false);
        if (showAd) AdManager.show();
    }

    /** Stops the type B tunnel; with showAd an interstitial follows. */
    public void stopTypeB(Boolean showAd) {
        disconnectTypeB();
        if (showAd) AdManager.show();
    }

    public void disconnectTypeB() {
        StrongSwanApplication.setConnectState(false);
        // The state is marked off before Core stops the service, and the type B callback then
        // brings connected to false through updateState.
        Core.INSTANCE.stopService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The screens need the ad networks, so the menu comes with the main screen.
        if (bannerAd != null) getMenuInflater().inflate(R.menu.main, menu);
        // Returning true keeps the menu shown even when it was left empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.menu_servers) fragment = new CountryFragment();
        else if (id == R.id.menu_apps) fragment = new AppsFragment();
        else if (id == R.id.menu_connection) fragment = new ConnectionFragment();
        else if (id == R.id.menu_help) fragment = new HelpFragment();
        else return super.onOptionsItemSelected(item);
        // Menu screens go in without a tag or back stack entry, and onBackPressed returns from
        // them to the main screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, fragment).commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Mediation hears every back press first, whatever happens next.
        Mediation.INSTANCE.onBackPressed();
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.mainFrame);
        // On the splash, before the banner exists, and on the main screen itself, back falls
        // through to the default behavior.
        if (bannerAd != null && !(current instanceof MainFragment)) {
            // The main screen is re-added with the tag "Main" so updateState can find it.
            getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new MainFragment(), "Main").commit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mediation is told after the system call on the way up, and before it on the way down in
        // onPause, onStop and onDestroy.
        Mediation.INSTANCE.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Mediation.INSTANCE.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mediation.INSTANCE.onResume();
    }

    @Override
    protected void onPause() {
        Mediation.INSTANCE.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Mediation.INSTANCE.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Mediation.INSTANCE.onDestroy();
        super.onDestroy();
    }
}
