/*
 * Builds scene run, enable and disable commands through BaseCommands.buildSceneCommand, with the
 * boolean choosing enable or disable.
 */
package com.talteria.clorisapp.protocol.json;

public class SceneRunCommands extends BaseCommands {

    public static String buildRunCommand(String id) {
        return buildSceneCommand(id, "run");
    }

    public static String buildEnableCommand(boolean isEnabled, String id) {
        return buildSceneCommand(id, isEnabled ? "enable" : "disable");
    }
}
