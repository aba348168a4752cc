package app.logging;

/**
 * Holds the logger implementation in use; it can be replaced at runtime.
 */
public final class LoggerRegistry {
    /**
     * Starts as the Android implementation, so logging works before any replacement is installed.
     */
    private static Logger logger = new AndroidLogger();

    public LoggerRegistry() {
    }

    /**
     * The field is not synchronized or volatile, so a replacement made on one thread need not be
     * seen at once by others.
     */
    public static void setLogger(final Logger aLogger) {
        logger = aLogger;
    }

    public static Logger getLogger() {
        return logger;
    }
}
