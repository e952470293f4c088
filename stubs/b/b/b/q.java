// Stand-in for Volley's Response: only its listener interfaces, b_2 (Listener) and a (ErrorListener).
package b.b.b;

public class q {
    public interface b_2<T> {
        void a(T response);
    }

    public interface a {
        void a(u error);
    }
}
