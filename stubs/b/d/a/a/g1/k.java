// Stand-in for ExoPlayer 2's TrackSelectionArray: a parameter type of the event listener only.
package b.d.a.a.g1;

public final class k {
}
