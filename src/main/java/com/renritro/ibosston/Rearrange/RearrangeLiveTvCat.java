/*
 * Hands RearrangeGrid the categories list of the app.tv.core CategoryAdapter, so each swap
 * reorders that list itself. The grid's adapter must be that class.
 */
package com.renritro.ibosston.Rearrange;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import app.tv.core.adapter.CategoryAdapter;

/**
 * The TV box category list; rearranging moves rows of the adapter's categories.
 */
public class RearrangeLiveTvCat extends RearrangeGrid {

    public RearrangeLiveTvCat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public List<?> rows() {
        return ((CategoryAdapter) getAdapter()).categories;
    }
}
