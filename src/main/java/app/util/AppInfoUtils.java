/*
 * App-level helpers: opening a URL, reading the screen density, reading the app's signing
 * certificate and comparing dotted version strings. The signature check runs from verifySignature
 * to getPackageSignature (first signer from PackageManager), then to getModulusFromCert, which
 * parses the signature as X.509 and cuts the modulus text out of the public key's toString output,
 * and finally to EncryptTool.verifySign. getFirstSignatureBytes and getPublicKeyModulus are a
 * separate public pair that find the same data by scanning every installed package.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import hk.taldazo.common.log.Logger;
import hk.taldazo.common.tool.EncryptTool;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getName();

    public static void openUrl(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // The system picks the handler for the URI's scheme; activity must be non-null.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * 获取当前设备的densityDpi，参见以下常量
     *
     * @see android.util.DisplayMetrics#DENSITY_LOW
     * @see android.util.DisplayMetrics#DENSITY_MEDIUM
     * @see android.util.DisplayMetrics#DENSITY_TV
     * @see android.util.DisplayMetrics#DENSITY_HIGH
     */
    public static int getDensityDpi(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the default display of the activity's window, so the activity must be
        // attached to a window.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.densityDpi;
    }

    public static byte[] getFirstSignatureBytes(Context context) {
        byte[] sig = null;
        // Returns the first signature of the installed package whose name matches this app's
        // package name. It returns null when no entry matches.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        // Asks for signatures of every installed package and walks them until this app's own name
        // matches, so the cost grows with the number of installed apps.
        for (PackageInfo p : packages) {

            String packageName = context.getPackageName();
            String name = p.packageName;
            Logger.debug(TAG, "name=" + name);
            if (!packageName.equals(name)) {
                continue;
            }
            // Only the first signer is taken, even when the package has several.
            sig = p.signatures[0].toByteArray();
            break;
        }
        return sig;
    }

    public static String getPublicKeyModulus(byte[] rawBytes) {

        Certificate cer;
        String modulus = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rawBytes);
            cer = certificateFactory.generateCertificate(byteArrayInputStream);
            // The cast holds because the factory was created for "X.509".
            String publicKey = ((X509Certificate) cer).getPublicKey().toString();
            // Takes the text after "modulus: " up to the next newline in the key's toString
            // output. If that label or the newline is absent, modulus stays null.
            int i = publicKey.indexOf("modulus: ");
            int b = i + "modulus: ".length();
            int c = publicKey.indexOf("\n", b);
            if (i >= 0 && c >= 0) {
                modulus = publicKey.substring(b, c);
                Logger.info("TRACK", modulus);
            }
        }
        catch (CertificateException e) {
            e.printStackTrace();
        }
        return modulus;
    }

    /**
     * Returns false only when a modulus is found and EncryptTool.verifySign does not return 1. A
     * missing signature or modulus yields true.
     */
    public static boolean verifySignature(Context context) {
        Signature sig = getPackageSignature(context);

        if (sig != null) {
            byte[] rawBytes = sig.toByteArray();
            String modulus = getModulusFromCert(context.getPackageName(), rawBytes);
            if (modulus != null) {
                // The signed data passed on is the signature's hex character string rather than
                // its raw bytes, and the key is the modulus text encoded with the platform default
                // charset.
                byte[] raw = sig.toCharsString().getBytes();
                byte[] key = modulus.getBytes();
                if (EncryptTool.verifySign(raw, key) != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Signature getPackageSignature(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Any failure, such as the package lookup throwing, falls through to null, and
            // verifySignature treats null as a pass.
            if (pi != null && pi.signatures != null && pi.signatures.length > 0) {
                return pi.signatures[0];
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取X509证书modulus
     */
    private static String getModulusFromCert(String packageName, byte[] rawBytes) {
        String modulus = null;

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rawBytes);
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(byteArrayInputStream);
            String publicKey = cert.getPublicKey().toString();
            if (!TextUtils.isEmpty(publicKey)) {
                int i = publicKey.indexOf("modulus: ");
                if (i >= 0) {
                    int b = i + "modulus: ".length();
                    int c = publicKey.indexOf("\n", b);
                    // Unlike getPublicKeyModulus, when no newline follows the label, the rest of
                    // the string is taken, so a modulus on the last line is still found.
                    if (c > 0) {
                        modulus = publicKey.substring(b, c);
                    }
                    else {
                        modulus = publicKey.substring(b);
                    }
                }
            }
        }
        catch (CertificateException e) {
            e.printStackTrace();
        }
        return modulus;
    }

    /**
     * 判断辨本值是否新于本地
     *
     * @return true:新版本,false:本地版本新
     */
    public static boolean isVersionNewer(String localVersion, String versionNew) {
        // Empty input or identical strings report "not newer" before any parsing.
        if (TextUtils.isEmpty(versionNew) || TextUtils.isEmpty(localVersion) || localVersion.equals(versionNew)) {
            return false;
        }

        // Dots are turned into tabs before splitting because split takes a regex, where a bare "."
        // would match every character.
        String[] localVersionStrings = localVersion.replace('.', '\t').split("\t");
        String[] versionNews = versionNew.replace('.', '\t').split("\t");
        int lVersion;
        int newVersion;
        // Compares parts left to right; for example, local "1.2" against new "1.2.1" matches 1 and
        // 2, then at index 2 local has no part and the result is true, while "1.10" against "1.9"
        // gives 9 < 10 and false.
        for (int i = 0; i < versionNews.length; i++) {
            // 长度不对，直接更新.
            if (localVersionStrings.length <= i) {
                // The new version has more parts than the local one and all earlier parts were
                // equal, so the new version counts as newer.
                return true;
            }

            try {
                lVersion = Integer.parseInt(localVersionStrings[i]);
                newVersion = Integer.parseInt(versionNews[i]);
                if (newVersion > lVersion) {
                    return true;
                }
                else if (newVersion == lVersion) {
                    continue;
                }

                // The new part is smaller, so the local version is newer and the loop stops with
                // false; a shorter new version such as "1.2" against "1.2.1" also ends with false.
                break;
            }
            catch (Exception e) {
                // 版本名称不规范
                e.printStackTrace();
                // A part that is not a number, as in "1.a", ends the comparison with false.
                break;
            }
        }
        return false;
    }
}
