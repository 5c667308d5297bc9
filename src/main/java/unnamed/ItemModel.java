package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemModel
{
  private byte mode;
  private String title;
  private String subtitle;
  private int color;
  private int focus;
  private int priority;
  private int count;
  private String note;
  private int startIndex;
  private int endIndex;
  private int progress;
  private int height;
  private int width;
  private int index;
  private Image icon;
  public boolean visible;
  public boolean enabled;
  private int changeMask = 0;

  public final void reset() {
    mode = 0;
    icon = null;
    title = null;
    subtitle = null;
    progress = -1;
    color = -1;
    priority = -1;
    count = -1;
    width = -1;
    height = -1;
    index = -1;
    note = null;
    startIndex = -1;
    endIndex = -1;
    focus = -1;
    changeMask = 0;
  }

  public final void clearChanges() {
    changeMask = 0;
  }

  public final void setMode(byte mode) {
    this.mode = mode;
  }

  public final void setIcon(Image icon) {
    if (this.icon == icon)
      return;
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

  public final void setIndex(int index) {
    if (this.index == index)
      return;
    this.index = index;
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

  public final void setColor(int color) {
    if (this.color == color)
      return;
    this.color = color;
    changeMask |= 16;
  }

  public final void setProgress(int progress) {
    if (this.progress == progress)
      return;
    this.progress = progress;
    changeMask |= 32;
  }

  public final void setPriority(int priority) {
    if (this.priority == priority)
      return;
    this.priority = priority;
    changeMask |= 64;
  }

  public final void setCount(int count) {
    if (this.count == count)
      return;
    this.count = count;
    changeMask |= 8;
  }

  public final void setHeight(int height) {
    if (this.height == height)
      return;
    this.height = height;
    changeMask |= 512;
  }

  public final void setWidth(int width) {
    if (this.width == width)
      return;
    this.width = width;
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

  public final void copyTo(ItemModel item) {
    item.changeMask = changeMask;
    item.mode = mode;
    item.icon = icon;
    item.title = title;
    item.subtitle = subtitle;
    item.progress = progress;
    item.color = color;
    item.priority = priority;
    item.count = count;
    item.width = width;
    item.height = height;
    item.index = index;
    item.note = note;
    item.startIndex = startIndex;
    item.endIndex = endIndex;
    item.focus = focus;
    item.visible = visible;
    item.enabled = enabled;
  }

  public final int getStartIndex() {
    changeMask &= -2049;
    return startIndex;
  }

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

  public final int getChangeMask() {
    return changeMask;
  }

  public final int getColor() {
    changeMask &= -17;
    return color;
  }

  public final int getProgress() {
    changeMask &= -33;
    return progress;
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

  public final byte getMode() {
    return mode;
  }

  public final int getIndex() {
    changeMask &= -257;
    return index;
  }

  public final String getSubtitle() {
    changeMask &= -5;
    return subtitle;
  }

  public final int getPriority() {
    changeMask &= -65;
    return priority;
  }

  public final int getCount() {
    changeMask &= -9;
    return count;
  }

  public final int getHeight() {
    changeMask &= -513;
    return height;
  }
}
