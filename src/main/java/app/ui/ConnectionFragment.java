/*
 * Shows two switches for connection types A and B and keeps exactly one of them on. It reads
 * ConnType keys type_a (default false) and type_b (default true), settles the stored values to a
 * single active type, and sets the switches to match. Later changes go through TypeASwitchListener
 * and TypeBSwitchListener, which read and write the public fields here.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import classicstudio.best.proxy.vpn.MainActivity;
import classicstudio.best.proxy.vpn.R;

import org.strongswan.android.logic.StrongSwanApplication;

public class ConnectionFragment extends Fragment {
    public Boolean typeAOn;
    public Boolean typeBOn;
    public SwitchCompat typeASwitch,typeBSwitch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        MainActivity.instance.setTitle(R.string.menu_connection);

        View view = inflater.inflate(R.layout.fragment_connection, container, false);

       typeASwitch = view.findViewById(R.id.switch_type_a);
        typeBSwitch = view.findViewById(R.id.switch_type_b);


        typeBOn = StrongSwanApplication.ConnType.getBoolean("type_b", true);
        typeAOn = StrongSwanApplication.ConnType.getBoolean("type_a", false);

        // Neither type is on: fall back to type B
        if (typeAOn == false && typeBOn==false) {
            typeBOn = true;
            typeAOn = false;
            // Persist the fallback so later reads of ConnType agree with the switches.
            StrongSwanApplication.ConnType.edit().putBoolean("type_b", true).apply();
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", false).apply();
            typeBSwitch.setChecked(true);
            typeASwitch.setChecked(false);
        }

        // If both flags are stored true, A wins: this block clears typeBOn so the next one is
        // skipped, and type_b is written false.
        if (typeAOn) {
            typeBOn = false;
            StrongSwanApplication.ConnType.edit().putBoolean("type_b", false).apply();
            typeBSwitch.setChecked(false);
            typeASwitch.setChecked(true);
        }

        if (typeBOn) {
            typeAOn = false;
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", false).apply();
            typeASwitch.setChecked(false);
            typeBSwitch.setChecked(true);
        }

        // Listeners are attached only after the switches are set, so the setChecked calls above do
        // not stop, rebind or restart a connection.
        typeASwitch.setOnCheckedChangeListener(new TypeASwitchListener(this));

        typeBSwitch.setOnCheckedChangeListener(new TypeBSwitchListener(this));


        return view;

    }
}
