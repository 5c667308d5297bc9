/*
 * Collects a number and a name, and passes both to the owning InputController's submit when the
 * send item or the submit button is used with a non-empty number. The last entered values live in
 * static fields, so they outlive a single form. onResume refreshes the name from the controller
 * and restores the number.
 */
package unnamed;

public final class InputForm extends BaseScreen {

    private InputController input = null;
    private MenuItem sendItem;
    private OptionList numberField;
    private OptionList nameField;
    private Button submitButton;
    /**
     * Shared across instances; validateInput writes both before every submit.
     */
    private static String lastName = null;
    private static String lastNumber = null;

    public InputForm(int id, Panel owner) {
        super(id, StringTable.getString(177), 2);
        input = (InputController) owner;
        type = 0;
        super.mode = 0;
    }

    public final void onCreate() {
        super.onCreate();
        super.clear();
        nameField = new OptionList(this, 0, -1);
        nameField.setCaption(StringTable.getChars(286), 0);
        nameField.rowHeight += 12;
        nameField.setLayout(3, 0, 0, 0);
        numberField = new OptionList(this, 1, -1);
        numberField.setCaption(StringTable.getChars(285), 0);
        numberField.setLayout(1, 0, 0, 0);
        numberField.indent = 12;
        sendItem = new MenuItem(this, 2);
        sendItem.setLayout(1, 0, 0, 0);
        sendItem.marginTop += 24;
        sendItem.setText(383, 1, -1);
        sendItem.setWidthHint(width >> 2, -1);
        // The number field is added first, ahead of the name field even though the name field was
        // created before it.
        addWidget(numberField);
        addWidget(nameField);
        addWidget(sendItem);
        addCommand(5);
        submitButton = new Button((short) 383);
        addItem(submitButton);
        addCommand(9);
        addCommand(8);
    }

    public final void onResume() {
        super.onResume();
        // Names longer than 30 characters are cut to their first 30.
        if ((lastName = input.getName()).length() > 30) {
            lastName = lastName.substring(0, 30);
        }

        nameField.setValue(lastName);
        numberField.setValue(lastNumber);
    }

    public final void onButton(Button button) {
        if (button == submitButton) {
            if (validateInput()) {
                input.submit(lastNumber, lastName);
            }
        } else {
            super.onButton(button);
        }

    }

    protected final void onSelect(Event event) {
        switch (event.id) {
            case 2:
                if (validateInput()) {
                    input.submit(lastNumber, lastName);
                }
            default:
        }
    }

    /**
     * Copies both field values into the static fields, then rejects a null or empty number by
     * selecting the number field and showing an alert. The name is not checked.
     */
    private boolean validateInput() {
        lastNumber = numberField.value;
        lastName = nameField.value;
        if (lastNumber == null || lastNumber.length() <= 0) {
            super.setSelectedIndex(rows.indexOf(numberField), false);
            controller.showAlert(null, StringTable.getString(104), 4, -1);
            return false;
        } else {
            return true;
        }
    }
}
