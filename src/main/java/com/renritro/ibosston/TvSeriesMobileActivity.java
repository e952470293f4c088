/*
 * Fills the base screen's list with the series category names from ChannelRegistry, using the
 * mobile CategoryAdapter.
 */
package com.renritro.ibosston;

import android.os.Bundle;

import app.adapter.CategoryAdapter;

/**
 * Opened from the live screens: the series categories; see PlainScreenActivity.
 */
public class TvSeriesMobileActivity extends PlainScreenActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(new CategoryAdapter(this, seriesCategoryNames()));
    }
}
