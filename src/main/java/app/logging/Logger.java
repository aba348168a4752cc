/*
 * Defines five severity levels, verbose through error, each with a plain and a Throwable overload
 * returning int. LoggerRegistry holds the active implementation, and setLogger can replace it at
 * runtime.
 */
package app.logging;

/**
 * Logging interface modelled on android.util.Log.
 */
public interface Logger {

    public int verbose(String tag, String msg);
    public int verbose(String tag, String msg, Throwable tr);

    public int debug(String tag, String msg);
    public int debug(String tag, String msg, Throwable tr);

    public int info(String tag, String msg);
    public int info(String tag, String msg, Throwable tr);

    public int warning(String tag, String msg);
    public int warning(String tag, String msg, Throwable tr);

    public int error(String tag, String msg);
    public int error(String tag, String msg, Throwable tr);
}
