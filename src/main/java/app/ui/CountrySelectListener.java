/*
 * Handles a tap on a server row: stores the country as current, connects to it without an ad, and
 * replaces the main frame with a new MainFragment tagged "Main".
 */
package app.ui;

import android.view.View;

import classicstudio.best.proxy.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

import app.Country;
import app.CountryAdapter;

import app.vpn.VpnConnector;

public class CountrySelectListener implements CountryAdapter.CountryItemListener {


    public final CountryFragment fragment;


    public CountrySelectListener(CountryFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onCountryClick(View view, Country obj, int position) {
        StrongSwanApplication.setCurrentCountry(obj);

        new VpnConnector().connect(false);


        // getFragmentManager() returns null once the fragment is detached, and then the screen
        // switch is skipped; the connect above still runs.
        if (fragment.getFragmentManager() != null) {
            fragment.getFragmentManager().beginTransaction().replace(R.id.mainFrame, new MainFragment(), "Main")
                    .commitAllowingStateLoss();

        }
    }
}
