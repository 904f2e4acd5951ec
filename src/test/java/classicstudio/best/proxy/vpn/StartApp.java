/*
 * Starts MainActivity through Host, waits until the network config has been saved under the
 * "networks" key in the "network-settings" preferences, and then prints the title, the class of
 * the screen shown, the server name, the state text and StrongSwan's current type. It asserts
 * nothing, so its output has to be read by eye.
 */
package classicstudio.best.proxy.vpn;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: run by name (README), not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        // Lets the network config fetch finish.
        Host.run(() -> activity.getSharedPreferences("network-settings", 0).contains("networks"));
        System.out.println("Title:    " + activity.getTitle());
        System.out.println("Screen:   " + Host.screen(activity).getClass().getSimpleName());
        System.out.println("Server:   " + ((TextView) activity.findViewById(R.id.server_name)).getText());
        System.out.println("State:    " + ((TextView) activity.findViewById(R.id.state)).getText());
        System.out.println("Type:     " + org.strongswan.android.logic.StrongSwanApplication.getCurrentType());
    }
}
