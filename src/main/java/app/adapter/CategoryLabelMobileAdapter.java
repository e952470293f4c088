/*
 * Shows each category name as a single label in the mobile category list. It inflates a new row
 * from its layout on every getView call and reads names straight from the vector handed to the
 * constructor.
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

public class CategoryLabelMobileAdapter extends ArrayAdapter<String> {

    public Context context;
    public Vector<String> categories;

    public CategoryLabelMobileAdapter(Context context, Vector<String> categories) {
        super(context, R.layout.category_mobile_item_list, categories);
        this.context = context;
        this.categories = categories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so no row state carries over between positions.
        View view = inflater.inflate(R.layout.category_mobile_item_list, parent, false);

        TextView label = view.findViewById(R.id.label);
        label.setText(categories.get(position));

        return view;
    }

}
