/*
 * Empty interface; no methods, constants or type parameters are declared.
 */
package app.adapter;

public interface EmptyMarkerThree {
}
