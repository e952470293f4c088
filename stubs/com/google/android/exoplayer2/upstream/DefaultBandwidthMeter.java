// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: handed to the data source factory, unused.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
