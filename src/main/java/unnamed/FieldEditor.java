package unnamed;

// Edits one route field of the route screen through the text entry and writes the result back.
final class FieldEditor implements Callback {

    private MenuScreen4 owner;
    private int field = -1;

    FieldEditor(MenuScreen4 owner, Object marker) {
        this.owner = owner;
    }

    static void attach(FieldEditor editor, MenuScreen4 owner) {
        editor.owner = owner;
    }

    static void select(FieldEditor editor, int fieldId) {
        MenuScreen4 screen = editor.owner;
        Event row = screen.rowById(fieldId);
        if (!(row instanceof OptionList) || screen.textInput == null) return;
        editor.field = fieldId;
        screen.setSelectedIndex(screen.rows.indexOf(row), false);
        screen.textInput.begin((OptionList) row, screen, editor);
    }

    public void onText(String text) {
        if (field >= 0) owner.setItemText(text, field);
        field = -1;
    }

    // No picker hands records to this editor; a record leaves the field as typed.
    public void onItem(Item2 item) {
        field = -1;
    }
}
