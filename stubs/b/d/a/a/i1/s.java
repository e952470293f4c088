// Stand-in for ExoPlayer 2's DefaultLoadErrorHandlingPolicy: handed to the media source, unused.
package b.d.a.a.i1;

public class s {
}
