/*
 * Shows Season objects in season_info_layout_tv rows, each with the season number and an "<count>
 * Episodes" label. A TvSeasonViewHolder stored as the view's tag on first inflation is read back
 * when the row is reused. Items come from the ArrayAdapter superclass through getItem, as the
 * class holds no list of its own.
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

public class TvSeasonInfoAdapter extends ArrayAdapter<Season> {
    // View lookup cache
    public static class TvSeasonViewHolder {
        public TextView seasonNumberView;
        public TextView episodeCountView;

    }

    /**
     * The data list is passed only to the superclass, which supplies getItem and the item count.
     */
    public TvSeasonInfoAdapter(Vector<Season> data, Context context) {
        super(context, R.layout.season_info_layout_tv, data);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Season season = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        TvSeasonViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new TvSeasonViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_info_layout_tv, parent, false);
            viewHolder.seasonNumberView = convertView.findViewById(R.id.season_number);
            viewHolder.episodeCountView = convertView.findViewById(R.id.season_episode_count);
           
            result = convertView;

            // Storing the holder in the tag is what lets a later reuse of this view skip
            // findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TvSeasonViewHolder) convertView.getTag();
            result = convertView;
        }

        try {

            // Appending "" makes the number text. If number is an int, setText with it directly
            // would be treated as a string resource id.
            viewHolder.seasonNumberView.setText(season.number + "");
            // For example, an episodeCount of 3 shows "3 Episodes".
            viewHolder.episodeCountView.setText(season.episodeCount + " Episodes");

        }  catch (Exception e) {
            // A null season or missing child view is only printed, and the row keeps its earlier
            // text.
            e.printStackTrace();
        }
            return result;
        }
    }
