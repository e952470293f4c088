// Stand-in for ExoPlayer's DefaultTrackSelector (TrackAdapter only takes it as a parameter).
package b.d.a.a.g1;

public class d_2 {
}
