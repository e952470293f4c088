// Stand-in for ExoPlayer 2's DefaultLoadControl: handed to the player factory, unused.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
