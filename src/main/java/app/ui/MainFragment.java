/*
 * Builds the main screen's views and wires them to MainActivity's state. A tap on the button
 * either starts a connection through VpnConnector or stops the tunnel of the current type. update
 * refreshes the texts from the current server and connected. MainActivity calls update when the
 * tunnel state changes, but only for a fragment added with the tag "Main" whose view exists.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syleto.sdk.BannerAd;

import org.strongswan.android.logic.StrongSwanApplication;

import app.Country;
import app.vpn.VpnConnector;
import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

/**
 * The main screen: the selected server, whether it is connected, and one button that connects
 * (interstitial first) or disconnects. The server's name opens the server list.
 */
public class MainFragment extends Fragment {
    private TextView serverName;
    private TextView state;
    private Button connect;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final MainActivity activity = MainActivity.instance;
        activity.setTitle(R.string.app_name);
        // The splash has set the ad networks up by now, and BannerAd takes them when it is built.
        if (activity.bannerAd == null) {
            activity.bannerAd = new BannerAd();
            activity.invalidateOptionsMenu();
        }
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        serverName = view.findViewById(R.id.server_name);
        state = view.findViewById(R.id.state);
        connect = view.findViewById(R.id.connect);
        serverName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server list replaces this screen without a back stack entry, and
                // MainActivity's back handling returns to the main screen.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainFrame, new CountryFragment()).commit();
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action follows connected at tap time. When disconnected, it connects with an
                // ad first; when connected, it stops the current type's tunnel and then shows an
                // ad.
                if (!activity.connected) {
                    new VpnConnector().connect(true);
                } else if ("A".equals(StrongSwanApplication.getCurrentType())) {
                    activity.stopTypeA(true);
                } else {
                    activity.stopTypeB(true);
                }
            }
        });
        // Filled before returning, so the first frame already shows the current server and state.
        update();
        return view;
    }

    /**
     * Needs the views set in onCreateView, so it must not run before that.
     */
    public void update() {
        Country country = StrongSwanApplication.getCurrentCountry();
        // With no server selected, the no_server string shows instead of a name.
        serverName.setText(country == null ? getString(R.string.no_server) : country.name);
        boolean connected = MainActivity.instance.connected;
        state.setText(connected ? R.string.state_connected : R.string.state_disconnected);
        connect.setText(connected ? R.string.disconnect : R.string.connect);
    }
}
