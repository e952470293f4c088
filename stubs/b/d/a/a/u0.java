// Stand-in for ExoPlayer 2's Timeline: a parameter type of the event listener only.
package b.d.a.a;

public final class u0 {
}
