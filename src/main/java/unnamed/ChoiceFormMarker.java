/*
 * An empty class with no fields or methods.
 */
package unnamed;

final class ChoiceFormMarker {
}
