/*
 * Shows each season as its number and an episode count line. A row is inflated once and then
 * reused through a view holder kept in the row's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Season;

import com.renritro.ibosston.R;

import java.util.Vector;

public class SeasonAdapter extends ArrayAdapter<Season> {

    public static class SeasonViewHolder {
        public TextView numberText;
        public TextView countText;
    }

    public SeasonAdapter(Vector<Season> seasons, Context context) {
        super(context, R.layout.season_mobile_info_layout, seasons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SeasonViewHolder viewHolder;
        // Read before the recycling check; getItem returns the entry from the list passed to the
        // constructor.
        Season season = getItem(position);

        if (convertView == null) {

            viewHolder = new SeasonViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.season_mobile_info_layout, parent, false);

            viewHolder.numberText = convertView.findViewById(R.id.season_number);
            viewHolder.countText = convertView.findViewById(R.id.season_episode_count);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (SeasonViewHolder) convertView.getTag();
        }

        // Both setText calls share one try, so a null season skips them and a recycled row keeps
        // the previous season's text. For example, number 2 and episodeCount 10 show "2" and "10
        // Episodes".
        try {
            viewHolder.numberText.setText("" + season.number);
            viewHolder.countText.setText(season.episodeCount + " Episodes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
