/*
 * Lists programme guide entries as rows showing a title and a time range cut from the start and
 * end strings. Rows are reused through a view holder kept in the row's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.EpgListing;

import com.renritro.ibosston.R;

import java.util.Vector;

public class EpgAdapter extends ArrayAdapter<EpgListing> {

    public static class EpgViewHolder{
        public TextView titleText;
        public TextView timeText;
    }

    /**
     * Public and overwritten on every getView call, so after a pass it holds the label of the last
     * row bound.
     */
    public String currentLabel;

    /**
     * Neither the list nor the context is kept in fields; rows read them back through getItem and
     * getContext.
     */
    public EpgAdapter(Vector<EpgListing> epg, Context context){
        super(context, R.layout.epg_listing_row_item_mobile, epg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        EpgViewHolder viewHolder;
        EpgListing epg = getItem(position);

        if(convertView == null){

            viewHolder = new EpgViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.epg_listing_row_item_mobile, parent, false);

            viewHolder.titleText = convertView.findViewById(R.id.program_name);
            viewHolder.timeText = convertView.findViewById(R.id.program_date);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (EpgViewHolder) convertView.getTag();
        }

        currentLabel = "";
        // Keeps only what follows the first space of each time. For example, start "d 10:00" and
        // end "d 11:30" give "10:00 - 11:30". A time with no space, or with its first space at
        // index 0, adds nothing, leaving only " - " and the other part.
        int index = epg.startTime.indexOf(" ");

        if(index>0){
            currentLabel = epg.startTime.substring(index+1);
        }

        currentLabel += " - ";
        index = epg.endTime.indexOf(" ");

        if(index>0){
            currentLabel += epg.endTime.substring(index+1);
        }
        viewHolder.titleText.setText(epg.title);
        viewHolder.timeText.setText(currentLabel);

        return convertView;
    }

}
