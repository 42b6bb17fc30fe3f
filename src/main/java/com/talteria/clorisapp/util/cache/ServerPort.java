/*
 * Holds one process-wide port number, which is 1002 until setPort changes it and again after
 * resetPort.
 */
package com.talteria.clorisapp.util.cache;

public class ServerPort {

    private static int port = 1002;

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        ServerPort.port = port;
    }

    public static void resetPort(){
        port = 1002;
    }
}
