/*
 * Implements Logger by forwarding each call unchanged to android.util.Log, with warning mapped to
 * Log.w and error to Log.e, and returns Log's int result. LoggerRegistry starts out holding an
 * instance of this class, so logging through the registry goes to the Android log until setLogger
 * installs another Logger.
 */
package app.logging;

import android.util.Log;

public class AndroidLogger implements Logger {

    @Override
    public int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int verbose(String tag, String msg, Throwable tr) {
        // The Throwable overloads pass tr straight to Log, which appends its stack trace to the
        // message.
        return Log.v(tag, msg, tr);
    }

    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int info(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    @Override
    public int warning(String tag, String msg) {
        return Log.w(tag, msg);
    }

    @Override
    public int warning(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    @Override
    public int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    public int error(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

}
