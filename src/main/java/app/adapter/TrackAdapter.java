/*
 * Lists TrackOption entries as numbered rows, starting from 1, each with a selection icon. A row's
 * icon is visible only when the option's selectedIndex equals that row's position, so the
 * selection is carried by the options themselves and not by the adapter. Rows are recycled through
 * a TrackViewHolder kept as the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritro.ibosston.R;

import java.util.ArrayList;

import app.TrackOption;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class TrackAdapter extends ArrayAdapter<TrackOption> {


    public static class TrackViewHolder {
        public TextView titleView;
        public ImageView selectedIcon;
    }


    /**
     * This is the same list passed to the superclass; getView reads it directly by position.
     */
    public ArrayList<TrackOption> tracks;
    public TrackAdapter(Context context, DefaultTrackSelector trackSelector, ArrayList<TrackOption> tracks) {
        super(context, R.layout.item_track, tracks);

        this.tracks = tracks;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        TrackOption track = tracks.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        TrackViewHolder viewHolder ; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new TrackViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_track, parent, false);


            viewHolder.titleView = convertView.findViewById(R.id.txtTitle);
            viewHolder.selectedIcon = convertView.findViewById(R.id.sel_track_iv);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (TrackViewHolder) convertView.getTag();
        }

        Log.d("AvAdapterTv", "getView: " + position);

        // Positions start at 0, so position 2 is drawn as "3- " followed by the label.
        viewHolder.titleView.setText((position + 1)  + "- "+ track.label);
        // selectedIndex is compared with this row's position, so it must be an index into tracks.
        // For example, a selectedIndex of 1 marks only the second row.
        if( track.selectedIndex ==  position ){
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE, unlike GONE, keeps the icon's space, so the layout stays the same whether
            // or not a row is selected.
            viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
