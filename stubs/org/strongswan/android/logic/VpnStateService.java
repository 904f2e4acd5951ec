// Stand-in for strongSwan's VpnStateService, which no registry here serves. The IKEv2 VPN is a
// device, so this bound service only keeps the state it is asked for and tells its listeners.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTED }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final Set<VpnStateListener> listeners = new HashSet<>();
    private State state = State.DISABLED;
    private Bundle profile;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public State getState() {
        return state;
    }

    public Bundle getProfile() {
        return profile;
    }

    /**
     * Stores the profile and goes straight to CONNECTED, ignoring fromScratch, while strongSwan
     * starts its VPN service and passes through CONNECTING, which this State lacks.
     */
    public void connect(Bundle profileInfo, boolean fromScratch) {
        profile = profileInfo;
        setState(State.CONNECTED);
    }

    public void disconnect() {
        setState(State.DISABLED);
    }

    private void setState(State state) {
        this.state = state;
        for (VpnStateListener listener : new ArrayList<>(listeners)) {
            listener.stateChanged();
        }
    }
}
