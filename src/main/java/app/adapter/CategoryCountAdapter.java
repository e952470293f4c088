/*
 * Builds category rows that pair a name with an item count. The first two positions are fixed:
 * position 0 shows how many entries FavouritesDb.getAll returns, and position 1 shows how many
 * RecentsDb.getAll returns. Every later position counts the channels ChannelRegistry holds under
 * that row's name. Both database helpers are created once per adapter and queried again each time
 * a row is drawn.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renritro.ibosston.R;

import java.util.Vector;

import app.ChannelRegistry;
import app.db.FavouritesDb;
import app.db.RecentsDb;

public class CategoryCountAdapter extends ArrayAdapter<String> {
    public Context context = null;
    public Vector<String> names;
    public FavouritesDb favouritesDb;
    public RecentsDb recentsDb;

    public CategoryCountAdapter(Context context, Vector<String>  names) {
        super(context, R.layout.text_item20, names);
        this.context = context;
        this.names = names;
        // Created once here and reused by getView each time rows 0 and 1 need their counts.
        favouritesDb = new FavouritesDb(context);
        recentsDb = new RecentsDb(context);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item20, parent, false);
        TextView categoryName = rowView.findViewById(R.id.cat_name);
        TextView categoryCount = rowView.findViewById(R.id.cat_items);

        categoryName.setText(names.get(position));

        // The caller must put the favourites entry first and the recents entry second in names,
        // because the count source is chosen by position and not by the row's text.
        if (position == 0) {
            try {
                categoryCount.setText(favouritesDb.getAll().size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (position == 1) {
            try {
                categoryCount.setText(recentsDb.getAll().size() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // With liveCategories null or empty, the count view keeps whatever text the layout
                // gives it.
                if (ChannelRegistry.liveCategories != null) {
                    if (!ChannelRegistry.liveCategories.isEmpty()) {
                        // For example, a name whose registry entry holds 12 channels shows "12".
                        // If the lookup yields null, the exception is printed below and the count
                        // is left as it was.
                        categoryCount.setText(ChannelRegistry.get(this.names.get(position)).channels.size() + "");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rowView;
    }

}
