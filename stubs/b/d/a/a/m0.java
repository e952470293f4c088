// Stand-in for ExoPlayer 2's Player; only its EventListener (b_2) is used.
package b.d.a.a;

import b.d.a.a.e1.d0;
import b.d.a.a.g1.k;

public interface m0 {

    // Player.EventListener. The stand-in calls a(boolean, int) with states 2 and 3, and a(v).
    interface b_2 {
        void a(u0 timeline, Object manifest, int reason);

        void a(d0 trackGroups, k trackSelections);

        void a(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a(int repeatMode);

        void b(boolean shuffleModeEnabled);

        void a(v error);

        void b(int reason);

        void a(k0 playbackParameters);

        void a();
    }
}
