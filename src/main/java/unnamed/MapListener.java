/*
 * Declares no methods, so an implementing class takes on no behaviour.
 */
package unnamed;

public interface MapListener {
}
