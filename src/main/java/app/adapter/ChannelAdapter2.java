/*
 * Binds channel rows with logo, name, number, current programme title, progress bar, and favourite
 * and timeshift marks. Rows are reused through a view holder stored as the row's tag. Logos load
 * through Glide with a placeholder drawable. The context must be an Activity, because inflation
 * casts it to one.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ChannelRegistry;
import app.db.FavouritesDb;
import app.model.Channel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.renritro.ibosston.R;

import java.util.Vector;

public class ChannelAdapter2 extends ArrayAdapter<Channel> {

    public Vector<Channel> channels = new Vector<Channel>();
    public Context context;
    public int layoutResId;


    /**
     * Caches a row's child views once at inflation, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    public static class ChannelViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView number;
        public ImageView favIcon;
        public TextView epg;
        public SeekBar progressBar;
    }

    /**
     * The field is static, so each new adapter replaces the store shared by all instances; getView
     * only tests it for null.
     */
    public static FavouritesDb favouritesDb;

    public ChannelAdapter2(Context context, int layoutResourceId, Vector<Channel> channels) {
        super(context, layoutResourceId, channels);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.channels = channels;
        favouritesDb = new FavouritesDb(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelViewHolder viewHolder = null;

        // Only a freshly inflated row gets a new holder; a recycled row brings back the holder set
        // as its tag. Every field below is therefore set on every bind, which overwrites the
        // previous channel's values.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ChannelViewHolder();

            viewHolder.logo = convertView.findViewById(R.id.chan_logo);
            viewHolder.name = convertView.findViewById(R.id.chan_name);
            viewHolder.number = convertView.findViewById(R.id.chan_number);
            viewHolder.favIcon = convertView.findViewById(R.id.fav_icon);
            viewHolder.epg = convertView.findViewById(R.id.chan_epg);
            viewHolder.progressBar = convertView.findViewById(R.id.ch_progressBar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChannelViewHolder) convertView.getTag();
        }

        Channel channel = channels.get(position);

        viewHolder.name.setText(channel.name);

        viewHolder.number.setText(channel.number + "");

        try {
            RequestBuilder<Drawable> request;
            // An empty URL loads the placeholder itself; otherwise the placeholder shows until the
            // remote logo arrives. Any failure, such as a null logoUrl, is printed and leaves the
            // logo view as it was.
            if (channel.logoUrl.isEmpty()) {
                request = Glide.with(context).load(R.drawable.placefinal2);
            } else {
                request = Glide.with(context).load(channel.logoUrl).placeholder(R.drawable.placefinal2);
            }
            request.into(viewHolder.logo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Looked up on each bind rather than held in the holder. A timeshift value of exactly "0"
        // hides the clock, and any other string shows it.
        convertView.findViewById(R.id.timeshift_clock).setVisibility(channel.timeshift.equals("0") ? View.GONE : View.VISIBLE);

        // A null title clears the text a recycled row showed before.
        if (channel.epgTitle != null) {
            if (!channel.epgTitle.isEmpty()) {
                viewHolder.epg.setText("  - " + channel.epgTitle);
            } else {
                viewHolder.epg.setText("  - No Epg");
            }
        } else {
            viewHolder.epg.setText("");
        }

        // Negative progress is drawn as 0, so a value of -1 empties the bar.
        if (channel.progress < 0) {
            viewHolder.progressBar.setProgress(0);
        } else {
            viewHolder.progressBar.setProgress(channel.progress);
        }
        // The favourite mark comes from name matching in ChannelRegistry.favouriteNames, not from the
        // store. Two channels with the same name both show it.
        if (favouritesDb != null) {
            // With no favourite names loaded, the icon is hidden on every row.
            if (ChannelRegistry.favouriteNames != null && !ChannelRegistry.favouriteNames.isEmpty()) {
                if (ChannelRegistry.favouriteNames.contains(channel.name)) {
                    viewHolder.favIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.favIcon.setVisibility(View.GONE);
                }
            } else {
                viewHolder.favIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.favIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
