/*
 * Wraps the CrashReport library behind static calls. initCrashReport builds a user strategy with
 * the channel, device id, ANR monitoring and a CrashCallback, then starts the library. Only after
 * that does it set the initialized flag, and every user-data setter does nothing until the flag is
 * set. When the library reports a crash, CrashCallback starts a thread that shows an exit toast
 * with the app label, then returns the base class's result. The activity and fragment hooks have
 * empty bodies. The two test methods raise a crash through the library or throw directly.
 */
package cc.velroro.stat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CrashReportHelper {

    /**
     * volatile so that the true written by initCrashReport is visible to setters running on other
     * threads.
     */
    private static volatile boolean initialized = false;

    public static void triggerTestCrash(Context context) {
        // Uses the library's own test entry point, so the crash goes through the library's
        // handling and the callback below.
        CrashReport.testJavaCrash();
    }

    public static void throwTestError(Context context) {
        // Throws straight to the caller; whether it is reported depends on whoever installed an
        // uncaught-exception handler.
        throw new IllegalArgumentException("Test error");
    }

    /**
     * These lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public static void onActivityStart(Activity activity) {

    }

    public static void onActivityStop(Activity activity) {

    }

    public static void onActivityPause(Activity activity) {

    }

    public static void onActivityResume(Activity activity) {

    }

    public static void onActivityDestroy(Activity activity) {

    }

    public static void onActivityCreate(Activity activity) {

    }

    public static void onFragmentResume(Fragment fragment) {

    }

    public static void onFragmentPause(Fragment fragment) {

    }

    public static void setUserId(String userId) {
        // Calls made before initCrashReport are dropped, not queued, so values must be set again
        // after init.
        if (!initialized) {
            return;
        }

        CrashReport.setUserId(userId);
    }

    public static void putUserId(Context context, String id) {
        if (!initialized) {
            return;
        }

        // A null id removes the "UserId" entry instead of storing a null value; the next two
        // setters follow the same rule for their keys.
        if (id == null) {
            CrashReport.removeUserData(context, "UserId");
        } else {
            CrashReport.putUserData(context, "UserId", id);
        }

    }

    public static void putUserNumber(Context context, String number) {
        if (!initialized) {
            return;
        }

        if (number == null) {
            CrashReport.removeUserData(context, "UserNumber");
        } else {
            CrashReport.putUserData(context, "UserNumber", number);
        }
    }

    public static void putServerName(Context context, String serverName) {
        if (!initialized) {
            return;
        }

        if (serverName == null) {
            CrashReport.removeUserData(context, "ServerName");
        } else {
            CrashReport.putUserData(context, "ServerName", serverName);
        }
    }

    /**
     * The strategy must be fully configured before the library is started with it. The flag is set
     * last, so setters only reach the library once it is ready.
     */
    public static void initCrashReport(StatApplicationBase app, String appId, String deviceId, String channel) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(app);
        strategy.setCrashHandleCallback(new CrashCallback(app));
        strategy.setAppChannel(channel);
        strategy.setDeviceID(deviceId);
        strategy.setEnableANRCrashMonitor(true);

        CrashReport.initCrashReport(app, appId, false, strategy);
        // The device id doubles as the initial user id until setUserId replaces it.
        CrashReport.setUserId(deviceId);

        initialized = true;
    }

    /**
     * Receives the library's crash notifications for the application passed to initCrashReport.
     */
    private static class CrashCallback extends CrashReport.CrashHandleCallback {

        /**
         * Minute resolution, so log names from the same minute coincide.
         */
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

        private final StatApplicationBase app;

        private CrashCallback(StatApplicationBase app) {
            this.app = app;
        }

        @Override
        public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                   String errorType,
                                                                   String errorMessage,
                                                                   String errorStack) {
            // handleCrash only starts a thread and returns at once, so the base implementation's
            // map is returned without waiting for the toast.
            handleCrash(crashType, errorType, errorMessage, errorStack);
            return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
        }

        @Override
        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType,
                                                                    String errorType,
                                                                    String errorMessage,
                                                                    String errorStack) {
            return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
        }

        private boolean handleCrash(final int crashType,
                                    final String errorType,
                                    final String errorMessage,
                                    final String errorStack) {

            // A separate thread because showing a Toast needs a Looper; this thread prepares its
            // own before building the message.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        String appLabel = getAppLabel(app);
                        // When the label lookup yields null, the package name is used in the
                        // message instead.
                        String errorTip = appLabel != null ? appLabel + " will exit because of a program error"
                                : app.getPackageName() + " will exit because of a program error";

                        Toast.makeText(app, errorTip, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Looper.loop();

                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Process.killProcess(Process.myPid());
                    System.exit(1);
                }
            }.start();

            return true;
        }

        /**
         * Returns the application label from PackageManager, or null if the lookup throws.
         */
        private static String getAppLabel(Context context) {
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

        /**
         * Writes one header line of tab-separated key=value pairs, for example CrashType=0
         * followed by ErrorType, DeviceId and ChannelName. The message comes on the next line and
         * the stack text after that.
         */
        private void writeCrashLog(StatApplicationBase app, int crashType, String errorType,
                                   String errorMessage, String errorState) {
            // Nothing is written unless external storage reports MEDIA_MOUNTED.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            }

            String logDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator +
                    "SampleVendor/Log" + File.separator + app.getPackageName();

            File file = new File(logDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            String logPath = logDir + File.separator + currentTimeString() + ".log";

            try {
                File f = new File(logPath);
                f.createNewFile();
                FileWriter writer = new FileWriter(f);
                writer.write("CrashType=");
                writer.write(String.valueOf(crashType));
                writer.write("\tErrorType=");
                // String.valueOf turns a null error type into the text "null" instead of failing.
                writer.write(String.valueOf(errorType));
                writer.write("\tDeviceId=");
                writer.write(app.getStatDeviceId());
                writer.write("\tChannelName=");
                writer.write(app.getChannelName());
                writer.write("\n");
                writer.write(errorMessage);
                writer.write("\n");
                writer.write(errorState);
                writer.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private static String currentTimeString() {
            return DATE_FORMAT.format(new Date());
        }
    }
}
