// Stand-in for ExoPlayer 2's ExoPlaybackException: handed to the event listeners when the
// source's URI can't be read.
package b.d.a.a;

public final class v extends Exception {
    v(Exception cause) {
        super(cause);
    }
}
