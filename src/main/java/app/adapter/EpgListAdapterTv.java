/*
 * A subclass that adds nothing, so the TV rows use the same mobile row layout and binding as
 * EpgListAdapter.
 */
package app.adapter;

import android.content.Context;

import app.model.EpgEntry;

import java.util.Vector;

/**
 * The short EPG rows of the TV layouts, the same as EpgListAdapter's.
 */
public class EpgListAdapterTv extends EpgListAdapter {

    public EpgListAdapterTv(Vector<EpgEntry> entries, Context context) {
        super(entries, context);
    }
}
