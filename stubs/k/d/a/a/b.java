// Stand-in for the app-update library that SplashFragment starts, which no registry here serves:
// the updater's settings. i_2 asks the store for the latest version and a tells a newer one.
package k.d.a.a;

import android.content.Context;

public class b {
    public Context a;
    public k.d.a.a.l.b c;
    public k.d.a.a.l.d d_3;
    public i_2 n;

    public b(Context context) {
        this.a = context;
    }
}
