package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl (the phone's backlight control),
 * which no served jar provides. setLights keeps the level and prints it.
 */
public class DeviceControl {
    private static int[] levels = new int[4];

    public static void setLights(int num, int level) {
        levels[num & 3] = level;
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }
}
