/*
 * Shows up to five existing images of a detail record and lets the user remove them or open them
 * full size. bind builds a thumbnail list and a full-size url list from the images that have a
 * small url, wires every slot's click listeners and calls refreshViews. refreshViews maps list
 * index i to photo slot i and remove slot i. onClick removes the same index from imageInfos,
 * smallUrls and imageUrls and records the removed image id, which the caller reads back through
 * getRemovedIds.
 */
package app.chop.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.ui.photo.AlbumPhotoActivity;

import java.util.ArrayList;

import app.util.ActivityIntents;
import app.util.ImageLoader;

public class DetailPhotoPicker implements OnClickListener {

    /**
     * Matches the five entries in each id array below; the fifth photo slot is the add_pic view.
     */
    private static final int MAX_IMAGES = 5;// 图片张数
    private int[] photoViewIds = {R.id.chop_img1, R.id.chop_img2,
            R.id.chop_img3, R.id.chop_img4, R.id.add_pic};
    private int[] removeViewIds = {R.id.chop_imgremove1, R.id.chop_imgremove2,
            R.id.chop_imgremove3, R.id.chop_imgremove4, R.id.chop_imgremove5};
    private View rootView;
    private Activity activity;
    private ArrayList<ImageInfo> imageInfos;
    /**
     * Ids of images the user removed, taken from the remove buttons' tags.
     */
    private ArrayList<String> removedIds;
    private ArrayList<String> smallUrls;
    private ArrayList<String> imageUrls;

    private static final int PHOTO_TYPE = 1;

    public DetailPhotoPicker(Activity activity) {
        this.activity = activity;
    }

    public void bind(View rootV, ArrayList<ImageInfo> images) {
        this.rootView = rootV;
        imageInfos = images;
        // With null or empty images removedIds stays null and the url lists stay empty.
        smallUrls = new ArrayList<String>();
        imageUrls = new ArrayList<String>();
        if (imageInfos != null && imageInfos.size() > 0) {
            removedIds = new ArrayList<String>();
            for (int i = 0; i < imageInfos.size(); i++) {
                if (imageInfos.get(i) != null &&
                        imageInfos.get(i).getSmallUrl() != null) {
                    smallUrls.add(imageInfos.get(i).getSmallUrl());
                    imageUrls.add(imageInfos.get(i).getImageUrl());
                }
            }
        }
        // Listeners go on all five slots even when they are empty; the empty slots are hidden by
        // refreshViews.
        for (int i = 0; i < MAX_IMAGES; i++) {
            ((ImageView) this.rootView.findViewById(removeViewIds[i]))
                    .setOnClickListener(this);
            ((ImageView) this.rootView.findViewById(photoViewIds[i]))
                    .setOnClickListener(this);
        }

        refreshViews();
    }

    private void refreshViews() {
        // Each shown slot loads its thumbnail and gets the image id of the imageInfos entry at the
        // same index as its remove button's tag, which onClick later copies into removedIds.
        for (int i = 0; i < smallUrls.size() && i < MAX_IMAGES; i++) {
            ImageView imageView = (ImageView) rootView
                    .findViewById(photoViewIds[i]);
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadSmall(activity, imageView, smallUrls.get(i));
            final View removeButton = rootView.findViewById(removeViewIds[i]);
            removeButton.setTag(imageInfos.get(i).getImage_id() + "");
            removeButton.setVisibility(View.VISIBLE);
        }

        // For example, with 3 urls slots 3 and 4 are hidden, along with their remove buttons.
        if (smallUrls.size() < MAX_IMAGES) {
            for (int i = smallUrls.size(); i < MAX_IMAGES; i++) {

                ((ImageView) rootView.findViewById(photoViewIds[i]))
                        .setVisibility(View.GONE);
                rootView.findViewById(removeViewIds[i]).setVisibility(
                        View.GONE);
            }

            rootView.findViewById(removeViewIds[4]).setVisibility(View.GONE);
        }

        // Hides the whole photo section once no image is left, for example after the last one is
        // removed.
        if (smallUrls.size() == 0) {
            rootView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        String tag = (String) v.getTag();

        // Only indices below the current image count are checked, so after two removals out of
        // five, clicks on slots 3 and 4 do nothing.
        for (int i = 0; i < imageInfos.size(); i++) {
            if (removeViewIds[i] == viewId) {
                if (smallUrls.size() > i) {
                    removedIds.add(tag);
                    // imageUrls is trimmed alongside smallUrls so the viewer indexes stay aligned.
                    smallUrls.remove(i);
                    imageUrls.remove(i);
                    imageInfos.remove(i);
                    refreshViews();
                }
                break;
            } else if (photoViewIds[i] == viewId) {
                if (imageUrls.size() > i) {
                    Bundle bundle = new Bundle();
                    // The viewer gets the tapped index and the full-size url list, with NUM set to
                    // PHOTO_TYPE+1, which is 2, where PublishPhotoPicker sends 1.
                    bundle.putInt("RESULT_ID", i);
                    bundle.putStringArrayList("INTENT_TYPE",
                            imageUrls);
                    bundle.putInt("NUM", PHOTO_TYPE+1);
                    ActivityIntents.startActivityWithBundleFromContext(
                            activity, AlbumPhotoActivity.class, bundle);
                }
            }
        }
    }

    /**
     * Null when bind received no images, because the list is created only in that case.
     */
    public ArrayList<String> getRemovedIds() {
        return removedIds;
    }

    /**
     * Number of images still shown, which drops by one with each removal.
     */
    public int getCount() {
        return smallUrls.size();
    }
}
