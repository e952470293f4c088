/*
 * Supplies the TV category list with one text label per category name, taken by position from the
 * vector given to the constructor. A fresh row is inflated on each call instead of reusing
 * convertView.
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

public class CategoryLabelTvAdapter extends ArrayAdapter<String> {
    public Context context;
    public Vector<String> categories;

    public CategoryLabelTvAdapter(Context context, Vector<String> categories) {
        super(context, R.layout.category_text_item_tv, categories);
        this.context = context;
        // getView reads names from this field, which holds the caller's vector itself rather than
        // a copy.
        this.categories = categories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.category_text_item_tv, parent, false);

        TextView label = view.findViewById(R.id.label);
        label.setText(categories.get(position));

        return view;
    }

}
