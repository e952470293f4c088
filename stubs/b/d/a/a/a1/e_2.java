// Stand-in for ExoPlayer 2's DefaultExtractorsFactory: no extractors here, the flags are ignored.
package b.d.a.a.a1;

public class e_2 {
    public e_2 a(int tsExtractorFlags) {
        return this;
    }
}
