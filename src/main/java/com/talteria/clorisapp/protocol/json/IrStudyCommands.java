/*
 * Builds IR key, number and study commands, each sent as a single-property set command through
 * BaseCommands.
 */
package com.talteria.clorisapp.protocol.json;

import java.util.Locale;

public class IrStudyCommands extends BaseCommands {

    public static String buildKeyCommand(String id, String keyType, String keyValue) {
        return buildControlCommand(id, String.format("%s,%s", keyType, keyValue));
    }

    // Digits are sent as a nine-digit zero-padded number
    public static String buildNumberCommand(String id, String channel) {
        // Commas are stripped before parsing, so 1,2,3 becomes 123 and is sent as 000000123. Input
        // that is not an integer after stripping throws NumberFormatException.
        return buildControlCommand(id, String.format(Locale.ROOT, "%09d",
                Integer.parseInt(channel.replace(",", ""))));
    }

    /**
     * Joins params with commas into the study value, so a and b give a,b and no params give an
     * empty value. ctrlType is used as the device id.
     */
    public static String buildStudyCommand(String ctrlType, String... params) {
        String code = "";
        for (int i = 0; i < params.length; i++) {
            code += params[i];
            if (i < params.length - 1) code += ",";
        }
        return buildSingleSetCommand(ctrlType, "study", code);
    }
}
