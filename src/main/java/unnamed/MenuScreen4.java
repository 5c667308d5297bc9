/*
 * Runs an address-entry screen with two modes: mode 3 takes city, street and house number, and
 * mode 4 takes city, street and cross street. build creates the menu items, each stored at the
 * array slot matching the number it is built with, plus the buttons. applyMode then reshapes items
 * and buttons for the current mode and mirrors it into the host's mode field as 0 or 1. onHide and
 * opening the region chooser set needsRefresh, so the next onResume reloads region data from
 * Handler and reapplies the mode. The start button and item 7 both read the fields through
 * readRouteFields and pass them to host.startRoute.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen4 extends BaseScreen {
	
	private String[] regionNames;
	private Image[] regionIcons;
	private int selectedRegion;
	
	private String city;
	private String street;
	private String houseNumber;
	private String crossStreet;
	private String countryCode;
	
	/**
	 * Cast from the owner passed to the constructor; receives the mode mirror and the startRoute
	 * call.
	 */
	private Handler host;
	/**
	 * Holds 3 or 4; also used as a button index, since buttons 3 and 4 select the mode of the same
	 * number.
	 */
	private int mode;
	private boolean needsRefresh = true;
	
	private char[] headerText;
	private Font2 headerFont;
	
	private FieldEditor fieldEditor;
	private PageChooser regionChooser;
	private MenuItem[] items;
	private Button[] buttons;	
	
	public MenuScreen4(int type, Panel owner) {
		super(type, null, 2);
		this.host = (Handler) owner;
		this.mode = 3;
		this.setTitle(StringTable.getString(166), -1);
		this.headerText = UiUtil.processChars(StringTable.getChars(340));
		this.headerFont = Settings.font;
		// One font height plus room for the rule at y 0 and the text starting at y 2, as drawn in
		// paintHeader.
		this.setHeaderHeight(this.headerFont.height + 2 + 1);
	}
	
	public final void build() {
		super.build();
		super.initLayout();
		this.regionChooser = new PageChooser(this, StringTable.getString(233), null);
		PageChooser.attach(this.regionChooser, this);
		this.fieldEditor = new FieldEditor(this, null);
		FieldEditor.attach(this.fieldEditor, this);
		// Nine slots; slots 3 and 8 stay null, which every loop over items must allow for.
		this.items = new MenuItem[9];
		MenuItem item = new MenuItem(this, 0);
		item.setLayout(1, 2, 1, 6);
		item.setCaption(StringTable.getChars(232), 0);
		this.items[0] = item;
		item = new MenuItem(this, 1);
		item.setLayout(1, 2, 1, 6);
		item.setCaption(StringTable.getChars(233), 0);
		item.setOption(11, true);
		this.items[1] = item;
		MenuItem cityItem = new OptionList(this, 2, 0);
		cityItem.setLayout(1, 2, 1, 0);
		cityItem.setCaption(StringTable.getChars(231), 0);
		this.items[2] = cityItem;
		OptionList streetItem = new OptionList(this, 4, 1);
		streetItem.setLayout(1, 2, 1, 0);
		this.items[4] = streetItem;
		streetItem.setCaption(StringTable.getChars(228), 0);
		OptionList houseNumberItem;
		(houseNumberItem = new OptionList(this, 6, -1)).setLayout(1, 2, 1, 0);
		houseNumberItem.inputType = 11;
		houseNumberItem.setCaption(StringTable.getChars(227), 0);
		houseNumberItem.setWidthHint(width >> 2, 0);
		this.items[6] = houseNumberItem;
		OptionList crossStreetItem = new OptionList(this, 5, 1);
		crossStreetItem.setLayout(1, 2, 1, 0);
		crossStreetItem.setCaption(StringTable.getChars(230), 0);
		crossStreetItem.setOption(4, true);
		this.items[5] = crossStreetItem;
		
		// item 3 is built but never placed in the list
		MenuItem routeItem = new OptionList(this, 3, -1);
		routeItem.setLayout(1, 2, 1, 0);
		routeItem.setCaption(StringTable.getChars(226), 0);
		routeItem.setWidthHint(width >> 2, 0);
		(routeItem = new MenuItem(this, 7)).setLayout(1, 0, 0, 0);
		routeItem.extraWidth += (Settings.font.height >> 1) + 1;
		routeItem.setText(StringTable.getString(387), 1, -1);
		routeItem.setOption(8, true);
		routeItem.setWidthHint(width >> 2, -1);
		this.items[7] = routeItem;
		
		int count = 0;
		
		while (count < 9) {
			if (this.items[count] != null) {
				this.addItem(this.items[count]);
			}
			++count;
		}
		
		// Routes beyond one widen item 7 by their count, capped at 30: 12 routes add 12, and 45
		// add 30.
		count = this.getRouteCount();
		int limit;
		if (count > 1) {
			limit = 30;
			count = count > limit ? limit : count;
			this.items[7].extraWidth += count;
		}
		
		// Slots 2 and 6 stay null; the loop below adds commands 9 and 8 where slot 2 would be, so
		// commands and buttons are added in array order.
		this.buttons = new Button[7];
		Button startButton = new Button((short) 387);		
		buttons[0] = startButton;
		buttons[1] = new Button((short) 427);
		buttons[3] = new Button((short) 422);
		buttons[4] = new Button((short) 423);
		buttons[5] = new Button((short) 410);
		super.addCommand(6);
		
		for (int i = 0; i < 7; i++) {
			if (buttons[i] == null) {
				if (i == 2) {
					addCommand(9);
					addCommand(8);
				}
			} else {
				addButton(buttons[i]);
			}
		}
		
		super.addCommand(0);
	}
	protected final void paintHeader(Graphics graphics) {
		int centerX = width >> 1;
		graphics.drawLine(0, 0, width, 0);
		// Anchor 17 combines HCENTER and TOP, so the text is centered on centerX with its top at y
		// 2.
		this.headerFont.drawText(this.headerText, graphics, centerX, 2, 17);
	}
	/**
	 * Mode 4 shows the intersection image and enables button 3; mode 3 shows the house image and
	 * enables button 4; option 4 is switched on one of items 5 and 6 and off the other. Other mode
	 * values only refresh the items.
	 */
	private void applyMode(boolean fullRefresh) {
		OptionList option = null;
		Event first = null;
		
		switch (mode) {
			case 4: {
				first = this.items[0];
				first.setImage(ImageCache.getImage("/i/general/intersection.png"), true);
				first.setText(StringTable.getChars(249), 1, 0);
				this.buttons[4].setEnabled(false);
				if (this.buttons[3] != null) {
					this.buttons[3].setEnabled(true);
				}
				
				this.items[5].setOption(4, false);
				this.items[4].setCaption(StringTable.getChars(229), 0);
				((OptionList) this.items[4]).inputType = 1;
				this.items[6].setOption(4, true);
				this.host.mode = 1;
				break;
			}	
			case 3: {
				first = this.items[0];
				first.setImage(ImageCache.getImage("/i/general/house.png"), true);
				first.setText(StringTable.getChars(248), 1, 0);
				this.buttons[3].setEnabled(false);
				if (this.buttons[4] != null) {
					this.buttons[4].setEnabled(true);
				}
				
				this.items[5].setOption(4, true);
				option = (OptionList) this.items[4];
				option.setCaption(StringTable.getChars(228), 0);
				// In mode 3 the street field's input type depends on Settings.reversed, while mode
				// 4 always uses 1.
				option.inputType = Settings.reversed ? -1 : 1;
				this.items[6].setOption(4, false);
				this.host.mode = 0;
				break;
			}
			default:
				break;
		}
		
		this.refreshItems();
		super.setDirty(false);
		if (fullRefresh) {
			// The extra dirty flag is set only for a full refresh, which onResume and the mode
			// buttons request and the menu toggle does not.
			super.setDirty(2, true);
		}
	}
	/**
	 * Button 1 is enabled only when the focused item is type 3 with a position from 0 to 3, the
	 * same test onButton case 1 applies before opening the editor.
	 */
	protected final boolean updateButtons() {
		Event focusedItem = this.getFocused();
		boolean enabled = false;
		short position;
		if (focusedItem != null 
			&& focusedItem.isType(3) 
			&& (position = ((OptionList) focusedItem).position) > -1 
			&& position < 4) {
			enabled = true;
		}

		this.buttons[1].setEnabled(enabled);
		return true;
	}
	
	public final void onHide() {
		super.onHide();
		
		for (int i = 0; i < 9; ++i) {
			Event item = this.items[i];
			if (item != null && item.isType(3)) {
				item.setText(null);
			}
		}
		// Forces the next onResume to reload region data and reapply the mode.
		needsRefresh = true;
	}
	
	public final void onResume() {
		if (needsRefresh) {
			// In restricted mode region data is not read from Handler, and a fixed label is shown
			// instead.
			if (Settings.restricted) {
				this.items[1].setText("** Israel **");
			} else {
			
				this.selectedRegion = Handler.getRegionIndex();
				this.regionNames = Handler.getRegionNames();
				this.regionIcons = Handler.getRegionIcons();
				// A negative index leaves item 1 showing whatever it showed before.
				if (this.selectedRegion >= 0) {
					this.items[1].setImage(this.regionIcons[this.selectedRegion], true);
					this.items[1].setText(this.regionNames[this.selectedRegion]);
				}
	
				if (this.items[3] != null) {
					if (Handler.getCountryCode().equals("DE--") || Handler.getCountryCode().equals("FR--") || Handler.getCountryCode().startsWith("US")) {
						((OptionList) this.items[3]).inputType = 11;
					} else {
						((OptionList) this.items[3]).inputType = 0;
					}
				}
			}
			// Always passes true, since this runs only while needsRefresh is set.
			this.applyMode(this.needsRefresh);
			this.needsRefresh = false;
		}
	}
	
	protected final void onCreate() {}
	
	public final void onPause() {
		super.onPause();
		// Resets mode without calling applyMode; the items follow the new mode only when a later
		// onResume finds needsRefresh set.
		this.mode = 3;
		
		for (int i = 0; i < 9; ++i) {
			Event item = this.items[i];
			if (item != null && item.isType(3)) {
				item.setText(null);
			}
		}
	}
	/**
	 * Clears every output field first, so fields the current mode does not use reach startRoute as
	 * null; countryCode is never filled here.
	 */
	private final void readRouteFields() {
		this.countryCode = null;
		this.crossStreet = null;
		this.houseNumber = null;
		this.street = null;
		this.city = ((OptionList) this.items[2]).text;
		switch (this.mode) {
		case 3:
			this.street = ((OptionList) this.items[4]).text;
			if (this.items[6] != null) {
				this.houseNumber = ((OptionList) this.items[6]).text;
			}

			return;
		case 4:
			this.street = ((OptionList) this.items[4]).text;
			this.crossStreet = ((OptionList) this.items[5]).text;
			break;
		default:
			break;
		}
	}
	/**
	 * The button is matched by identity against the array; no match gives -1 and falls to the base
	 * handler.
	 */
	public final void onButton(Button button) {
		
		int index = -1;
		
		for (int i = 0; i < 7; i++) {
			if (button == this.buttons[i]) {
				index = i;
				break;
			}
		}
		
		
		switch (index) {
		case 4:
		case 3:
			// applyMode runs only on an actual change, but the screen closes either way.
			if (index != this.mode) {
				this.mode = index;
				this.applyMode(true);
			}
			
			super.closeScreen();
			return;
		case 0:
			this.readRouteFields();
			this.host.startRoute(this.city, this.street, this.houseNumber, this.crossStreet, this.countryCode);
			return;
		// With no focused item the screen closes; a focused item that is not type 3 does nothing.
		case 1:
			Event focused = this.getFocused();
			if (focused != null) {
				if (focused.isType(3)) {
					short position;
					if ((position = ((OptionList) focused).position) > -1 && position < 4) {
						FieldEditor.select(this.fieldEditor, focused.id);
					}
					
					return;
				}
			} else {
				super.closeScreen();
			}
			
			return;
		// State is saved before the map opens.
		case 5:
			this.saveState();
			this.openMap();
			return;
		case 6:
			this.controller.showHelp(601, 0);
			return;		
		default:
			super.onButton(button);	
		}
	}
	protected final void onMenuItem(Event item) {
		switch (item.id) {
		// Toggles between the two modes; any other value becomes 3.
		case 0:
			if (this.mode == 3) {
				this.mode = 4;
			} else {
				this.mode = 3;
			}
			this.applyMode(false);
			super.closeScreen();
			return;
		case 1:
			// Set before showing the chooser so the chosen region is read back on the next
			// onResume.
			this.needsRefresh = true;
			this.controller.show(this.regionChooser);
			return;
		case 2:
		case 4:
		case 5:
			FieldEditor.select(this.fieldEditor, item.id);
			return;
		case 7:
			this.readRouteFields();
			this.host.startRoute(this.city, this.street, this.houseNumber, this.crossStreet, this.countryCode);
			return;
		default:
			break;
		}
	}

	/**
	 * Ids outside 0 to 8 and empty slots such as 3 and 8 are ignored.
	 */
	final void setItemText(String text, int id) {
		Event item = null;
		if (id >= 0 && id < 9) {
			item = this.items[id];
		}
		
		if (item != null) {
			item.setText(text);
		}
	}
	
	/**
	 * These static accessors let other classes in the package read and replace the region data
	 * held by a given screen; each setter returns the value it stored.
	 */
	static String[] getRegionNames(MenuScreen4 screen){
		return screen.regionNames;
	}
	
	static Image[] getRegionIcons(MenuScreen4 screen){
		return screen.regionIcons;
	}
	
	static int getSelectedRegion(MenuScreen4 screen){
		return screen.selectedRegion;
	}
	
	static int setSelectedRegion(MenuScreen4 screen, int newSelectedRegion){
		return screen.selectedRegion = newSelectedRegion;
	}
	
	static String[] setRegionNames(MenuScreen4 screen, String[] newRegionNames){
		return screen.regionNames = newRegionNames;
	}
	
	static Image[] setRegionIcons(MenuScreen4 screen, Image[] newRegionIcons){
		return screen.regionIcons = newRegionIcons;
	}

}
