// Stand-in for Glide's Transition: only a parameter type of the target callback (always null here).
package com.bumptech.glide.request.transition;

/**
 * Has no methods here, unlike Glide's Transition.
 */
public interface Transition<R> {
}
