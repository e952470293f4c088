/*
 * Empty interface: it declares no methods, constants or type parameters.
 */
package app.adapter;

public interface EmptyMarkerOne {
}
