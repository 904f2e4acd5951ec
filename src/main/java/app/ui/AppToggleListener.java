/*
 * Handles a click on one app row while per-app routing is on. It flips that app's boolean in
 * AppsPrefs, keyed by package name with false as default, and colours the row to match. It also
 * sets the fragment's changed flag so AppsFragment reconnects when it is destroyed.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import classicstudio.best.proxy.vpn.R;

import com.google.android.material.snackbar.Snackbar;

import app.AppAdapter;
import app.AppItem;

import org.strongswan.android.logic.StrongSwanApplication;

public class AppToggleListener implements AppAdapter.AppItemListener {

    public final AppsFragment fragment;

    public AppToggleListener(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAppClick(View view, final AppItem obj, int position) {
        fragment.changed=true;
        Snackbar.make(view, obj.name, Snackbar.LENGTH_SHORT).show();
        LinearLayout lyt_parent = view.findViewById(R.id.lyt_parent);

        // E.g. the first click on an app with no stored entry reads false, stores true and
        // highlights the row; a second click stores false and clears the background.
        if (StrongSwanApplication.AppsPrefs.getBoolean(obj.packageName, false)) {
            StrongSwanApplication.AppsPrefs.edit().putBoolean(obj.packageName, false).apply();
            lyt_parent.setBackgroundResource(0);
        } else {
            StrongSwanApplication.AppsPrefs.edit().putBoolean(obj.packageName, true).apply();
            lyt_parent.setBackgroundColor(fragment.getResources().getColor(R.color.enable_app));
        }
    }
}
