/*
 * Builds a value command by sending 01 and the value joined by a comma under ctrl, so value 25
 * gives ctrl 01,25.
 */
package com.talteria.clorisapp.protocol.json;

public class ValueCommands extends BaseCommands {

    public static String buildValueCommand(String id, String value) {
        return buildControlCommand(id, String.format("%s,%s", "01", value));
    }
}
