/*
 * Holds the default style number, 0 unless code assigns another.
 */
package unnamed;

final class StyleDefaults {
    static int defaultStyle = 0;
}
