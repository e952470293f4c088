/*
 * Shows the same movie category names through TvCategoryAdapter. super.onCreate runs first so the
 * list view exists.
 */
package com.renritro.ibosston;

import android.os.Bundle;

import app.adapter.TvCategoryAdapter;

/**
 * Opened from the live screens: the movie categories; see PlainScreenActivity.
 */
public class MoviesOneActivity extends PlainScreenActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(new TvCategoryAdapter(this, movieCategoryNames()));
    }
}
