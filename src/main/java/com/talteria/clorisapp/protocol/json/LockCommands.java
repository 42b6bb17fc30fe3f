/*
 * Builds the lock command, which sets the lock property to 1 on the given device.
 */
package com.talteria.clorisapp.protocol.json;

public class LockCommands extends BaseCommands {

    public static String buildLockCommand(String id) {
        return buildSingleSetCommand(id, "lock", "1");
    }
}
