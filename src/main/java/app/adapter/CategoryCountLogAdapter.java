/*
 * Counts category rows like the other count adapters, using its own layout and logging each bound
 * category name at debug level. All the work sits inside one outer try. A failure in inflation or
 * labelling is printed, and the method returns whatever view was built.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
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

public class CategoryCountLogAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> categories;
    public FavouritesDb favouritesDb;
    public RecentsDb recentsDb;

    public CategoryCountLogAdapter(Context context, Vector<String> categories) {
        super(context, R.layout.text_item221, categories);
        this.context = context;
        this.categories = categories;
        favouritesDb = new FavouritesDb(context);
        recentsDb = new RecentsDb(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Starts as null, so a failure before inflation completes makes getView return null rather
        // than throw.
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Runs on every bind, including each redraw while scrolling, because rows are inflated
            // afresh on each call.
            Log.d("ChannelCustomArrayAdapt", "getView: " + categories.get(position));
            view = inflater.inflate(R.layout.text_item221, parent, false);
            TextView label = view.findViewById(R.id.cat_name);
            TextView count = view.findViewById(R.id.cat_items);
            label.setText(categories.get(position));
            // Slot 0 counts favouritesDb.getAll() and slot 1 counts recentsDb.getAll(). Each has
            // its own try, so a failing store leaves only that row's count unset.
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
                    // From slot 2 on, the count is the size of the channel list in the registry
                    // entry named by the label. With no categories loaded or no matching entry, it
                    // stays at the layout's text.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
