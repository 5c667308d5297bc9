/*
 * Resource path of the GPS status icon.
 */
package unnamed;

final class ImageIds {
    static final String ICON = "/i/general/gps_status.png";
}
