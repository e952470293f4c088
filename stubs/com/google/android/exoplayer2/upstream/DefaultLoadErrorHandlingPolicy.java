// Stand-in for ExoPlayer 2's DefaultLoadErrorHandlingPolicy: handed to the media source, unused.
package com.google.android.exoplayer2.upstream;

public class DefaultLoadErrorHandlingPolicy {
}
