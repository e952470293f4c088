/*
 * Fills TV category rows with a name and a count: the favourites size at position 0, the recents
 * size at 1, and the registry channel count for every other name. Each row is inflated new. Every
 * lookup is wrapped, so an error prints its trace and leaves the count as laid out.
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

public class CategoryCountTvAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> categories;
    public FavouritesDb favouritesDb;
    public RecentsDb recentsDb;

    public CategoryCountTvAdapter(Context context, Vector<String> categories) {
        super(context, R.layout.text_item_tv, categories);
        this.context = context;
        this.categories = categories;
        favouritesDb = new FavouritesDb(context);
        recentsDb = new RecentsDb(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null if inflation fails, and that null is what the method then returns.
        View view = null;
        try{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.text_item_tv, parent, false);
            TextView label = view.findViewById(R.id.cat_name);
            TextView count = view.findViewById(R.id.cat_items);
            label.setText(categories.get(position));
            if(position==0){
                try {
                    count.setText(favouritesDb.getAll().size()+"");
                }catch (Exception e){e.printStackTrace();}
            } else if(position==1){
                // The store is read on each bind, so the number reflects the recents store at the
                // moment the row is drawn.
                try{count.setText(recentsDb.getAll().size()+"");}catch (Exception e){e.printStackTrace();}
            }else{
                try {
                    if(ChannelRegistry.liveCategories!=null){
                        if (!ChannelRegistry.liveCategories.isEmpty()) {
                            // The registry is consulted twice, once to test for an entry and once
                            // to read its channels, both times by the row's label.
                            if (ChannelRegistry.get(categories.get(position)) != null) {
                                count.setText(ChannelRegistry.get(categories.get(position)).channels.size() + "");
                            }
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }catch (Exception e){e.printStackTrace();}
        return view;
    }

}
