/*
 * Lists saved servers for the TV screen with their name, URL, an expiry line and an online or
 * offline mark. Expiry text is looked up in "M3UPreferences" by the server URL. The online mark
 * goes to the server whose URL equals the activated playlist URL stored in
 * "Server_Activated_Playlist_Pref". Each bind reads both stores again.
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

public class ServerTvAdapter extends BaseAdapter {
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
        // Ids are plain positions, so they change whenever the server list is reordered or edited.
        return position;
    }


    public ServerTvAdapter(Context context, Vector<Server> servers) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.servers = servers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated without a parent, so the root's layout attributes are dropped. A
        // recycled row has every field reset below.
        if (convertView == null)
            convertView = this.inflater.inflate(R.layout.server_item_tv, null);

        Server server = this.servers.get(position);

        TextView name = convertView.findViewById(R.id.server_text);
        TextView url = convertView.findViewById(R.id.server_url);

        TextView expiry = convertView.findViewById(R.id.server_expiry);
        TextView active = convertView.findViewById(R.id.server_online_status);
        TextView inactive = convertView.findViewById(R.id.server_offline_status);

        name.setText("" + server.name);
        // The URL shown here is also the key for both preference lookups that follow.
        url.setText("" + server.url);
        String exp = context.getSharedPreferences("M3UPreferences", Context.MODE_PRIVATE).getString(server.url, "");

        // An empty value, which is also what a URL without a stored expiry returns, clears the
        // line for recycled rows.
        if (!exp.isEmpty()) {
            expiry.setText("Expiry Date: " + exp);
        } else {
            expiry.setText("");
        }
        // Both marks are hidden first; the branch below then shows exactly one of them.
        active.setVisibility(View.GONE);
        inactive.setVisibility(View.GONE);

        SharedPreferences preferences = context.getSharedPreferences("Server_Activated_Playlist_Pref", Context.MODE_PRIVATE);
        String activeServerUrl = preferences.getString("Server_Activated_Playlist_Pref_Name", "");

        // Only an exact, non-empty match with the saved URL counts as online; every other server
        // is shown offline.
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
