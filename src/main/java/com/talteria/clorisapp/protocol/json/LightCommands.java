package com.talteria.clorisapp.protocol.json;

/**
 * Builds light set commands. Numeric inputs are sent as strings in pvs, and the colour command
 * sends hue, saturation and brightness together in one pvs object.
 */
public class LightCommands extends BaseCommands {

    public static String buildColorCommand(String id, int hue, int saturation, int brightness) {
        return buildSetCommand(id, new String[]{"hue", "saturation", "brightness"},
                new String[]{String.valueOf(hue), String.valueOf(saturation), String.valueOf(brightness)});
    }

    public static String buildBrightnessCommand(String id, int brightness) {
        return buildSingleSetCommand(id, "brightness", String.valueOf(brightness));
    }

    public static String buildColorTempCommand(String id, int temp) {
        return buildSingleSetCommand(id, "color-temp", String.valueOf(temp));
    }
}
