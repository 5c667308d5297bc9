/*
 * Holds one traffic marker's kind, lane, start and end coordinates and label, and maps a kind
 * number to an icon resource path.
 */
package unnamed;

public final class TrafficLayer
{
  public int kind;
  public int lane;
  public int startX;
  public int startY;
  public int endX;
  public int endY;
  public String label;

  public TrafficLayer()
  {
    reset();
  }

  public final void reset() {
    kind = 0;
    lane = 0;
    // Coordinates reset to -1 rather than 0, and the label to null.
    startX = -1;
    startY = -1;
    endX = -1;
    endY = -1;
    label = null;
  }

  public static String iconPath(int kind) {
    String path = null;

    // Kinds 1 to 6 each have a path; any other kind, including the 0 set by reset(), returns null.
    switch (kind) {
    default:
      break;
    case 1:
      path = "/i/traffic/accident.png";
      break;
    case 2:
      path = "/i/traffic/closed.png";
      break;
    case 3:
      path = "/i/traffic/general.png";
      break;
    case 4:
      path = "/i/traffic/construction.png";
      break;
    case 5:
      path = "/i/traffic/traffic_high.png";
      break;
    case 6:
      path = "/i/traffic/traffic_low.png";
    }

    return path;
  }
}
