/*
 * Keeps the app's process-wide state in static fields: three preference files, the two server
 * lists, and the current server, connection type and connect state. onCreate opens the preferences
 * and resets the selection, so getContext and UpdateList work only after it has run. UpdateList
 * reads the bundled server JSON into listA and listB. randomServer then picks from the list that
 * matches currentType, where "A" means type A and any other value means B.
 */
package org.strongswan.android.logic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.Country;
import classicstudio.best.proxy.vpn.R;

/**
 * The application: its settings, the server lists of both connection types and the selected server,
 * type and connect state.
 */
public class StrongSwanApplication extends Application {
    /**
     * Keyed by app package name; true marks an app chosen for per-app routing.
     */
    public static SharedPreferences AppsPrefs;
    /**
     * Holds the all flag; when it is false, only the apps marked in AppsPrefs are routed.
     */
    public static SharedPreferences RoutePrefs;
    /**
     * Holds the type_a and type_b booleans for the stored connection type.
     */
    public static SharedPreferences ConnType;

    private static Context context;
    private static Country currentCountry;
    private static String currentType;
    private static boolean connectState;
    /**
     * Both lists start empty, so the getters return empty lists until UpdateList succeeds.
     */
    private static List<Country> listA = new ArrayList<>();
    private static List<Country> listB = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppsPrefs = getSharedPreferences("AppsPrefs", MODE_PRIVATE);
        RoutePrefs = getSharedPreferences("RoutePrefs", MODE_PRIVATE);
        ConnType = getSharedPreferences("ConnType", MODE_PRIVATE);
        // Type A only when it is stored on, as ConnectionFragment reads the two flags.
        currentType = ConnType.getBoolean("type_a", false) ? "A" : "B";
        currentCountry = null;
        connectState = false;
    }

    public static Context getContext() {
        return context;
    }

    public static Country getCurrentCountry() {
        return currentCountry;
    }

    public static void setCurrentCountry(Country country) {
        currentCountry = country;
    }

    public static String getCurrentType() {
        return currentType;
    }

    public static void setCurrentType(String type) {
        currentType = type;
    }

    public static boolean getConnectState() {
        return connectState;
    }

    public static void setConnectState(boolean state) {
        connectState = state;
    }

    /**
     * Returns the live list, not a copy. UpdateList assigns a new list object, so a reference
     * taken earlier keeps the old rows.
     */
    public static List<Country> getListA() {
        return listA;
    }

    public static List<Country> getListB() {
        return listB;
    }

    /**
     * Loads both lists from the server list shipped with the app. A list that can't be read stays
     * as it was.
     */
    public static void UpdateList() {
        // try-with-resources closes the raw resource stream even when reading or parsing throws.
        try (InputStream in = context.getResources().openRawResource(R.raw.servers)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the file in chunks of up to 4096 bytes until read returns -1 at the end of
            // the stream. For example, a 10,000-byte file might arrive as 4096, 4096 and 1808
            // bytes.
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            // The file is decoded as UTF-8 and must be a JSON object that holds the arrays A and
            // B.
            JSONObject servers = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            // listA is replaced before B is parsed, so a missing or unreadable B array leaves the
            // new A list next to the old B list.
            listA = parse(servers.getJSONArray("A"));
            listB = parse(servers.getJSONArray("B"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every entry needs name, host, port, password and method. One missing key throws, and
     * UpdateList's catch then keeps the previous list.
     */
    private static List<Country> parse(JSONArray array) throws JSONException {
        List<Country> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject server = array.getJSONObject(i);
            list.add(new Country(server.getString("name"), server.getString("host"), server.getInt("port"),
                    server.getString("password"), server.getString("method")));
        }
        return list;
    }

    /**
     * Selects a random server of the current type; with an empty list nothing is selected.
     */
    public static void randomServer() {
        // Any type other than "A", null included, selects from listB.
        List<Country> list = "A".equals(currentType) ? listA : listB;
        // Uses a new Random on each call. With three servers, nextInt(3) gives index 0, 1 or 2.
        currentCountry = list.isEmpty() ? null : list.get(new Random().nextInt(list.size()));
    }
}
