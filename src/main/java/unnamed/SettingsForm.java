/*
 * Builds and runs a settings menu whose rows show and change values held in static AppSettings
 * fields. initialize() creates rows in a 13-slot array, some only when a BuildFlags switch is on,
 * suspends layout and adds the non-null rows in slot order; onResume() then fills in the rows'
 * icons and texts and resumes layout. Selecting a row forwards the change to the owner's
 * ActionHandler, or for the backlight row edits AppSettings directly, then marks settings dirty
 * and redraws. The done command goes to the handler's onDone().
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SettingsForm extends BaseScreen {

  private Button doneCommand;
  private ActionHandler handler;
  /**
   * Slots are indexed by row id, and slots that initialize() does not fill stay null, which is why
   * refreshIcons() checks each one.
   */
  private MenuItem[] items;
  private Image checkFull;
  private Image checkEmpty;
  /**
   * Digits typed on the keypad, appended by onKeyPressed().
   */
  private String typedDigits;
  private int mode;

  /**
   * The owner must implement ActionHandler, or this cast throws ClassCastException.
   */
  public SettingsForm(int id, Panel owner) {
    super(id, StringTable.getString(182), 2);
    mode = 0;
    handler = (ActionHandler) owner;
  }

  public final void initialize() {
    super.initialize();

    // Layout stays suspended until onResume() calls resumeLayout(), after the rows have their
    // icons and texts.
    super.suspendLayout();
    typedDigits = "";
    checkFull = ImageCache.getImage("/i/general/check_box_full.png");
    checkEmpty = ImageCache.getImage("/i/general/check_box_empty.png");
    items = new MenuItem[13];

    {
      MenuItem menuItem = new MenuItem(this, 0);
      menuItem.setLayout(1, 0, 0, 0);
      menuItem.setCaption(StringTable.getChars(234), 0);
      items[0] = menuItem;
    }
    {
      MenuItem menuItem = new MenuItem(this, 1);
      menuItem.setLayout(1, 0, 0, 0);
      items[1] = menuItem;
    }
    {
      MenuItem menuItem = new MenuItem(this, 3);
      menuItem.setLayout(2, 0, 0, 0);
      // Option rows start with a full box; refreshIcons() replaces it with the state read from
      // optionMask.
      menuItem.setIcon(checkFull, true);
      items[3] = menuItem;
    }
    {
      MenuItem menuItem = new MenuItem(this, 4);
      menuItem.setLayout(1, 0, 0, 0);
      menuItem.setIcon(checkFull, true);
      items[4] = menuItem;
      // Slots 2, 5 and 6 are created only when their switch is on; with showExtras fixed false,
      // slot 5 stays null.
      if (BuildFlags.useTiles) {
        menuItem = new MenuItem(this, 2);
        menuItem.setLayout(1, 0, 0, 0);
        menuItem.setIcon(checkFull, true);
        items[2] = menuItem;
      }
      if (BuildFlags.showExtras) {
        menuItem = new MenuItem(this, 5);
        menuItem.setLayout(1, 0, 0, 0);
        menuItem.setIcon(checkFull, true);
        items[5] = menuItem;
      }
      if (BuildFlags.enableSound) {
        menuItem = new MenuItem(this, 6);
        menuItem.setLayout(1, 0, 0, 0);
        menuItem.setIcon(checkFull, true);
        items[6] = menuItem;
      }
    }
    {
      MenuItem menuItem = new MenuItem(this, 7);

      menuItem.setLayout(1, 0, 0, 0);
      menuItem.setText(StringTable.getString(467), 1, 0);
      items[7] = menuItem;

      menuItem.setCaption(StringTable.getChars(469), 0);
    }
    {
      MenuItem menuItem = new MenuItem(this, 10);
      menuItem.setLayout(1, 0, 0, 0);
      menuItem.setCaption(StringTable.getChars(220), 0);
      items[10] = menuItem;
    }
    // Adding in slot order makes the slot index the display order, so slot 2 appears before slot 3
    // although it is created later.
    for (int itemIndex = 0; itemIndex < 13; itemIndex++) {
      if (items[itemIndex] != null) {
        addItem(items[itemIndex]);
      }
    }

    doneCommand = new Button((short) 398);
    addCommand(6);
    addCommand(doneCommand);
    addCommand(0);
    addCommand(0);
  }

  protected final void onRefresh() {

    refreshIcons();
  }

  /**
   * Each guarded block updates one row from AppSettings, so this can run any time after
   * initialize() and is repeated after every selection.
   */
  private void refreshIcons() {

    int stringIndex = -1;

    MenuItem item = items[7];

    if (item != null) {
      item.setIcon(
          (AppSettings.avoidTolls) ? checkFull : checkEmpty, true);
      item.setOption(4, AppSettings.debugEnabled);
    }
    item = items[8];
    if (item != null) {
      item.setIcon((AppSettings.avoidHighways) ? checkFull : checkEmpty, true);
      item.setOption(4, AppSettings.debugEnabled);
    }
    item = items[9];
    if (item != null) {
      item.setIcon((AppSettings.hideLanes) ? checkFull : checkEmpty, true);
    }
    item = items[1];
    if (item != null) {
      if (AppSettings.unitSystem == 3) {
        stringIndex = 598;
      }
      else if (AppSettings.unitSystem == 1) {
        stringIndex = 599;
      }
      else if (AppSettings.unitSystem == 0) {
        stringIndex = 597;
      }
      item.setText(stringIndex, 0, 0);
    }
    item = items[10];
    if (item != null) {
      // Mode 0 shows string 500 and every other mode shows 502.
      switch (AppSettings.backlightMode) {
      case 0:
        stringIndex = 500;
          break;
      default:
        stringIndex = 502;
      }
      item.setText(stringIndex, 0, 0);
    }
    item = items[11];
    if (item != null) {
      // The thresholds are inclusive: a volume of 60 shows 547, 75 shows 548 and 81 shows 549.
      if (AppSettings.volumePercent <= 60) {
        stringIndex = 547;
      }
      else if (AppSettings.volumePercent <= 80) {
        stringIndex = 548;
      }
      else {
        stringIndex = 549;
      }

      item.setText(stringIndex, 0, 0);
    }
    item = items[12];
    if (item != null) {
      switch (AppSettings.lastErrorCode) {
      case -1:
        stringIndex = 729;
        break;
      case 202:
        stringIndex = 729;
        break;
      case 203:
        stringIndex = 727;
        break;
      case 204:
        stringIndex = 728;
        break;
      case 205:
        stringIndex = 720;
        break;
      case 206:
        stringIndex = 721;
        break;
      case 207:
        stringIndex = 722;
        break;
      case 208:
        stringIndex = 723;
        break;
      case 209:
        stringIndex = 724;
        break;
      case 210:
        stringIndex = 725;
        break;
      case 211:
        stringIndex = 726;
        break;
      default:
        break;
      }
      item.setText(stringIndex, 0, 0);
    }
    // Slot 0 is always filled by initialize(), so it is used without a null check.
    items[0].setText(AppSettings.routeTypeNames[AppSettings.routeTypeIndex], 1, 0);
    // Each option item shows one bit of the option mask.
    MenuItem optionItem = items[3];
    if (optionItem != null) {
      // Slot 3 shows bit 1, slots 4, 5 and 6 bits 2, 4 and 8, and slot 2 bit 16, the same bits
      // onItemSelected() toggles for those ids.
      optionItem.setIcon(((AppSettings.optionMask & 1) == 0) ? checkEmpty : checkFull, true);
      optionItem.setText(519, 2, 0);
    }
    optionItem = items[4];
    if (optionItem != null) {
      optionItem.setIcon(((AppSettings.optionMask & 2) == 0) ? checkEmpty : checkFull, true);
      optionItem.setText(520, 1, 0);
    }
    optionItem = items[5];
    if (optionItem != null) {
      optionItem.setIcon(((AppSettings.optionMask & 4) == 0) ? checkEmpty : checkFull, true);
      optionItem.setText(521, 1, 0);
    }
    optionItem = items[6];
    if (optionItem != null) {
      optionItem.setIcon(((AppSettings.optionMask & 8) == 0) ? checkEmpty : checkFull, true);
      optionItem.setText(470, 1, 0);
    }
    optionItem = items[2];
    if (optionItem != null) {
      optionItem.setIcon(((AppSettings.optionMask & 16) == 0) ? checkEmpty : checkFull, true);
      optionItem.setText(471, 1, 0);
    }
  }

  /**
   * Commands other than done are left to the base screen.
   */
  protected final void onCommand(Button command) {

    if (command == doneCommand) {
      handler.onDone();
      return;
    }
    super.onCommand(command);
  }

  /**
   * Refreshing before resumeLayout() lets the first layout pass see current values.
   */
  public final void onResume() {

    refreshIcons();
    super.resumeLayout();
    super.onResume();
  }

  protected final void onItemSelected(Event item) {

    // The switch uses the id given to each MenuItem, which equals its slot in items.
    switch (item.id) {
    case 0:
      handler.cycleRouteType();
      break;
    case 1:
      // Any unit system other than 0, including 3, switches to 0, and 0 switches to 1.
      handler.setUnitSystem(AppSettings.unitSystem == 0 ? (byte) 1 : (byte) 0);
      break;
    case 2:
      handler.toggleOption(16);
      break;
    case 3:
      handler.toggleOption(1);
      break;
    case 4:
      handler.toggleOption(2);
      break;
    case 5:
      handler.toggleOption(4);
      break;
    case 6:
      handler.toggleOption(8);
      break;
    case 7:
      handler.setAvoidTolls(!AppSettings.avoidTolls);
      break;
    case 8:
      handler.setAvoidHighways(!AppSettings.avoidHighways);
      break;
    case 9:
      handler.toggleLanes();
      break;
    case 10:
      // The backlight toggles between 0 and 2; any other mode is left unchanged but still passed
      // to the handler.
      switch (AppSettings.backlightMode) {
      case 0:
        AppSettings.backlightMode = 2;
        break;
      case 2:
        AppSettings.backlightMode = 0;
        break;
      }
      handler.setBacklightMode(AppSettings.backlightMode);
      break;
    case 11:
      handler.changeVolume();
      break;
    case 12:
      handler.selectErrorCode();
    }
    // Runs after every id, even one the switch does not handle, so the rows always redraw from
    // AppSettings.
    AppSettings.settingsDirty = true;
    refreshIcons();
    updateView();
  }

  protected final void onKeyPressed(int keyCode) {
    // Digits 5, 6, 8 and 9 are collected; any other key clears them.
    switch(keyCode) {
    // None of the four digit branches pass the key on; only keys outside them reach
    // super.onKeyPressed().
    case 53:
      typedDigits = typedDigits + "5";
      if(typedDigits == "9865") {
        break;
      } else {
        return;
      }
    case 56:
      typedDigits = typedDigits + "8";
      return;
    case 54:
      typedDigits = typedDigits + "6";
      return;
    case 57:
      typedDigits = typedDigits + "9";
      return;
    default:
      typedDigits = "";
      super.onKeyPressed(keyCode);
    }
  }
}
