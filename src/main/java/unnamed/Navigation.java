/*
 * Resets out-of-range loaded settings to defaults and marks the settings dirty. Route type must be
 * 0–2, the unit system 0, 1 or 3, and backlight 0–2.
 */
package unnamed;

final class Navigation {

    static void onSettingsLoaded() {
        if (AppSettings.routeTypeIndex < 0 || AppSettings.routeTypeIndex > 2) AppSettings.routeTypeIndex = 0;
        if (AppSettings.unitSystem != 0 && AppSettings.unitSystem != 1 && AppSettings.unitSystem != 3) AppSettings.unitSystem = 0;
        if (AppSettings.backlightMode < 0 || AppSettings.backlightMode > 2) AppSettings.backlightMode = 2;
        AppSettings.settingsDirty = true;
    }
}
