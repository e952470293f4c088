/*
 * A RecyclerView adapter for LiveChannel rows whose layout, like CategoryAdapter's, is chosen once
 * from HomeActivity.isTv. Each bind sets every view from the channel at that position, including
 * the favourite icon and the logo, so a recycled row keeps nothing from its previous channel. The
 * favourite mark reads the shared favouriteNames Vector at bind time, so after that Vector changes
 * the rows need rebinding through a notify call.
 */
package app.tv.core.adapter;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.R;

import java.util.Vector;

import app.ChannelRegistry;
import app.tv.core.model.LiveChannel;

/**
 * Channel rows of the TV box screen: logo, number, name, programme on now and the favourite mark
 * (the name is in ChannelRegistry.favouriteNames). The Vector is kept by reference.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public Vector<LiveChannel> channels;
    public int layoutResId;

    public ChannelAdapter(Context context, Vector<LiveChannel> channels, UiModeManager uiModeManager, int densityDpi) {
        this.context = context;
        this.channels = channels;
        layoutResId = HomeActivity.isTv(uiModeManager, densityDpi) ? R.layout.text_item_androidtv : R.layout.text_item7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveChannel channel = channels.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.chan_number)).setText(channel.num);
        ((TextView) row.findViewById(R.id.chan_name)).setText(channel.name);
        ((TextView) row.findViewById(R.id.chan_epg)).setText(channel.programName);
        // Matching is by exact name, so two channels that share a name are both marked when that
        // name is a favourite.
        row.findViewById(R.id.fav_icon).setVisibility(ChannelRegistry.favouriteNames.contains(channel.name) ? View.VISIBLE : View.GONE);
        ImageView logo = row.findViewById(R.id.chan_logo);
        // streamIcon must not be null. An empty one loads the bundled placeholder; any other value
        // is loaded by Glide, with that placeholder shown until it arrives.
        if (channel.streamIcon.isEmpty()) {
            Glide.with(context).load(R.drawable.placefinal2).into(logo);
        } else {
            Glide.with(context).load(channel.streamIcon).placeholder(R.drawable.placefinal2).into(logo);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
