/*
 * Keeps the launchable installed apps in a static list that loadApps rebuilds from the package
 * manager and that getApps and UpdateSelectedApps read. Until loadApps has run, the list is empty
 * and UpdateSelectedApps returns nothing.
 */
package app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.strongswan.android.logic.StrongSwanApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One installed app that can be launched, and the list of them.
 */
public class AppItem {
    public final String name;
    public final String packageName;

    /**
     * The field is volatile and is replaced whole rather than changed, so a reader on another
     * thread sees either the old list or the complete new one.
     */
    private static volatile List<AppItem> apps = new ArrayList<>();

    public AppItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public static List<AppItem> getApps() {
        return apps;
    }

    /**
     * Reads the launchable apps, one entry a package.
     */
    public static void loadApps() {
        PackageManager pm = StrongSwanApplication.getContext().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppItem> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        // Results come one per launcher activity, so a package with two of them yields one item,
        // named by its first entry's label.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!seen.contains(packageName)) {
                seen.add(packageName);
                list.add(new AppItem(String.valueOf(info.loadLabel(pm)), packageName));
            }
        }
        apps = list;
    }

    /**
     * The apps whose AppsPrefs flag is on.
     */
    public static ArrayList<AppItem> UpdateSelectedApps() {
        ArrayList<AppItem> selected = new ArrayList<>();
        for (AppItem app : apps) {
            // The selection is read fresh from AppsPrefs on each call, keyed by package name.
            if (StrongSwanApplication.AppsPrefs.getBoolean(app.packageName, false)) selected.add(app);
        }
        return selected;
    }
}
