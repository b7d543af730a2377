// Stand-in for the host's API (not the module): static logging helpers.
package de.galbevo.common.base;

public final class Logging {

    private Logging() {
    }

    public static void logDebug(String message, Throwable throwable, Class<?> source) {
        System.err.println("DEBUG [" + source.getName() + "] " + message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void logWarning(String message, Class<?> source) {
        System.err.println("WARN [" + source.getName() + "] " + message);
    }
}
