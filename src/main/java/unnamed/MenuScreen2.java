package unnamed;

public final class MenuScreen2 extends BaseScreen {

	private GameHost host = null;

	private OptionList optionList;
	private MenuItem panel;

	private Button backCommand;

	public MenuScreen2(int i, Panel parent) 
	{
		super(i, StringTable.getString(189), 2);
		host = (GameHost) parent;
		focusIndex = 0;
		super.scrollOffset = 0;
	}

	public final void buildUi() {
		super.buildUi();
		super.clearChildren();
		
		optionList = new OptionList(this, 0, -1);
		optionList.setLabel(StringTable.getChars(224), 0);
		optionList.setMargins(1, 0, 0, 0);
		optionList.maxLength = 12;
		
		panel = new MenuItem(this, 1);
		panel.setMargins(1, 0, 0, 0);
		panel.setText(394, 1, -1);
		
		// a quarter of the screen width
		panel.setSize(width >> 2, -1);
		
		addChild(optionList);
		addChild(panel);
		addCommand(5);
		
		backCommand = new Button((short) 394);
		
		addCommand(backCommand);
	}

	public final void update() {
		super.update();
		optionList.setValue(host.currentValue);
	}

	public final void onCommand(Button command) {
		
		if (command == backCommand) {
			host.submitValue(optionList.value);
		} else {
			super.onCommand(command);
		}
	}

	protected final void onEvent(Event event) {
		switch (event.id) {
		case 1:
			host.submitValue(optionList.value);
			break;
		}
	}

}
