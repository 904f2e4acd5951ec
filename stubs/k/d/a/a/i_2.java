// Stand-in for the app-update library's version check (see b.java). The store is a plain
// stand-in: it has no listing for this app, so it reports the installed version as the latest.
package k.d.a.a;

import android.content.Context;
import android.os.AsyncTask;

public class i_2 extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final a listener;

    /**
     * Keeps only the context and listener, while the real check uses the other arguments to choose
     * where to look.
     */
    public i_2(Context context, boolean fromUtils, k.d.a.a.l.d updateFrom, Object gitHub, a listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return a.installedVersion(context);
    }

    @Override
    protected void onPostExecute(String latest) {
        listener.onSuccess(latest);
    }
}
