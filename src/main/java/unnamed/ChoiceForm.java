/*
 * Shows the strings from Lists.getChoices as a selectable list; choosing one passes its text to
 * the SettingsScreen listener's setQueryText and closes the form. setup must run before an entry
 * is picked, since it stores the listener that onSelect uses. loadItems then fills the list and
 * shows the form.
 */
package unnamed;

final class ChoiceForm extends BaseScreen {

    private SettingsScreen listener;

    private String[] items;

    private final SettingsScreen owner;

    private ChoiceForm(SettingsScreen owner) {
        super(2001, null, 1);
        this.owner = owner;
    }

    protected final void onSelect(Event event) {
        String choice = items[event.id];
        listener.setQueryText(choice);
        close();
    }

    public final void onShow() {
        reset();
    }

    /* synthetic */ ChoiceForm(SettingsScreen owner, ChoiceFormMarker marker) {
        this(owner);
    }

    static void setup(ChoiceForm form, SettingsScreen listener) {
        form.onCreate();
        form.clear();
        form.setFlags(322);
        form.listener = listener;
        form.addCommand(5);
    }

    static void loadItems(ChoiceForm form) {
        form.items = Lists.getChoices();
        form.setHeader(StringTable.getString(198), -1);
        if (form.items != null) {
            Event[] events = new Event[form.items.length];

            for (int i = 0; i < form.items.length; ++i) {
                // Each entry's id is its index in items, which onSelect uses to look the text up.
                events[i] = new Event(form, i, null, form.items[i], 1);
            }

            form.setItems(events);
        }

        form.controller.show(form);
    }
}
