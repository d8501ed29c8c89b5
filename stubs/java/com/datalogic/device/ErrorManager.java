// Stand-in for the Datalogic device SDK's ErrorManager (device only).
package com.datalogic.device;

public final class ErrorManager {
    private static boolean sExceptionsEnabled;

    private ErrorManager() {}

    public static void enableExceptions(boolean enable) {
        sExceptionsEnabled = enable;
    }
}
