/*
 * An ArrayAdapter that renders EpgEntry items into the mobile EPG row layout over the Vector given
 * to the constructor. It inflates a row only when the list offers no recycled one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.EpgEntry;

import com.renritro.ibosston.R;

import java.util.Vector;

/**
 * Short EPG rows: the programme title and "start - end".
 */
public class EpgListAdapter extends ArrayAdapter<EpgEntry> {

    public EpgListAdapter(Vector<EpgEntry> entries, Context context) {
        super(context, R.layout.epg_listing_row_item_mobile, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; both texts are set below, so nothing from its
        // previous entry remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.epg_listing_row_item_mobile, parent, false);
        }
        EpgEntry entry = getItem(position);
        ((TextView) convertView.findViewById(R.id.program_name)).setText(entry.title);
        ((TextView) convertView.findViewById(R.id.program_date)).setText(entry.start + " - " + entry.end);
        return convertView;
    }
}
