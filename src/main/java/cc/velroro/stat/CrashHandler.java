/*
 * Installs a single shared handler as the process-wide default for uncaught exceptions, so that a
 * crash on any thread reaches uncaughtException. That method prints the trace and hands it to
 * handleException. handleException shows a toast with the app name on its own looper thread and
 * writes the stack trace to a timestamped log file on external storage. uncaughtException then
 * pauses three seconds and kills the process. init must run with a Context before any crash,
 * because every later step reads the stored context.
 */
package cc.velroro.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String className = CrashHandler.class.getName();
    /**
     * The pattern gives a 12-digit stamp that stops at the minute, so crashes in the same minute
     * produce the same log file name.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this object.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    /**
     * Holds whatever default handler was installed before init replaced it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // This must be read before the next line, or it would capture this object instead of the
        // earlier handler.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        handleException(ex);
        try {
            // Gives the toast thread time to show its message before the process is torn down
            // below.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Kills the process by its own pid; System.exit(1) follows with a nonzero status.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    /**
     * Returns false only for a null throwable. Otherwise the toast is started asynchronously and
     * the log is written synchronously on the crashing thread before returning true.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on the thread that shows it, so this fresh thread
                // prepares one and then runs loop() to deliver the message.
                Looper.prepare();
                try {
                    String appLabel = getAppName(context);
                    // Falls back to the package name when getAppName returned null because the
                    // label lookup failed.
                    String errorTip = appLabel != null ? appLabel + " will exit because of a program error"
                            : context.getPackageName() + " will exit because of a program error";

                    Toast.makeText(context, errorTip, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }.start();

        try {
            saveLogToFile(context, ex);
            printStackTrace(context, ex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void saveLogToFile(Context context, Throwable ex) {
        // Without mounted external storage no file is written and the method returns quietly.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        // One folder per package under a fixed log directory at the external storage root.
        String logDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "SampleVendor/Log"
                + File.separator + context.getPackageName();
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String logPath = logDir + File.separator + currentTimeString() + ".log";
        try {
            File f = new File(logPath);
            f.createNewFile();
            // The true flag turns on auto-flush; close() also flushes before the file is released.
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logPath)), true);
            ex.printStackTrace(pw);
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String currentTimeString() {
        return DATE_FORMAT.format(new Date());
    }

    // Renders the stack trace into a string buffer; the text is not used further.
    private void printStackTrace(Context context, Throwable ex) {
        Writer w = new StringWriter();
        PrintWriter printer = new PrintWriter(w);
        ex.printStackTrace(printer);
    }

    /**
     * Resolves the user-visible label through PackageManager, and returns null if any step throws.
     */
    private static String getAppName(Context context) {
        String packageName = context.getPackageName();
        String label = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            CharSequence seq = pm.getApplicationLabel(info);
            label = seq.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }
}
