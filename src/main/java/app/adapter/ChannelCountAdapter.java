/*
 * Builds rows of a name and a count from the text_item221 layout. Position 0 counts the entries in
 * FavouritesDb, position 1 counts the entries in RecentsDb, and every other position counts the
 * channels ChannelRegistry keeps under the row's name. Each call inflates a new row and logs the
 * name it draws. Both database helpers are built in the constructor and queried again on every
 * draw.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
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

public class ChannelCountAdapter extends ArrayAdapter<String> {
    public Context context = null;
    public Vector<String> names;
    public FavouritesDb favouritesDb;
    public RecentsDb recentsDb;


    public ChannelCountAdapter(Context context, Vector<String>  names) {
        super(context, R.layout.text_item221, names);
        this.context = context;
        this.names = names;
        favouritesDb = new FavouritesDb(context);
        recentsDb = new RecentsDb(context);


    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = null;
        View rowView = null;

        TextView categoryName;
        TextView categoryCount;
        // Inflation and the name label are guarded together. If any step fails, the row is
        // returned without a count, and rowView is still null if inflation itself threw.
        try {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Log.d("ChannelCustomArrayAdapt", "getView: "+names.get(position));
            rowView = inflater.inflate(R.layout.text_item221, parent, false);
            categoryName = rowView.findViewById(R.id.cat_name);
            categoryCount = rowView.findViewById(R.id.cat_items);

            categoryName.setText(names.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            // This early return also lets categoryCount be used below: the compiler then sees it
            // assigned on every path that reaches the count code.
            return rowView;
        }

        // The first two names must be the favourites and recents entries, because the count source
        // is chosen by position alone.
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
                // With liveCategories null or empty, the count keeps the layout's own text.
                if (ChannelRegistry.liveCategories != null) {
                    if (!ChannelRegistry.liveCategories.isEmpty()) {
                        // For example, 40 channels under the row's name show as "40". A lookup
                        // that fails is printed and leaves the count unset.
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
