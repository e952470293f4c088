/*
 * Shows Channel objects as rows with the channel's name and logo, inflated from the layout id the
 * caller passes in. Rows are recycled through a ChannelViewHolder stored as the view's tag. Logos
 * load asynchronously with Glide, and the placefinal2 drawable stands in when there is no logo URL
 * or while one is loading.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritro.ibosston.R;

import java.util.Vector;

import app.model.Channel;
import com.bumptech.glide.Glide;

public class ChannelAdapter extends ArrayAdapter<Channel> {
    public Context context;
    public int layoutResId;
    public Vector<Channel> channels = new Vector<>();

    public ChannelAdapter(Context context, int layoutResourceId, Vector<Channel> channels) {
        super(context, layoutResourceId, channels);
        layoutResId = layoutResourceId;
        this.context = context;
        this.channels = channels;

    }


    /**
     * Holds the row's two child views so a recycled row can skip findViewById. It is attached with
     * setTag the first time the row is inflated.
     */
    public static class ChannelViewHolder {
        public ImageView logoView;
        public TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder = null;

        if (convertView == null) {
            // The cast requires context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);


            holder = new ChannelViewHolder();
            holder.logoView = convertView.findViewById(R.id.chan_logo);
            holder.nameView = convertView.findViewById(R.id.chan_name);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        Channel channel = channels.get(position);

        holder.nameView.setText(channel.name);

        try {
            // An empty logoUrl loads the placeholder drawable directly, and a non-empty one shows
            // the placeholder until the URL loads. A null logoUrl throws here, the exception is
            // printed, and no image request is made for that row.
            if (channel.logoUrl.isEmpty()) {

                Glide.with(context).load(R.drawable.placefinal2).into(holder.logoView);

            } else {

                Glide.with(context).load(channel.logoUrl).placeholder(R.drawable.placefinal2).into(holder.logoView);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
