/*
 * Click handler that ignores app taps; it is used while all apps are routed.
 */
package app.ui;

import android.view.View;

import app.AppAdapter;
import app.AppItem;

public class NoOpAppItemListener implements AppAdapter.AppItemListener {

    public NoOpAppItemListener(AppsFragment fragment) {

    }

    @Override
    public void onAppClick(View view, final AppItem obj, int position) {
    }
}
