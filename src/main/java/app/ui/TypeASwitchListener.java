package app.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import classicstudio.best.proxy.vpn.MainActivity;

import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.VpnStateService;

import app.connection.ConnectionRestarter;

/**
 * Turning type A on turns type B off, moves the service binding and restarts. Turning A off is
 * undone unless B is on, so one type stays selected.
 */
public class TypeASwitchListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Instance of the parent fragment
     */
    public final ConnectionFragment fragment;

    /**
     * Constructor for the listener passing the instance of the parent fragment
     *
     * @param fragment instance of the parent fragment
     */
    public TypeASwitchListener(ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            fragment.typeBOn=false;
            StrongSwanApplication.ConnType.edit().putBoolean("type_b", false).apply();
            StrongSwanApplication.ConnType.edit().putBoolean("type_a", true).apply();
            // This fires TypeBSwitchListener with false. A is already checked, so that listener
            // does nothing.
            fragment.typeBSwitch.setChecked(false);
            MainActivity.instance.stopTypeB(false);
            // Move the service binding from type B to type A
            MainActivity activity = MainActivity.instance;
            try {
                // Pending handler messages are cleared before the type B service is unbound.
                activity.handler.removeCallbacksAndMessages(null);
                // Throws when type B is not bound. The exception is caught so type A still gets
                // bound.
                activity.unbindService(activity.typeBConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.bindService(new Intent(activity, VpnStateService.class), activity.typeAConnection, Context.BIND_AUTO_CREATE);
            StrongSwanApplication.setCurrentType("A");
            new ConnectionRestarter().restart();
        } else {
            if(!fragment.typeBSwitch.isChecked()) {
                fragment.typeAOn=true;
                StrongSwanApplication.ConnType.edit().putBoolean("type_a", true).apply();
                // CompoundButton does not call this listener again from inside its own call, so
                // re-checking A leaves the connection as it is.
                fragment.typeASwitch.setChecked(true);
            }
        }
    }
}
