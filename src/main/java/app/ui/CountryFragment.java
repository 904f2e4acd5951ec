/*
 * Lists servers for the active connection type and connects to the one the user taps. The list
 * comes from StrongSwanApplication list A or B, chosen by the ConnType flags, and is rebuilt on a
 * swipe refresh after UpdateList. A tap stores the country, starts a connection without an ad and
 * returns to MainFragment. While not connected, onResume shows or loads the banner from
 * MainActivity.
 */
package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

import app.Country;
import app.CountryAdapter;

import org.strongswan.android.logic.StrongSwanApplication;

import app.vpn.VpnConnector;

public class CountryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public RecyclerView recyclerView;
    public CountryAdapter adapter;
    public LinearLayout bannerContainer;
    public SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        MainActivity.instance.setTitle(R.string.menu_servers);

        View view = inflater.inflate(R.layout.fragment_country, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        bannerContainer = view.findViewById(R.id.banner);

        // Start with list B, then pick by ConnType: type_a picks list A, type_b picks list B, and
        // B wins when both are true. With neither flag set, list B stays.
        adapter = new CountryAdapter(getContext(), StrongSwanApplication.getListB());
        if (StrongSwanApplication.ConnType.getBoolean("type_a", false)){
            adapter = new CountryAdapter(getContext(), StrongSwanApplication.getListA());
        }
        if (StrongSwanApplication.ConnType.getBoolean("type_b", false)){
            adapter = new CountryAdapter(getContext(), StrongSwanApplication.getListB());
        }

        recyclerView.setAdapter(adapter);

        adapter.listener = new CountrySelectListener(this);

        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        StrongSwanApplication.UpdateList();
        // Unlike onCreateView there is no default here: with neither flag true the current adapter
        // is kept, and only its listener is replaced below.
        if (StrongSwanApplication.ConnType.getBoolean("type_a", false)){
            adapter = new CountryAdapter(getContext(), StrongSwanApplication.getListA());
        }
        if (StrongSwanApplication.ConnType.getBoolean("type_b", false)){
            adapter = new CountryAdapter(getContext(), StrongSwanApplication.getListB());
        }

        // Same steps as CountrySelectListener, plus a fade transition on the switch back to
        // MainFragment.
        adapter.listener = new CountryAdapter.CountryItemListener() {
            @Override
            public void onCountryClick(View view, Country obj, int position) {
                StrongSwanApplication.setCurrentCountry(obj);
                new VpnConnector().connect(false);
                if (getFragmentManager() != null) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.mainFrame, new MainFragment(), "Main")
                            .commitAllowingStateLoss();
                }
            }
        };

        // Setting the adapter again makes the list show the rebuilt data.
        recyclerView.setAdapter(adapter);

        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        Log.d("FC", String.valueOf(StrongSwanApplication.getConnectState()));
        Log.d("FRAGMENT","onResume");
        // Banner appears only while not connected; if it is not yet ready, load(bannerContainer)
        // is called instead of show.
        if(!StrongSwanApplication.getConnectState()) {

            if (MainActivity.instance.bannerAd.isReady()) {
                Log.d("BANNER C", "READY");
                MainActivity.instance.bannerAd.show(bannerContainer);
            } else {
                Log.d("BANNER C", "LOAD");
                MainActivity.instance.bannerAd.load(bannerContainer);
            }
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
