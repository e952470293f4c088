/*
 * Shows Season objects in season_info_layout rows, each with the season number and an "<count>
 * Episodes" label. Rows are recycled: the first inflation stores a SeasonViewHolder as the view's
 * tag, and later calls read it back. Items come from the ArrayAdapter superclass through getItem,
 * since the class keeps no list of its own.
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

import app.model.Season;

public class SeasonInfoAdapter extends ArrayAdapter<Season> {
    // View lookup cache
    public static class SeasonViewHolder {
        public TextView seasonNumberView;
        public TextView episodeCountView;

    }

    /**
     * The data list goes only to the superclass, which supplies both getItem and the item count.
     */
    public SeasonInfoAdapter(Vector<Season> data, Context context) {
        super(context, R.layout.season_info_layout, data);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Season season = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        SeasonViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new SeasonViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_info_layout, parent, false);
            viewHolder.seasonNumberView = convertView.findViewById(R.id.season_number);
            viewHolder.episodeCountView = convertView.findViewById(R.id.season_episode_count);
           
            result = convertView;

            // The tag is set here so the next reuse of this view can find its holder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SeasonViewHolder) convertView.getTag();
            result = convertView;
        }

        try {

            // Appending "" turns the number into text. If number is an int, passing it straight to
            // setText would look it up as a string resource id instead.
            viewHolder.seasonNumberView.setText(season.number + "");
            // For example, an episodeCount of 10 shows "10 Episodes".
            viewHolder.episodeCountView.setText(season.episodeCount + " Episodes");

        }  catch (Exception e) {
            // A null season or a missing child view is only printed, and the row keeps whatever
            // text it already had.
            e.printStackTrace();
        }
            return result;
        }
    }
