/*
 * Shows an editable field and a send item for a value held by the GameHost parent. Each update
 * copies host.currentValue into the field, and both the send command and event 1 pass the field's
 * value to host.submitValue.
 */
package unnamed;

public final class MenuScreen2 extends BaseScreen {

	private GameHost host = null;

	private OptionList valueField;
	private MenuItem sendItem;

	private Button sendCommand;

	public MenuScreen2(int id, Panel parent) 
	{
		super(id, StringTable.getString(189), 2);
		// The parent must be a GameHost, or this cast throws ClassCastException.
		host = (GameHost) parent;
		focusIndex = 0;
		super.scrollOffset = 0;
	}

	public final void buildUi() {
		super.buildUi();
		super.clearChildren();
		
		valueField = new OptionList(this, 0, -1);
		valueField.setCaption(StringTable.getChars(224), 0);
		valueField.setLayout(1, 0, 0, 0);
		valueField.maxLength = 12;
		
		sendItem = new MenuItem(this, 1);
		sendItem.setLayout(1, 0, 0, 0);
		sendItem.setText(394, 1, -1);
		
		// a quarter of the screen width
		sendItem.setWidthHint(width >> 2, -1);
		
		addChild(valueField);
		addChild(sendItem);
		addCommand(5);
		
		sendCommand = new Button((short) 394);
		
		addCommand(sendCommand);
	}

	public final void update() {
		super.update();
		valueField.setValue(host.currentValue);
	}

	public final void onCommand(Button command) {
		
		if (command == sendCommand) {
			host.submitValue(valueField.value);
		} else {
			super.onCommand(command);
		}
	}

	protected final void onEvent(Event event) {
		// Only event 1 is handled here; every other event id is ignored and not passed on to the
		// superclass.
		switch (event.id) {
		case 1:
			host.submitValue(valueField.value);
			break;
		}
	}

}
