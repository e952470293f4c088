/*
 * Shows the same series category names through TvCategoryAdapter. super.onCreate runs first so the
 * list view exists.
 */
package com.renritro.ibosston;

import android.os.Bundle;

import app.adapter.TvCategoryAdapter;

/**
 * Opened from the live screens: the series categories; see PlainScreenActivity.
 */
public class TvSeriesOneActivity extends PlainScreenActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(new TvCategoryAdapter(this, seriesCategoryNames()));
    }
}
