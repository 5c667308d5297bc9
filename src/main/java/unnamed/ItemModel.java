/*
 * Holds the display state of one item and records in a bit mask which fields have changed. Each
 * setter stores a new value and raises its bit only when the value differs, comparing strings and
 * images by reference and then by equals(). Each matching getter clears that bit as it reads, so a
 * caller should take getChangeMask() first and then fetch only the flagged fields. reset() and
 * clearChanges() empty the mask, and copyTo() moves every field and the pending mask into another
 * instance.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemModel
{
  private byte mode;
  private String title;
  private String subtitle;
  private int distanceToGo;
  private int focus;
  private int elapsed;
  private int course;
  private String note;
  private int startIndex;
  private int endIndex;
  private int turnDistance;
  private int speed;
  private int rawSpeed;
  private int arrowAngle;
  private Image icon;
  public boolean visible;
  public boolean noFix;
  /**
   * Bits used: 2 title, 4 subtitle, 8 course, 16 distance to go, 32 turn distance, 64 elapsed, 128
   * raw speed, 256 arrow angle, 512 speed, 1024 note, 2048 range, 4096 icon, 8192 focus.
   */
  private int changeMask = 0;

  /**
   * Numeric fields go back to -1 and references to null, while visible and noFix keep their
   * values.
   */
  public final void reset() {
    mode = 0;
    icon = null;
    title = null;
    subtitle = null;
    turnDistance = -1;
    distanceToGo = -1;
    elapsed = -1;
    course = -1;
    rawSpeed = -1;
    speed = -1;
    arrowAngle = -1;
    note = null;
    startIndex = -1;
    endIndex = -1;
    focus = -1;
    changeMask = 0;
  }

  public final void clearChanges() {
    changeMask = 0;
  }

  /**
   * Mode has no change bit, so changing only the mode leaves the mask as it was.
   */
  public final void setMode(byte mode) {
    this.mode = mode;
  }

  public final void setIcon(Image icon) {
    if (this.icon == icon)
      return;
    // A non-null icon replaced by null fails equals(), so the null is stored and the bit is
    // raised.
    if ((this.icon != null) && (this.icon.equals(icon)))
      return;
    this.icon = icon;
    changeMask |= 4096;
  }

  public final void setTitle(String title) {
    if (this.title == title)
      return;
    if ((this.title != null) && (this.title.equals(title)))
      return;
    this.title = title;
    changeMask |= 2;
  }

  public final void setArrowAngle(int arrowAngle) {
    if (this.arrowAngle == arrowAngle)
      return;
    this.arrowAngle = arrowAngle;
    changeMask |= 256;
  }

  public final void setSubtitle(String subtitle) {
    if (this.subtitle == subtitle)
      return;
    if ((this.subtitle != null) && (this.subtitle.equals(subtitle)))
      return;
    this.subtitle = subtitle;
    changeMask |= 4;
  }

  public final void setDistanceToGo(int distanceToGo) {
    if (this.distanceToGo == distanceToGo)
      return;
    this.distanceToGo = distanceToGo;
    changeMask |= 16;
  }

  public final void setTurnDistance(int turnDistance) {
    if (this.turnDistance == turnDistance)
      return;
    this.turnDistance = turnDistance;
    changeMask |= 32;
  }

  public final void setElapsed(int elapsed) {
    if (this.elapsed == elapsed)
      return;
    this.elapsed = elapsed;
    changeMask |= 64;
  }

  public final void setCourse(int course) {
    if (this.course == course)
      return;
    this.course = course;
    changeMask |= 8;
  }

  public final void setSpeed(int speed) {
    if (this.speed == speed)
      return;
    this.speed = speed;
    changeMask |= 512;
  }

  public final void setRawSpeed(int rawSpeed) {
    if (this.rawSpeed == rawSpeed)
      return;
    this.rawSpeed = rawSpeed;
    changeMask |= 128;
  }

  public final void setNote(String note) {
    if (this.note == note)
      return;
    if ((this.note != null) && (this.note.equals(note)))
      return;
    this.note = note;
    changeMask |= 1024;
  }

  /**
   * The target gets the same references and the same pending mask, so its getters report the same
   * unread changes.
   */
  public final void copyTo(ItemModel item) {
    item.changeMask = changeMask;
    item.mode = mode;
    item.icon = icon;
    item.title = title;
    item.subtitle = subtitle;
    item.turnDistance = turnDistance;
    item.distanceToGo = distanceToGo;
    item.elapsed = elapsed;
    item.course = course;
    item.rawSpeed = rawSpeed;
    item.speed = speed;
    item.arrowAngle = arrowAngle;
    item.note = note;
    item.startIndex = startIndex;
    item.endIndex = endIndex;
    item.focus = focus;
    item.visible = visible;
    item.noFix = noFix;
  }

  public final int getStartIndex() {
    // -2049 is ~2048, so only the range bit is cleared; every getter below uses this complement
    // pattern, for example -17 is ~16 for distance to go.
    changeMask &= -2049;
    return startIndex;
  }

  /**
   * Unlike the other setters this raises bit 2048 even for an unchanged range, and it resets focus
   * to -1, which raises bit 8192 only if focus was set.
   */
  public final void setRange(int startIndex, int endIndex) {
    this.startIndex = startIndex;
    changeMask |= 2048;

    this.endIndex = endIndex;
    setFocus(-1);
  }

  public final int getFocus() {
    changeMask &= -8193;
    return focus;
  }

  public final void setFocus(int focus) {
    if (focus != this.focus) {
      this.focus = focus;
      changeMask |= 8192;
    }
  }

  /**
   * Clears nothing, so call it before the getters, each of which clears its own bit.
   */
  public final int getChangeMask() {
    return changeMask;
  }

  public final int getDistanceToGo() {
    changeMask &= -17;
    return distanceToGo;
  }

  public final int getTurnDistance() {
    changeMask &= -33;
    return turnDistance;
  }

  public final Image getIcon() {
    changeMask &= -4097;
    return icon;
  }

  public final String getTitle() {
    changeMask &= -3;
    return title;
  }

  public final String getNote() {
    changeMask &= -1025;
    return note;
  }

  /**
   * Nothing is cleared here because mode has no bit.
   */
  public final byte getMode() {
    return mode;
  }

  public final int getArrowAngle() {
    changeMask &= -257;
    return arrowAngle;
  }

  public final String getSubtitle() {
    changeMask &= -5;
    return subtitle;
  }

  public final int getElapsed() {
    changeMask &= -65;
    return elapsed;
  }

  public final int getCourse() {
    changeMask &= -9;
    return course;
  }

  public final int getSpeed() {
    changeMask &= -513;
    return speed;
  }
}
