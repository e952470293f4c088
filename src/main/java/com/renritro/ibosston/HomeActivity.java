package com.renritro.ibosston;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import app.ChannelRegistry;
import app.model.Channel;
import app.model.ChannelCategory;
import app.tv.core.AppConstants;

import b.b.b.q;
import b.b.b.u;
import b.b.b.x.m;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

import d.b.k.n;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start. It takes the playlist from its Intent's extras (an M3U playlist URL, or an Xtream
 * server URL with username and password), loads it into the registry and opens the live screen
 * that fits. A load that fails says why here and opens nothing.
 */
public class HomeActivity extends n {
    public static final String EXTRA_M3U_URL = "m3u_url";
    public static final String EXTRA_PARENTAL_PIN = "parental_pin";

    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)=\"([^\"]*)\"");

    public TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        statusText = findViewById(R.id.home_status);

        Intent intent = getIntent();
        String pin = intent.getStringExtra(EXTRA_PARENTAL_PIN);
        AppConstants.parentalPin = pin != null ? pin : "0000";
        String m3uUrl = intent.getStringExtra(EXTRA_M3U_URL);
        if (m3uUrl != null) {
            loadM3u(m3uUrl);
        } else {
            statusText.setText(R.string.no_playlist_given);
        }
    }

    /**
     * An M3U playlist: its URL is the playlist's key prefix, and there is no username or password.
     */
    public void loadM3u(String url) {
        AppConstants.username = null;
        AppConstants.password = null;
        AppConstants.serverUrl = url;
        AppConstants.playlistPrefix = url;
        AppConstants.channelPrefix = url;
        statusText.setText(R.string.loading_playlist);
        c.a.a.a.a.d(this).a(new m(0, url, new q.b_2() {
            @Override
            public void a(Object response) {
                if (parseM3u(response.toString()) == 0) {
                    showError(getString(R.string.playlist_empty));
                    return;
                }
                startActivity(new Intent(HomeActivity.this, M3uTvBoxExoNormalTvPlayerActivity.class));
            }
        }, new q.a() {
            @Override
            public void a(u error) {
                showError(error.toString());
            }
        }));
    }

    /**
     * Fills the registry from the playlist text: each #EXTINF line gives the logo (tvg-logo), the
     * group (group-title) and the name (after the last comma), and the next URL line the stream.
     * Groups keep the order in which they first appear. Returns the number of channels.
     */
    public static int parseM3u(String text) {
        Map<String, ChannelCategory> groups = new LinkedHashMap<>();
        Vector<Channel> all = new Vector<>();
        Channel pending = null;
        String pendingGroup = "";
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new Channel();
                pending.name = line.substring(line.lastIndexOf(',') + 1).trim();
                pendingGroup = "";
                Matcher matcher = ATTRIBUTE.matcher(line.substring(0, line.lastIndexOf(',') + 1));
                while (matcher.find()) {
                    if (matcher.group(1).equals("tvg-logo")) {
                        pending.logoUrl = matcher.group(2);
                    } else if (matcher.group(1).equals("group-title")) {
                        pendingGroup = matcher.group(2);
                    }
                }
            } else if (pending != null && !line.isEmpty() && !line.startsWith("#")) {
                pending.url = line;
                pending.number = all.size() + 1;
                ChannelCategory category = groups.get(pendingGroup);
                if (category == null) {
                    category = new ChannelCategory();
                    category.name = pendingGroup;
                    groups.put(pendingGroup, category);
                }
                category.channels.add(pending);
                all.add(pending);
                pending = null;
            }
        }
        ChannelRegistry.liveCategories.clear();
        ChannelRegistry.liveCategories.addAll(groups.values());
        Channel.byName.clear();
        for (Channel channel : all) {
            Channel.byName.put(channel.name, channel);
        }
        return all.size();
    }

    public void showError(String reason) {
        statusText.setText(getString(R.string.playlist_load_failed, reason));
    }

    /**
     * A TV is a device in television mode, or one with the TV screen density.
     */
    public static boolean isTv(UiModeManager uiModeManager, int densityDpi) {
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || densityDpi == DisplayMetrics.DENSITY_TV;
    }

    /**
     * Hides the status and navigation bars until the user swipes them back.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
