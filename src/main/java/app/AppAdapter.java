/*
 * Binds a list of apps to rows, highlighting each app whose package flag is set in AppsPrefs, and
 * reports taps to a listener. The list is held as given, so changes to it show only after the
 * adapter is notified.
 */
package app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.strongswan.android.logic.StrongSwanApplication;

import java.util.List;

import classicstudio.best.proxy.vpn.R;

/**
 * Rows of the installed apps; a selected app's row is drawn in enable_app. A tap goes to the
 * listener set at that time.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {

    public interface AppItemListener {
        void onAppClick(View view, AppItem obj, int position);
    }

    /**
     * Read at tap time, so it can be set or replaced after rows are bound; while it is null, taps
     * are ignored.
     */
    public AppItemListener listener;
    private final Context context;
    private final List<AppItem> items;

    public AppAdapter(Context context, List<AppItem> items) {
        this.context = context;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final AppItem app = items.get(position);
        holder.name.setText(app.name);
        // The flag is keyed by package name and defaults to false for apps never chosen.
        if (StrongSwanApplication.AppsPrefs.getBoolean(app.packageName, false)) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.enable_app));
        } else {
            // Both branches set the background because rows are recycled. Without this reset, a
            // reused row would keep another app's highlight.
            holder.itemView.setBackgroundResource(0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped, since the row may have moved since
                // binding. RecyclerView returns NO_POSITION (-1) for a row being removed.
                if (listener != null) listener.onAppClick(view, app, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
