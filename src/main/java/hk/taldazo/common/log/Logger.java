/*
 * Static shortcuts that look up the registry's logger on every call and pass tag, message and any
 * throwable to it. A logger registered later is therefore used by all calls made afterwards.
 */
package hk.taldazo.common.log;

import app.logging.LoggerRegistry;

/**
 * Static logging calls; each one goes to the logger that app.logging.LoggerRegistry holds.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * log goes to the verbose level, unlike the debug, info, warn and error pairs.
     */
    public static void log(String tag, String msg) {
        LoggerRegistry.getLogger().verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        LoggerRegistry.getLogger().debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LoggerRegistry.getLogger().debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        LoggerRegistry.getLogger().info(tag, msg);
    }

    /**
     * warn maps to the logger's warning method.
     */
    public static void warn(String tag, String msg) {
        LoggerRegistry.getLogger().warning(tag, msg);
    }

    public static void e(String tag, String msg) {
        LoggerRegistry.getLogger().error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        LoggerRegistry.getLogger().error(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        LoggerRegistry.getLogger().error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LoggerRegistry.getLogger().error(tag, msg, tr);
    }
}
