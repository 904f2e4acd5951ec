/*
 * Shows interstitial ads and ties them to the type B connect flow. VpnConnector.connect(true) sets
 * MainActivity.instance.connectAfterAd and calls show(). The real connection then starts through
 * connect(false), either from the listener once the ad closes or at once when no ad is ready. One
 * static interstitial is created lazily, and create() and preload() keep a load pending. Each
 * method catches and prints its own exceptions.
 */
package app.ads;

import classicstudio.best.proxy.vpn.MainActivity;

import app.vpn.VpnConnector;

import com.syleto.sdk.InterstitialAd;
import com.syleto.sdk.InterstitialAdListener;

import org.strongswan.android.logic.StrongSwanApplication;

public class AdManager {

    public static InterstitialAd interstitial;

    /**
     * Ad callbacks shared by the one interstitial; create() attaches it.
     */
    public static InterstitialAdListener listener = new InterstitialAdListener() {

        @Override
        public void onClosed(String placement) {
            try {
                // Clear the flag before connecting, so the connect(false) call cannot come back
                // through this path and connect twice.
                if(MainActivity.instance.connectAfterAd) {
                    MainActivity.instance.connectAfterAd=false;
                    new VpnConnector().connect(false);
                }else{
                    // With no pending connect, load the next ad, but only while not connected.
                    if(!StrongSwanApplication.getConnectState())
                    interstitial.load();
                }
            }catch (Exception e){e.printStackTrace();}
        }
    };

    public static void show(){
        try {
            // No ad while connected; connectAfterAd is left untouched in that case.
            if (StrongSwanApplication.getConnectState()) return;

                if(interstitial==null){create();}

            if (interstitial.isReady()) {
                    interstitial.show();
                }else{
                interstitial.load();
                // When no ad is ready, the user is not kept waiting: the connect goes ahead now,
                // while the ad keeps loading for a later call.
                if(MainActivity.instance.connectAfterAd) {
                    MainActivity.instance.connectAfterAd=false;
                    new VpnConnector().connect(false);
                }
                }
            }catch (Exception e){e.printStackTrace();
            }
    }

    public static void create(){
        try {
            interstitial=new InterstitialAd();
            interstitial.setListener(listener);
            preload();
        }catch (Exception e){e.printStackTrace();
        }
    }

    public static void preload(){
       try{
            // create() calls back into preload() with the new ad, so return here to avoid a second
            // load.
            if(interstitial==null){
                create();
                return;
            }
            if (!interstitial.isReady()) {
                interstitial.load();
            }
        }catch (Exception e){e.printStackTrace();
        }
    }
}
