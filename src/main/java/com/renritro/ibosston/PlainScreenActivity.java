/*
 * onCreate sets the shared layout and shows the activity's title. Subclasses call showList after
 * super.onCreate to fill the list view. The two static helpers copy the category names out of
 * ChannelRegistry for those adapters.
 */
package com.renritro.ibosston;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ChannelRegistry;
import app.model.SeriesItem;
import app.model.VodMovie;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Vector;

/**
 * A screen that the live screens open and that shows its title (its manifest label), and for the
 * movie and series screens the category names the live screen fetched. Back returns to the live
 * screen, which plays its channel again.
 */
public class PlainScreenActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain_screen);
        TextView title = findViewById(R.id.screen_title);
        title.setText(getTitle());
    }

    /**
     * Must run after onCreate's setContentView, or findViewById finds no list.
     */
    public void showList(ListAdapter adapter) {
        ListView list = findViewById(R.id.screen_list);
        list.setAdapter(adapter);
    }

    /**
     * Builds a fresh vector of names in registry order on every call, so later registry changes do
     * not alter a list already handed to an adapter. An empty registry gives an empty list.
     */
    public static Vector<String> movieCategoryNames() {
        Vector<String> names = new Vector<>();
        for (VodMovie category : ChannelRegistry.movieCategories) {
            names.add(category.name);
        }
        return names;
    }

    public static Vector<String> seriesCategoryNames() {
        Vector<String> names = new Vector<>();
        for (SeriesItem category : ChannelRegistry.seriesCategories) {
            names.add(category.name);
        }
        return names;
    }
}
