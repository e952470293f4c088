// Stand-in for ExoPlayer 2's player listener list: h holds the event listeners (ListenerHolder a),
// one holder per listener.
package b.d.a.a;

import java.util.concurrent.CopyOnWriteArrayList;

public class n {
    public final CopyOnWriteArrayList<a> h = new CopyOnWriteArrayList<>();

    public static final class a {
        public final m0.b_2 listener;

        public a(m0.b_2 listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof a && ((a) other).listener.equals(listener);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }
}
