/*
 * Empty interface with an empty body and no declared methods.
 */
package app.adapter;

public interface EmptyMarkerTwo {
}
