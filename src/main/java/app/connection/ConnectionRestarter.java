/*
 * Brings the selected server and any live connection over to the connection type just switched to.
 */
package app.connection;

import java.util.List;

import org.strongswan.android.logic.StrongSwanApplication;

import app.Country;
import app.vpn.VpnConnector;
import classicstudio.best.proxy.vpn.MainActivity;

/**
 * Runs after a switch of the connection type: the selected server is one of the new type's, and a
 * connection that was live comes back up on it, with no ad.
 */
public class ConnectionRestarter {

    public void restart() {
        // Any type other than "A" takes list B.
        List<Country> list = "A".equals(StrongSwanApplication.getCurrentType())
                ? StrongSwanApplication.getListA() : StrongSwanApplication.getListB();
        // A null current server or one from the other list is never contained here, so
        // randomServer is called.
        if (!list.contains(StrongSwanApplication.getCurrentCountry())) {
            StrongSwanApplication.randomServer();
        }
        // MainActivity must already have been created, because instance is read without a null
        // check.
        MainActivity activity = MainActivity.instance;
        // The stop of the old type reaches `connected` through the handler, so it still tells
        // whether the connection was live. The connect is queued behind the new service binding.
        if (activity.connected) {
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Passing false skips the interstitial.
                    new VpnConnector().connect(false);
                }
            });
        }
    }
}
