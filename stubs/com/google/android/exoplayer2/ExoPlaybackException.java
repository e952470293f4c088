// Stand-in for ExoPlayer 2's ExoPlaybackException: handed to the event listeners when the
// source's URI can't be read.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    /**
     * There is no type field or getSourceException here.
     */
    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
