/*
 * Draws TV category rows with counts from three sources chosen by position: the favourites store,
 * the recents store, and the registry entry for the row's name. The registry branch reads the
 * entry without a separate presence test and relies on the surrounding catch for any failure.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ChannelRegistry;
import app.db.FavouritesDb;
import app.db.RecentsDb;

import com.renritro.ibosston.R;

import java.util.Vector;

/**
 * Same rows as the TV category counts, but later positions count channels from
 * ChannelRegistry.get by name.
 */
public class CategoryCountTvFallbackAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> categories;
    public FavouritesDb favouritesDb;
    public RecentsDb recentsDb;

    public CategoryCountTvFallbackAdapter(Context context, Vector<String> categories) {
        super(context, R.layout.text_item_tv, categories);
        this.context = context;
        this.categories = categories;
        favouritesDb = new FavouritesDb(context);
        recentsDb = new RecentsDb(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null when inflation fails, and that null is returned to the list.
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.text_item_tv, parent, false);
            TextView label = view.findViewById(R.id.cat_name);
            TextView count = view.findViewById(R.id.cat_items);
            label.setText(categories.get(position));
            // For example, with categories Favourites, Recents and News, row 0 shows the
            // favourites size, row 1 the recents size, and row 2 the size of
            // ChannelRegistry.get("News").channels.
            if (position == 0) {
                try {
                    count.setText(favouritesDb.getAll().size() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (position == 1) {
                try {
                    count.setText(recentsDb.getAll().size() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (ChannelRegistry.liveCategories != null) {
                        if (!ChannelRegistry.liveCategories.isEmpty()) {
                            // Any exception from get or the channel list, including when get
                            // yields no entry, is printed by the catch below. In that case the
                            // count keeps the layout's text.
                            count.setText(ChannelRegistry.get(categories.get(position)).channels.size() + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
