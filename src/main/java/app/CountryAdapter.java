/*
 * Binds server entries to rows that show each name, and reports taps to a listener along with the
 * entry and its current position. The list is held as given rather than copied.
 */
package app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import classicstudio.best.proxy.vpn.R;

/**
 * Rows of a server list. A tap goes to the listener set at that time.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {

    public interface CountryItemListener {
        void onCountryClick(View view, Country obj, int position);
    }

    /**
     * Read at tap time; while it is null, taps are ignored.
     */
    public CountryItemListener listener;
    private final Context context;
    private final List<Country> items;

    public CountryAdapter(Context context, List<Country> items) {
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
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final Country country = items.get(position);
        holder.name.setText(country.name);
        // A new click listener is set on every bind, so a recycled row reports its current entry
        // rather than the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, and RecyclerView gives NO_POSITION (-1) if the
                // row is being removed.
                if (listener != null) listener.onCountryClick(view, country, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
