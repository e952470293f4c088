// Stand-in for ExoPlayer 2's DefaultHlsExtractorFactory: handed to the HLS source factory, unused.
package b.d.a.a.e1.i0;

public class f_2 {
}
