/*
 * Actions for the settings screen: each method changes one AppSettings field, and onDone saves
 * them all and returns to the previous screen.
 */
package unnamed;

public class ActionHandler extends Panel {

    public ActionHandler(int id, AppController app) {
        super(id, app);
    }

    public final void onDone() {
        AppSettings.saveSettings();
        listener.goBack();
    }

    public final void cycleRouteType() {
        // Wraps to the first route type after the last.
        AppSettings.routeTypeIndex = (byte) ((AppSettings.routeTypeIndex + 1) % AppSettings.routeTypeNames.length);
    }

    public final void setUnitSystem(byte units) {
        AppSettings.unitSystem = units;
    }

    public final void toggleOption(int bit) {
        AppSettings.optionMask ^= bit;
    }

    public final void setAvoidTolls(boolean avoid) {
        AppSettings.avoidTolls = avoid;
    }

    public final void setAvoidHighways(boolean avoid) {
        AppSettings.avoidHighways = avoid;
    }

    public final void toggleLanes() {
        AppSettings.hideLanes = !AppSettings.hideLanes;
    }

    public final void setBacklightMode(byte option) {
        AppSettings.backlightMode = option;
    }

    public final void changeVolume() {
        int v = AppSettings.volumePercent;
        // Steps the volume 60 → 80 → 100 → 60; any value up to 60 becomes 80, and anything above
        // 80 becomes 60.
        AppSettings.volumePercent = (byte) (v <= 60 ? 80 : v <= 80 ? 100 : 60);
    }

    public final void selectErrorCode() {
        int code = AppSettings.lastErrorCode;
        // From -1 it jumps to 202, then counts up by one, and 211 or more wraps back to -1.
        AppSettings.lastErrorCode = code == -1 ? 202 : code >= 211 ? -1 : code + 1;
    }
}
