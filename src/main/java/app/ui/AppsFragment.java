/*
 * Lists installed apps and lets the user route either all traffic or only selected apps. The route
 * checkbox shows RoutePrefs key "all", default true. While it is checked the list is dimmed and
 * clicks go to a listener that ignores them; otherwise clicks toggle each app in AppsPrefs. The
 * listeners set changed, and onDestroy uses it to reconnect so new routing applies.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

import app.AppAdapter;
import app.AppItem;

import org.strongswan.android.logic.StrongSwanApplication;

public class AppsFragment extends Fragment {
    public Boolean changed;
    public AppAdapter adapter;
    public RecyclerView recyclerView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        MainActivity.instance.setTitle(R.string.menu_apps);

        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        // Reset on each view creation; only the click and checkbox listeners set it to true.
        this.changed=false;
        CheckBox routeCheckBox = view.findViewById(R.id.route_enabled);


        boolean allRoutes = StrongSwanApplication.RoutePrefs.getBoolean("all", true);

        recyclerView = view.findViewById(R.id.recyclerViewApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        adapter = new AppAdapter(getContext(), AppItem.getApps());
        recyclerView.setAdapter(adapter);

        if (allRoutes) {

            routeCheckBox.setChecked(true);

            // Half alpha marks the list as inactive while every app is routed.
            recyclerView.setAlpha(0.5F);
            adapter.listener = new NoOpAppItemListener(this);
            recyclerView.setClickable(false);
        } else {

            adapter.listener = new AppToggleListener(this);
            recyclerView.setClickable(true);
        }

        // Attached after setChecked above, so the initial state does not fire the listener and
        // mark the page as changed.
        routeCheckBox.setOnCheckedChangeListener(new RouteSwitchListener(this, routeCheckBox));

        return view;
    }

    @Override
    public void onDestroy() {

        // Reconnect so the changed routing takes effect
        if (changed) {
            if (MainActivity.instance.connected) {
                // With no selected server there is nothing to reconnect to, so refresh the server
                // list and tell the user.
                if (StrongSwanApplication.getCurrentCountry() == null) {
                    StrongSwanApplication.UpdateList();
                    Toast.makeText(StrongSwanApplication.getContext(), StrongSwanApplication.getContext().getString(R.string.error_servers_list), Toast.LENGTH_SHORT).show();
                } else {

                    // E.g. connected on type A after toggling an app: stopTypeA(false) then
                    // connectTypeA(false), both without an ad. Type B is only disconnected here.
                    if (StrongSwanApplication.getCurrentType().equals("A")) {
                        MainActivity.instance.stopTypeA(false);
                        MainActivity.instance.connectTypeA(false);
                    }

                    if (StrongSwanApplication.getCurrentType().equals("B")) {
                        MainActivity.instance.disconnectTypeB();
                    }
                }
            }
        }

        super.onDestroy();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }
}
