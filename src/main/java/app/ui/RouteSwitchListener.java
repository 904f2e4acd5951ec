/*
 * Reacts to the route checkbox in AppsFragment. Checked stores RoutePrefs "all" true, dims the
 * list and swaps in the listener that ignores taps. Unchecked stores false, restores full opacity
 * and lets taps toggle apps. Either way it marks the fragment changed so onDestroy reconnects.
 */
package app.ui;

import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.strongswan.android.logic.StrongSwanApplication;

public class RouteSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final AppsFragment fragment;
    public final CheckBox routeCheckBox;

    public RouteSwitchListener(AppsFragment fragment,CheckBox routeCheckBox) {
        this.fragment = fragment;
        this.routeCheckBox = routeCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        fragment.changed=true;
        // Reads the checkbox, not isChecked. Both hold the new state.
        if (routeCheckBox.isChecked()) {
            Log.d("ROUTE", "TRUE");
            StrongSwanApplication.RoutePrefs.edit().putBoolean("all", true).apply();
            // Uses the fragment's recyclerView and adapter, so onCreateView must have run before
            // the checkbox can change.
            fragment.recyclerView.setAlpha(0.5F);
            fragment.adapter.listener = new NoOpAppItemListener(fragment);
            fragment.recyclerView.setClickable(false);
        } else {
            Log.d("ROUTE", "FALSE");
            StrongSwanApplication.RoutePrefs.edit().putBoolean("all", false).apply();
            fragment.recyclerView.setAlpha(1);
            fragment.adapter.listener = new AppToggleListener(fragment);
            fragment.recyclerView.setClickable(true);
        }
    }
}
