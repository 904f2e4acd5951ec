/*
 * Walks the server list and the help screen. Tapping a row selects that server and connects at
 * once, with no interstitial in between, both on the first visit and after a refresh. The banner
 * has started loading while disconnected, and the menu titles follow the screens.
 */
package classicstudio.best.proxy.vpn;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.StrongSwanApplication;

import app.AppItem;
import app.ui.AppsFragment;
import app.ui.CountryFragment;
import app.ui.HelpFragment;
import app.ui.MainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Waits, within Host.run's limit, for the row's view holder, since rows exist only after
     * layout. Then clicks its item view and returns performClick's result.
     */
    static boolean tap(RecyclerView list, int position) throws Exception {
        Host.run(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A tapped server is selected and connected with no ad, after a refresh too; the banner loads while disconnected; help opens. */
    @Test
    public void serverListSelectsAndConnectsAndHelpOpens() throws Exception {
        MainActivity activity = Host.start().get();
        shadowOf(activity).clickMenuItem(R.id.menu_servers);
        assertTrue(Host.run(() -> Host.screen(activity) instanceof CountryFragment));
        CountryFragment servers = (CountryFragment) Host.screen(activity);
        assertEquals("Servers", activity.getTitle().toString());
        // The banner has started loading while disconnected, so its state has left IDLE.
        assertFalse(activity.bannerAd.getState() == com.syleto.sdk.BannerAd.State.IDLE);

        tap(servers.recyclerView, 2);
        // assertSame shows the current server is the list entry object itself, not an equal copy.
        assertSame(StrongSwanApplication.getListB().get(2), StrongSwanApplication.getCurrentCountry());
        assertTrue(Host.run(() -> activity.connected && Host.screen(activity) instanceof MainFragment));
        // No connect was left waiting on an ad.
        assertFalse(activity.connectAfterAd);

        // Disconnects first, so the second selection connects afresh.
        activity.findViewById(R.id.connect).performClick();
        assertTrue(Host.run(() -> !activity.connected));
        shadowOf(activity).clickMenuItem(R.id.menu_servers);
        assertTrue(Host.run(() -> Host.screen(activity) instanceof CountryFragment));
        CountryFragment refreshed = (CountryFragment) Host.screen(activity);
        // onRefresh is called directly, as a pull-to-refresh gesture would call it.
        refreshed.onRefresh();
        tap(refreshed.recyclerView, 0);
        // With no type stored the refresh keeps the old rows, so the server is told by its name.
        assertEquals(StrongSwanApplication.getListB().get(0).name, StrongSwanApplication.getCurrentCountry().name);
        assertTrue(Host.run(() -> activity.connected && Host.screen(activity) instanceof MainFragment));

        shadowOf(activity).clickMenuItem(R.id.menu_help);
        assertTrue(Host.run(() -> Host.screen(activity) instanceof HelpFragment));
        assertEquals("Help", activity.getTitle().toString());
    }
}
