/*
 * Wraps Glide so every screen loads pictures the same way. Each public method builds one request,
 * adds the placeholder, error image, animation and caching a kind of picture needs, and binds the
 * result to a view or a custom target. Glide.with ties each request to the lifecycle of the given
 * context. A new load into the same view replaces the earlier one. The static block sets the tag
 * id once, before the first load.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.garnevex.chop.R;

/**
 * Loads images (URLs, local paths, resources) into views through Glide, with the placeholder each
 * kind of picture uses: portraits show the default portrait, product pictures the small loading
 * image.
 */
public final class ImageLoader {

    /**
     * Size of the quick low-resolution pass shown before the full picture, as a share of it.
     */
    private static final float THUMBNAIL_SIZE = 0.1f;

    static {
        // The app's adapters keep their own tags on image views, so Glide keeps its request under an id.
        ViewTarget.setTagId(R.id.image_loader_request);
    }

    private ImageLoader() {
    }

    /**
     * Shared first step for every string source, whether a URL or a local path.
     */
    private static DrawableRequestBuilder<String> request(Context context, String url) {
        return Glide.with(context).load(url);
    }

    /**
     * A portrait or avatar; the default portrait while loading and when there is none.
     */
    public static void load(Context context, ImageView view, String url) {
        // dontAnimate stops the cross-fade, so a reused list cell shows the new portrait at once
        // instead of fading it in over the old one.
        request(context, url).placeholder(R.drawable.default_portrait).error(R.drawable.default_portrait)
                .dontAnimate().into(view);
    }

    /**
     * Like load; with skipCache the picture is fetched again, for a portrait just replaced under
     * the same address.
     */
    public static void load(Context context, ImageView view, String url, boolean skipCache) {
        DrawableRequestBuilder<String> request = request(context, url).placeholder(R.drawable.default_portrait)
                .error(R.drawable.default_portrait).dontAnimate();
        if (skipCache) {
            // Both the memory and the disk cache are bypassed, so the same address is fetched
            // again. Without this, the cached copy of the old portrait would be shown.
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        request.into(view);
    }

    /**
     * No placeholder: the view keeps what it shows until the picture arrives.
     */
    public static void loadPlain(Context context, ImageView view, String url) {
        request(context, url).into(view);
    }

    public static void displayImage(Context context, ImageView view, String url) {
        // crossFade fades the loaded picture in over whatever the view showed while it loaded.
        request(context, url).crossFade().into(view);
    }

    /**
     * A quick low-resolution pass first, then the picture.
     */
    public static void loadSmall(Context context, ImageView view, String url) {
        // thumbnail(0.1f) runs a second request at a tenth of the target size. The thumbnail shows
        // if it finishes first, and the full picture then replaces it.
        request(context, url).thumbnail(THUMBNAIL_SIZE).placeholder(R.drawable.default_loading_small).into(view);
    }

    public static void loadResource(Context context, ImageView view, int resId) {
        // A resource id also goes through Glide, so it is decoded off the main thread and sized to
        // the view.
        Glide.with(context).load(resId).dontAnimate().into(view);
    }

    public static void loadWithPlaceholder(Context context, ImageView view, String url, int placeholderId) {
        // The same drawable serves while loading and after a failure, so placeholderId must be a
        // valid drawable resource.
        request(context, url).placeholder(placeholderId).error(placeholderId).into(view);
    }

    /**
     * The small loading image while loading; a failed load leaves it in place.
     */
    public static void loadWithDefaultPlaceholder(Context context, ImageView view, String url) {
        request(context, url).placeholder(R.drawable.default_loading_small).into(view);
    }

    /**
     * The small loading image while loading and when the picture fails.
     */
    public static void loadWithSmallPlaceholder(Context context, ImageView view, String url) {
        request(context, url).placeholder(R.drawable.default_loading_small).error(R.drawable.default_loading_small)
                .into(view);
    }

    /**
     * Keeps the current picture while loading, and falls back to the default portrait.
     */
    public static void loadWithPortraitFallback(Context context, ImageView view, String url) {
        request(context, url).error(R.drawable.default_portrait).dontAnimate().into(view);
    }

    /**
     * The target is told when loading starts, fails or ends.
     */
    public static void loadWithListener(Activity activity, String url, ImageViewTarget<GlideDrawable> target) {
        // The caller's target receives the drawable and the lifecycle callbacks, and it decides
        // the request size. No placeholder or error image is set here.
        request(activity, url).into(target);
    }

    /**
     * The full picture into the target, with the small loading image until it is ready.
     */
    public static void preloadImage(Activity activity, String url, ImageViewTarget<GlideDrawable> target) {
        // Same as loadWithListener, except the target is given the small loading image when
        // loading starts.
        request(activity, url).placeholder(R.drawable.default_loading_small).into(target);
    }

    public static void clearMemoryCache(Context context) {
        // Frees only Glide's in-memory cache; the disk cache is untouched. Glide requires this
        // call on the main thread.
        Glide.get(context).clearMemory();
    }
}
