// Stand-in for ExoPlayer 2's PlaybackParameters: a parameter type of the event listener only.
package b.d.a.a;

public final class k0 {
}
