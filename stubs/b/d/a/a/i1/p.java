// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: handed to the data source factory, unused.
package b.d.a.a.i1;

public class p {
}
