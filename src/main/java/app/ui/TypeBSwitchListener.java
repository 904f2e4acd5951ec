/*
 * Turns type B on and type A off when the user checks B, and keeps B checked if the user tries to
 * turn off the only active type. Switching writes both ConnType flags, stops the type A
 * connection, moves the service binding to type B, sets the current type to "B" and restarts. It
 * works with TypeASwitchListener through the shared ConnectionFragment fields.
 */
package app.ui;

import android.widget.CompoundButton;

import classicstudio.best.proxy.vpn.MainActivity;

import org.strongswan.android.logic.StrongSwanApplication;

import app.connection.ConnectionRestarter;

public class TypeBSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final ConnectionFragment fragment;

    public TypeBSwitchListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            fragment.typeAOn=false;
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", false).apply();
            StrongSwanApplication.ConnType.edit().putBoolean("type_b", true).apply();
            // This fires TypeASwitchListener with isChecked false; since B is already checked it
            // finds typeBSwitch checked and does nothing.
            fragment.typeASwitch.setChecked(false);
            MainActivity.instance.stopTypeA(false);
            // unbindService throws if type A was not bound, and that case is only printed, so
            // binding B still goes ahead.
            try {
                MainActivity.instance.unbindService(MainActivity.instance.typeAConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MainActivity.instance.bindTypeBService();
            StrongSwanApplication.setCurrentType("B");
            new ConnectionRestarter().restart();
        } else {
            // Only when A is also off, e.g. the user unchecks the active B: B is turned back on
            // and its flag restored.
            if(!fragment.typeASwitch.isChecked()) {
                fragment.typeBOn=true;
                StrongSwanApplication.ConnType.edit().putBoolean("type_b", true).apply();
                // CompoundButton does not call this listener again from inside its own call, so
                // re-checking B leaves the connection as it is.
                fragment.typeBSwitch.setChecked(true);
            }
        }
    }
}
