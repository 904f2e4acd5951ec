/*
 * Starts or stops the VPN for the current server and connection type. Type A is handed to
 * MainActivity. For type B, when i_2.g accepts the context, connect toggles: it disconnects if
 * connected; otherwise it shows an ad first (AdManager calls back with showAd false) or builds a
 * shadowsocks Profile from the country, saves it and starts the service.
 */
package app.vpn;

import android.util.Log;
import android.widget.Toast;

import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

import com.cipher.Encrypt;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import i.a.b.b.g.i_2;

import app.AppItem;
import app.Country;
import app.ads.AdManager;

import java.sql.SQLException;
import java.util.List;

import org.strongswan.android.logic.StrongSwanApplication;

public class VpnConnector {

    public void connect(Boolean showAd) {
        Country defaultCountry = StrongSwanApplication.getCurrentCountry();

        // No server selected: refresh the list and warn, with no connect attempt.
        if (defaultCountry == null) {
            StrongSwanApplication.UpdateList();
            Toast.makeText(StrongSwanApplication.getContext(), StrongSwanApplication.getContext().getString(R.string.error_servers_list), Toast.LENGTH_SHORT).show();
        }else{

        if (StrongSwanApplication.getCurrentType().equals("A")) {
            MainActivity.instance.connectTypeA(showAd);
        }

        if (StrongSwanApplication.getCurrentType().equals("B")) {
            MainActivity activity = MainActivity.instance;
            if (i_2.g(StrongSwanApplication.getContext())) {
                // For type B this call toggles, so a second call while connected disconnects.
                if (StrongSwanApplication.getConnectState()) {
                    activity.disconnectTypeB();
                } else {
                if(showAd) {
                    // AdManager later clears this flag and calls connect(false), which takes the
                    // else branch below.
                    activity.connectAfterAd=true;
                    AdManager.show();
                }else{
                    AdManager.preload();
                    // Marked connected before the service starts, so a repeated call takes the
                    // disconnect branch.
                    StrongSwanApplication.setConnectState(true);

                    Profile profile = new Profile();

                    // Only the selected apps go through the proxy
                    if (!StrongSwanApplication.RoutePrefs.getBoolean("all", true)) {

                        List<AppItem> selectedApps = AppItem.UpdateSelectedApps();
                        // With nothing selected, proxyApps is set false and no individual list is
                        // added.
                        if (selectedApps.size() < 1) {
                            try{
                                profile.setProxyApps(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        } else {
                                StringBuilder selectedBuilder = new StringBuilder();

                                // Newline-separated package names, e.g. "a.b" and "c.d" give
                                // "a.b\nc.d\n" with a trailing newline.
                                for (int i = 0; i< selectedApps.size();i++) {
                                    try {
                                        selectedBuilder.append(selectedApps.get(i).packageName);
                                        selectedBuilder.append('\n');
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                profile.setIndividual(selectedBuilder.toString());
                                profile.setProxyApps(true);
                            }
                        }

                    profile.setPlugin("v2ray-plugin;tls;host=tunnel.example;loglevel=none");
                    profile.setId(1);
                    profile.setName(defaultCountry.name);
                    profile.setHost(defaultCountry.host);
                    profile.setRemotePort(defaultCountry.port);
                    // The stored password is passed through Encrypt.decode before use.
                    profile.setPassword(
                            Encrypt.decode(StrongSwanApplication.getContext(), defaultCountry.password)
                    );
                    profile.setMethod(defaultCountry.method);
                    profile.setRemoteDns("127.0.0.1");
                    profile.setDirty(true);
                    Log.d("PROF",String.valueOf(profile.getName()));


                    // If saving the profile throws SQLException, switchProfile is skipped, but
                    // startService below still runs.
                    try {
                        Profile prof = ProfileManager.INSTANCE.createProfile(profile);
                        Core.INSTANCE.switchProfile(prof.getId());
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                    }
                    Core.INSTANCE.startService();
                }

                }
            }
        }
        // Checked again after the A or B branch, so the connection-status toast shows for either
        // type.
        if (!i_2.g(StrongSwanApplication.getContext())) {
            Toast.makeText(StrongSwanApplication.getContext(), StrongSwanApplication.getContext().getString(R.string.error_connection_status), Toast.LENGTH_SHORT).show();
        }
      }
    }
}
