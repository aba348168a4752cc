/*
 * Holds a mutable static setting, the native library name, read at run time; never instantiated.
 */
package ai;

/**
 * Build settings read at run time.
 */
public final class AppConfig {

    /**
     * Name of the native library EncryptTool loads; null means its default.
     */
    public static String nativeLibraryName = null;

    private AppConfig() {
    }
}
