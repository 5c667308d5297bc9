package unnamed;

public final class InputForm extends BaseScreen {

    private InputController controller = null;
    private MenuItem nameField;
    private OptionList numberField;
    private OptionList dateField;
    private Button submitButton;
    private static String lastName = null;
    private static String lastNumber = null;

    public InputForm(int id, Panel owner) {
        super(id, StringTable.getString(177), 2);
        controller = (InputController) owner;
        type = 0;
        super.mode = 0;
    }

    public final void onCreate() {
        super.onCreate();
        super.clear();
        dateField = new OptionList(this, 0, -1);
        dateField.setLabel(StringTable.getChars(286), 0);
        dateField.rowHeight += 12;
        dateField.setBounds(3, 0, 0, 0);
        numberField = new OptionList(this, 1, -1);
        numberField.setLabel(StringTable.getChars(285), 0);
        numberField.setBounds(1, 0, 0, 0);
        numberField.indent = 12;
        nameField = new MenuItem(this, 2);
        nameField.setBounds(1, 0, 0, 0);
        nameField.marginTop += 24;
        nameField.setLabel(383, 1, -1);
        nameField.setSize(width >> 2, -1);
        addWidget(numberField);
        addWidget(dateField);
        addWidget(nameField);
        addElement(5);
        submitButton = new Button((short) 383);
        addItem(submitButton);
        addElement(9);
        addElement(8);
    }

    public final void onResume() {
        super.onResume();
        if ((lastName = controller.getName()).length() > 30) {
            lastName = lastName.substring(0, 30);
        }

        dateField.setValue(lastName);
        numberField.setValue(lastNumber);
    }

    public final void onButton(Button button) {
        if (button == submitButton) {
            if (validateInput()) {
                controller.submit(lastNumber, lastName);
            }
        } else {
            super.onButton(button);
        }

    }

    protected final void onSelect(Event event) {
        switch (event.b) {
            case 2:
                if (validateInput()) {
                    controller.submit(lastNumber, lastName);
                }
            default:
        }
    }

    private boolean validateInput() {
        lastNumber = numberField.value;
        lastName = dateField.value;
        if (lastNumber == null || lastNumber.length() <= 0) {
            super.setSelectedIndex(rows.indexOf(numberField), false);
            display.showAlert(null, StringTable.getString(104), 4, -1);
            return false;
        } else {
            return true;
        }
    }
}
