/*
 * Lists saved servers on mobile with a name, an expiry line and an online or offline mark. The
 * expiry text comes from "M3UPreferences", keyed by the server URL. The online mark goes to the
 * server whose URL equals the activated playlist URL saved under "Server_Activated_Playlist_Pref".
 * Both stores are read on every bind.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Server;

import com.renritro.ibosston.R;

import java.util.Vector;

public class ServerMobileAdapter extends BaseAdapter {
    public Context context;
    public Vector<Server> servers;
    public LayoutInflater inflater;

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when servers are inserted or removed.
        return position;
    }


    public ServerMobileAdapter(Context context, Vector<Server> servers) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.servers = servers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflated without a parent, so the row root's layout attributes are not applied. Recycled
        // rows are rebound in full below.
        if (convertView == null)
            convertView = this.inflater.inflate(R.layout.server_item_mobile, null);

        Server server = this.servers.get(position);

        TextView name = convertView.findViewById(R.id.server_text);
        TextView expiry = convertView.findViewById(R.id.server_expiry);
        expiry.setSelected(true);
        TextView active = convertView.findViewById(R.id.server_online_status);
        TextView inactive = convertView.findViewById(R.id.server_offline_status);

        name.setText("" + server.name);
        String exp = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).getString(server.url, "");

        // An empty stored value, which is also the default for a URL with no entry, blanks the
        // line. This keeps a recycled row from showing another server's expiry.
        if (!exp.isEmpty()) {
            expiry.setText("Expiry Date: " + exp);
        } else {
            expiry.setText("");
        }
        active.setVisibility(View.GONE);
        inactive.setVisibility(View.GONE);

        SharedPreferences preferences = context.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
        String activeServerUrl = preferences.getString("Server_Activated_Playlist_Pref_Name", "");

        // The match is an exact string comparison: a saved URL that differs only by a trailing
        // slash or by letter case marks this server offline.
        if (activeServerUrl != null && !activeServerUrl.isEmpty() && activeServerUrl.equals(server.url)) {
            active.setVisibility(View.VISIBLE);
            inactive.setVisibility(View.GONE);
        } else {
            active.setVisibility(View.GONE);
            inactive.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
