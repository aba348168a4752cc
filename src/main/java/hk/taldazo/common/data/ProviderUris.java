/*
 * Builds content URIs from an authority and a path; the path is taken as already encoded, so
 * slashes stay separators.
 */
package hk.taldazo.common.data;

import android.net.Uri;

/**
 * Content URIs of the app's providers.
 */
public final class ProviderUris {

    private ProviderUris() {
    }

    /**
     * content://authority/path
     */
    public static Uri build(String authority, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendEncodedPath(path).build();
    }
}
