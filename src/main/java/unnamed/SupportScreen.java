/*
 * Builds the support menu screen, titled with string 210, holding a text item and up to three
 * actions; the call-support and online-support entries are added only when Settings.isEnabled(3)
 * and isEnabled(4) hold. handleEvent sends ids 1 and 3 to the AppScreen panel and id 2 to the
 * controller's text input. refresh writes to options[0], so buildItems must have run before it.
 */
package unnamed;

/**
 * Support screen: support text, code entry and support contact options.
 */
public final class SupportScreen extends BaseScreen {

    private AppScreen ui;
    private MenuItem[] options;

    public SupportScreen(int screen_id, Panel panel) {
        super(screen_id, StringTable.getString(210), 2);
        // The panel must be an AppScreen, or the cast throws ClassCastException.
        ui = (AppScreen)panel;

    }

    public final void buildItems() {

        super.buildItems();

        // These numbers are both the items' ids and their indexes in options, and handleEvent's
        // cases 1 to 3 match them.
        int SUP_EXIT_TEXT = 0;
        int SUP_ENTER_CODE = 1;
        int SUP_CALL_SUPPORT = 2;
        int SUP_GOTO_ONLINE_SUPPORT = 3;
        
        int NUM_OFF_ITEMS = 4;
        
        super.clearItems();

        options = new MenuItem[NUM_OFF_ITEMS];
        
        MenuItem exitTextMenuItem = new MenuItem(this, SUP_EXIT_TEXT);
        exitTextMenuItem.setOption(16, true);
        exitTextMenuItem.setOption(15, true);
        exitTextMenuItem.setOption(8, true);

        exitTextMenuItem.setText(Settings.getSettingString(2), 20, 0);
        options[SUP_EXIT_TEXT] = exitTextMenuItem;
        
        MenuItem menuEnterCode_E = new MenuItem(this,SUP_ENTER_CODE);
        menuEnterCode_E.setLayout(1, 0, 0, 0);
        menuEnterCode_E.setIconAndLabel( ImageCache.getImage("/i/general/use_code.png"),
        		StringTable.getString(559),0);
        options[SUP_ENTER_CODE] = menuEnterCode_E;
        
        // Disabled entries leave their slot null, and the loop below skips null slots.
        if (Settings.isEnabled(3))
        {
            MenuItem menuCallSupport_E = new MenuItem(this,SUP_CALL_SUPPORT );
            menuCallSupport_E.setLayout(1, 0, 0, 0);
        	menuCallSupport_E.setIconAndLabel( ImageCache.getImage("/i/general/call_support.png"),
        			StringTable.getString(560), 0);
        	options[SUP_CALL_SUPPORT] = menuCallSupport_E;
        }
        
        if (Settings.isEnabled(4))
        {
        	MenuItem menuGoonlineSupport_E = new MenuItem(this,SUP_GOTO_ONLINE_SUPPORT );
            menuGoonlineSupport_E.setLayout(1, 0, 0, 0);
            menuGoonlineSupport_E.setIconAndLabel( ImageCache.getImage("/i/general/online_support.png"),
            		StringTable.getString(561), 0);
            options[SUP_GOTO_ONLINE_SUPPORT] = menuGoonlineSupport_E;
        }

            for (int i = 0; i < NUM_OFF_ITEMS; i++)
                if (options[i] != null) {
                    addItem(options[i]);
                }

            addCommand(12);
            addCommand(5);
    }
    
	public final void refresh() {
        super.refresh();
        // Re-reads setting string 2 so the text item reflects its current value.
        options[0].setText(Settings.getSettingString(2), 20, 0);
		setTitleVisible(true);
        this.setFocus(1, false);
    }
    
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Id 0 (the text item) and unknown ids do nothing; id 2 loads setting string 3 into the text
     * input.
     */
    protected final void handleEvent( Event event ) {

        switch( event.id ) {
            case 1:
                ui.enterCode();
                return;
            case 2:
                this.controller.getTextInput().setText(Settings.getSettingString(3));
                return;
            case 3:
                ui.openDebugConnection();
                break;
        }

    }

    public final void handleButton(Button button) {
        super.handleButton(button);
    }
}
