/*
 * Hands RearrangeGrid the channels list of the app.tv.core ChannelAdapter, so each swap reorders
 * that list itself. The grid's adapter must be that class.
 */
package com.renritro.ibosston.Rearrange;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import app.tv.core.adapter.ChannelAdapter;

/**
 * The TV box channel list; rearranging moves rows of the adapter's channels.
 */
public class RearrangeLiveTvChannels extends RearrangeGrid {

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public List<?> rows() {
        return ((ChannelAdapter) getAdapter()).channels;
    }
}
