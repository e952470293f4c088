/*
 * Builds one row per category name from the text_item_mobile layout, inflating a new row on every
 * getView call and filling in its name label. The row's lock icon is shown or hidden from the
 * entry that LockRegistry.locks holds under the same name. The icon therefore reflects the
 * registry as it is when the row is drawn.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritro.ibosston.R;

import java.util.Vector;

import app.LockRegistry;

public class CategoryAdapter extends ArrayAdapter<String> {
    /**
     * This is the same list passed to the superclass, so the positions getView reads here match
     * the adapter's item count.
     */
    public Vector<String> items;
    public Context context = null;
    public CategoryAdapter(Context context, Vector<String>  items) {
        super(context, R.layout.text_item_mobile, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item_mobile, parent, false);
        TextView categoryName = rowView.findViewById(R.id.cat_name);

        ImageView imageView = rowView.findViewById(R.id.movie_lock);
        categoryName.setText(items.get(position));




        try {
            // No entry for the name means no lock, so the icon is hidden. An entry equal to 0 also
            // hides it, and any other value, such as 1, shows it.
            if (LockRegistry.locks.get(items.get(position)) != null) {
                if (LockRegistry.locks.get(items.get(position)) == 0) {

                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failed lookup is only printed, and the icon keeps the visibility the layout gives
            // it.
            e.printStackTrace();
        }


        return rowView;
    }

}
