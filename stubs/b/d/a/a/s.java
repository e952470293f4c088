// Stand-in for ExoPlayer 2's DefaultLoadControl: handed to the player factory, unused.
package b.d.a.a;

public class s {
}
