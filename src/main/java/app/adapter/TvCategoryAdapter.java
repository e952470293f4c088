/*
 * Builds one row per category name from the text_item_tv_33 layout, inflating a new row each time
 * getView runs and setting its name label. The row's lock icon follows the value
 * LockRegistry.locks holds under that name when the row is drawn.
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

public class TvCategoryAdapter extends ArrayAdapter<String>  {
    /**
     * This is the same list given to the superclass, so the positions getView reads here match the
     * adapter's item count.
     */
    public Vector<String> items;
    public Context context = null;
    public TvCategoryAdapter(Context context, Vector<String>  items) {
        super(context, R.layout.text_item_tv_33, items);
        this.context = context;
        this.items = items;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item_tv_33, parent, false);
        TextView categoryName = rowView.findViewById(R.id.cat_name);

        ImageView imageView = rowView.findViewById(R.id.movie_lock);
        categoryName.setText(items.get(position));

        try {
            // A missing entry hides the icon, and so does an entry equal to 0. Any other value,
            // such as 1, shows the icon.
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
            // A failed lookup is only printed, and the icon keeps its default visibility from the
            // layout.
            e.printStackTrace();
        }
        return rowView;
    }

}
