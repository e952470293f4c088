/*
 * Binds category names to list rows that also show an item count. The first two positions are
 * fixed to the favourites and recents stores, and every later position is looked up by name in
 * ChannelRegistry. Both stores are opened once in the constructor and queried again on each bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.db.FavouritesDb;
import app.db.RecentsDb;
import app.ChannelRegistry;

import com.renritro.ibosston.R;

import java.util.Vector;

public class CategoryCountAdapter2 extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> categories;
    public FavouritesDb favouritesDb;
    public RecentsDb recentsDb;

    public CategoryCountAdapter2(Context context, Vector<String> categories) {
        super(context, R.layout.text_item20, categories);
        this.context = context;
        this.categories = categories;
        favouritesDb = new FavouritesDb(context);
        recentsDb = new RecentsDb(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each count is
        // recomputed from the stores and the registry whenever the row is drawn.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.text_item20, parent, false);

        TextView label = view.findViewById(R.id.cat_name);
        TextView count = view.findViewById(R.id.cat_items);

        label.setText(categories.get(position));
        // Positions are fixed slots: 0 is the favourites total, 1 the recents total, and from 2 on
        // the label itself is the registry key. Reordering the categories therefore changes which
        // count a row shows.
        if (position == 0) {
            try {
                // Appending "" turns the int size into text; a bare int passed to setText would be
                // read as a string resource id.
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
                // If the registry has no categories or no entry for this name, the count keeps
                // whatever text the layout gives it.
                if (ChannelRegistry.liveCategories != null) {
                    if (!ChannelRegistry.liveCategories.isEmpty()) {
                        if (ChannelRegistry.get(categories.get(position)) != null) {
                            count.setText(ChannelRegistry.get(categories.get(position)).channels.size() + "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

}
