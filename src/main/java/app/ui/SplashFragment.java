/*
 * Loading screen that runs the app's startup work once, then hands over to MainFragment. A delayed
 * task refreshes the server list and picks a random server if none is set. It also loads the app
 * list in the background, sets up ad mediation and the interstitial, and asks for consent while
 * not connected. Most steps are wrapped in their own try, so one failure still lets navigation to
 * MainFragment happen.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

import com.google.android.gms.ads.MobileAds;
import com.syleto.sdk.Mediation;
import com.syleto.sdk.consent.gdpr.GDPR;

import org.strongswan.android.logic.StrongSwanApplication;

import app.ads.AdManager;

import app.AppItem;

public class SplashFragment extends Fragment {

    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MainActivity.instance.setTitle(R.string.splash_loading);
        return inflater.inflate(R.layout.splash, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted on every onResume and removed in onPause, so the startup work runs once, after
        // the screen has stayed 500 ms. The Handler uses the creating thread's looper, here the
        // main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                StrongSwanApplication.UpdateList();

                if (StrongSwanApplication.getCurrentCountry() == null) {
                    StrongSwanApplication.randomServer();
                }

                k.d.a.a.b updater = new k.d.a.a.b(MainActivity.activity);
                updater.c = k.d.a.a.l.b.NOTIFICATION;
                updater.d_3 = k.d.a.a.l.d.GOOGLE_PLAY;
                (updater.n = new k.d.a.a.i_2(updater.a, false, updater.d_3, null, new k.d.a.a.a(updater))).execute();

                try {
                    // Runs loadApps off the main thread so the splash screen does not block on
                    // reading installed apps.
                    AsyncTask.execute(AppItem::loadApps);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Activity activity = MainActivity.activity;
                try {
                    Mediation.INSTANCE.initialize(activity);
                    Mediation.INSTANCE.setDefaultsNetwork("admob", 90, activity.getString(R.string.admob_app_id), activity.getString(R.string.admob_interstitial_id), activity.getString(R.string.admob_banner_id), "");
                    MobileAds.setAppMuted(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Prepares the interstitial now, so an ad can be ready when the user first
                // connects.
                AdManager.create();
                if (!StrongSwanApplication.getConnectState()) {
                    try {
                        GDPR gdpr = new GDPR();
                        gdpr.consentProcess(activity.getString(R.string.policy_url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // If the fragment is detached by now, fall back to the activity's own fragment
                // manager so the app still leaves the splash screen.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().replace(R.id.mainFrame, new MainFragment(), "Main")
                            .commitAllowingStateLoss();
                } else {
                    MainActivity.instance.getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, new MainFragment(), "Main")
                        .commitAllowingStateLoss();
                }
            }
        }, 500);

    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }
}
