// Stand-in for the app-update library's result handler (see b.java): a version newer than the
// installed one is told the way the updater's display setting says.
package k.d.a.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Tells the user about a newer version only through a notification, while the real updater also
 * offers dialog and snackbar displays.
 */
public class a {
    private final b updater;

    public a(b updater) {
        this.updater = updater;
    }

    static String installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    static boolean isNewer(String latest, String installed) {
        String[] l = latest.split("\\."), i = installed.split("\\.");
        for (int k = 0; k < Math.max(l.length, i.length); k++) {
            int x = k < l.length ? Integer.parseInt(l[k]) : 0, y = k < i.length ? Integer.parseInt(i[k]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    public void onSuccess(String latest) {
        if (latest == null || !isNewer(latest, installedVersion(updater.a))) return;
        if (updater.c == k.d.a.a.l.b.NOTIFICATION) {
            NotificationManager manager = (NotificationManager) updater.a.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel("update", "Updates", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(updater.a, "update");
            } else {
                builder = new Notification.Builder(updater.a);
            }
            manager.notify(1, builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle("Update available").setContentText("Version " + latest).build());
        }
    }
}
