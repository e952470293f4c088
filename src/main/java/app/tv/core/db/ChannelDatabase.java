/*
 * A SQLite store in live_channels.db where every channel row carries the key of its list, so
 * category lists and the favourite and history lists share one table. getChannels reads a list in
 * row-id order, and getChannelNames keeps only the names. The insert methods append rows, which
 * sort after every row already stored for that key.
 */
package app.tv.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import app.tv.core.model.LiveChannel;

/**
 * Channel lists by key: playlistPrefix + "_" + a category id, or "_Favourite" and "_History". A
 * channel's sortIndex is its row id, so a list keeps the order it was inserted in.
 */
public class ChannelDatabase extends SQLiteOpenHelper {

    public ChannelDatabase(Context context) {
        super(context, "live_channels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_key TEXT,"
                + " name TEXT, num TEXT, stream_id TEXT, stream_icon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Vector<LiveChannel> getChannels(String key) {
        Vector<LiveChannel> channels = new Vector<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, name, num, stream_id, stream_icon FROM channels"
                + " WHERE list_key = ? ORDER BY _id", new String[]{key})) {
            while (cursor.moveToNext()) {
                LiveChannel channel = new LiveChannel();
                channel.sortIndex = cursor.getInt(0);
                channel.name = cursor.getString(1);
                channel.num = cursor.getString(2);
                channel.streamId = cursor.getString(3);
                channel.streamIcon = cursor.getString(4);
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Loads whole channels and keeps only their names, in list order and with duplicates kept.
     */
    public Vector<String> getChannelNames(String key) {
        Vector<String> names = new Vector<>();
        for (LiveChannel channel : getChannels(key)) {
            names.add(channel.name);
        }
        return names;
    }

    public void insertChannel(LiveChannel channel, String key) {
        ContentValues values = new ContentValues();
        values.put("list_key", key);
        values.put("name", channel.name);
        values.put("num", channel.num);
        values.put("stream_id", channel.streamId);
        values.put("stream_icon", channel.streamIcon);
        // Each call adds a row, so inserting the same channel twice under a key stores it twice.
        getWritableDatabase().insert("channels", null, values);
    }

    public void insertChannels(Vector<LiveChannel> channels, String key) {
        for (LiveChannel channel : channels) {
            insertChannel(channel, key);
        }
    }

    public void deleteChannels(String key) {
        getWritableDatabase().delete("channels", "list_key = ?", new String[]{key});
    }

    /** Removes the channel of that name from the key's list. */
    public void removeFavourite(LiveChannel channel, String key) {
        // Deletes by name within that key only, so every row of that name in the list goes, while
        // the same name under other keys stays.
        getWritableDatabase().delete("channels", "list_key = ? AND name = ?", new String[]{key, channel.name});
    }
}
