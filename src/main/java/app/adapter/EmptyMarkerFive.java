/*
 * Empty interface with no methods, constants or type parameters declared.
 */
package app.adapter;

public interface EmptyMarkerFive {
}
