// Stand-in for Glide's Transition: only a parameter type of the target callback (always null here).
package b.c.a.s.k;

public interface b_2 {
}
