/*
 * An AppSettings subclass that adds no members of its own.
 */
package unnamed;

final class Config extends AppSettings {
}
