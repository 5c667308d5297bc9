/*
 * Constant feature switches: two copy Config3 values, two are fixed false.
 */
package unnamed;

public final class BuildFlags
{
  public static final boolean useTiles = Config3.useTiles;

  public static final boolean showExtras = false;

  public static final boolean enableSound = Config3.enableSound;

  public static final boolean testMode = false;
}
