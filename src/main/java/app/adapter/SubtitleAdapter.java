/*
 * Lists subtitle tracks as an id and a name per row. Each row is inflated once, and recycled rows
 * are rebound through a view holder stored as the row's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.Subtitle;

import com.renritro.ibosston.R;

import java.util.Vector;

public class SubtitleAdapter extends ArrayAdapter<Subtitle> {

    public static class SubtitleViewHolder{
        public TextView idText;
        public TextView nameText;
    }

    /**
     * Only the list and context go to ArrayAdapter; items and context are read back through
     * getItem and getContext.
     */
    public SubtitleAdapter(Vector<Subtitle> subtitles, Context context){
        super(context, R.layout.subtitle_layout, subtitles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        SubtitleViewHolder viewHolder;
        Subtitle subtitle = getItem(position);

        if(convertView == null){

            viewHolder = new SubtitleViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.subtitle_layout, parent, false);

            viewHolder.idText = convertView.findViewById(R.id.sub_id);
            viewHolder.nameText = convertView.findViewById(R.id.sub_name);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (SubtitleViewHolder) convertView.getTag();
        }

        // Appending to "" passes the id to setText as text. A bare int would instead be read as a
        // string resource id.
        viewHolder.idText.setText(""+subtitle.id);
        viewHolder.nameText.setText(subtitle.name);

        return convertView;
    }
}
