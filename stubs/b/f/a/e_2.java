// Stand-in for Picasso's Callback: a() on success, b() on error, both on the main thread.
package b.f.a;

public interface e_2 {
    void a();

    void b();
}
