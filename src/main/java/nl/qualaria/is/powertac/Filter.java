/*
 * Single-method predicate: accept reports whether a value of type E passes the filter.
 */
package nl.qualaria.is.powertac;

public interface Filter<E> {
	public boolean accept(E e);
}
