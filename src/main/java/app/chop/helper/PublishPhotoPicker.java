/*
 * Manages up to five local photo paths for a publish form. The constructor restores the paths from
 * saved state and saveState writes them back. onPhotosPicked merges a picker result, and onClick
 * removes or previews a photo. refreshViews maps path index i to photo slot i, and the fifth slot
 * is also the add button. Call bind before onPhotosPicked or any click, because refreshViews uses
 * rootView and addButton.
 */
package app.chop.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.photo.AlbumPhotoActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityIntents;
import app.util.ImageLoader;

public class PublishPhotoPicker implements OnClickListener {

	private static final int MAX_PHOTOS = 5;
	/**
	 * One list instance for the picker's lifetime; getPhotoPaths and the viewer bundle are handed
	 * this same list.
	 */
	private final ArrayList<String> photoPaths = new ArrayList<String>();
	private int[] photoViewIds = { R.id.chop_img1, R.id.chop_img2,
			R.id.chop_img3, R.id.chop_img4, R.id.add_pic };
	private int[] removeViewIds = { R.id.chop_imgremove1, R.id.chop_imgremove2,
			R.id.chop_imgremove3, R.id.chop_imgremove4, R.id.chop_imgremove5 };
	private View rootView;
	private Activity activity;
	private ImageView addButton;

	public PublishPhotoPicker(Activity activity, Bundle state) {
		this.activity = activity;
		if (state != null) {
			List<String> paths = state
					.getStringArrayList("state_listdata_pubimage");
			if (null != paths && !paths.isEmpty()) {
				photoPaths.addAll(paths);
			}
		}
	}

	public void bind(View rootView) {
		this.rootView = rootView;
		for (int i = 0; i < MAX_PHOTOS; i++) {
			((ImageView) this.rootView.findViewById(removeViewIds[i]))
					.setOnClickListener(this);
			((ImageView) this.rootView.findViewById(photoViewIds[i]))
					.setOnClickListener(this);
		}
		// The add button is photo slot 4, so when five photos are held it shows the fifth photo
		// instead of the add icon.
		addButton = (ImageView) this.rootView.findViewById(photoViewIds[4]);
		addButton.setOnClickListener(this);

		refreshViews();
	}

	public void saveState(Bundle outState) {
		// An empty list is not written, so the constructor restores nothing.
		if (!photoPaths.isEmpty()) {
			outState.putStringArrayList("state_listdata_pubimage",
					photoPaths);
		}
	}

	public void openPicker() {
		// The picker gets request code 8888, the limit and the current paths; onPhotosPicked reads
		// EXTRA_PHOTO_RESULT from its result.
		if (photoPaths.size() < MAX_PHOTOS) {
			SelectPictureActivity.startSelectFull(activity, 8888, MAX_PHOTOS,
					photoPaths);
		}
	}

	private void refreshViews() {
		for (int i = 0; i < photoPaths.size() && i < MAX_PHOTOS; i++) {
			ImageView imageView = (ImageView) rootView
					.findViewById(photoViewIds[i]);
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.loadSmall(activity, imageView, photoPaths.get(i));
			final View removeButton = rootView.findViewById(removeViewIds[i]);
			removeButton.setVisibility(View.VISIBLE);
		}

		if (photoPaths.size() < MAX_PHOTOS) {
			// the last slot is the add button, so only the first four are hidden
			for (int i = photoPaths.size(); i < 4; i++) {

				((ImageView) rootView.findViewById(photoViewIds[i]))
						.setVisibility(View.GONE);
				rootView.findViewById(removeViewIds[i]).setVisibility(
						View.GONE);
			}
			// Puts back the add icon, which a fifth photo would have replaced.
			addButton.setImageResource(R.drawable.album_add_photos_selector);
			rootView.findViewById(removeViewIds[4]).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {
		// add_pic is also photoViewIds[4], so this case catches it before the loop; tapping a
		// fifth photo opens the picker, which does nothing at five.
		case R.id.add_pic:
			openPicker();
			break;
		default:
			for (int i = 0; i < MAX_PHOTOS; i++) {
				if (removeViewIds[i] == viewId) {
					// For example, removing index 1 from [a, b, c] leaves [a, c], and refreshViews
					// moves c into slot 1.
					if (photoPaths.size() > i) {
						photoPaths.remove(i);
						refreshViews();
					}
					break;
				} else if (photoViewIds[i] == viewId) {
					if (photoPaths.size() > i) {
						Bundle bundle = new Bundle();
						bundle.putInt("RESULT_ID", i);
						bundle.putStringArrayList("INTENT_TYPE",
								photoPaths);
						bundle.putInt("NUM", 1);
						ActivityIntents.startActivityWithBundleFromContext(
								activity, AlbumPhotoActivity.class, bundle);
					}
				}
			}
			break;
		}
	}

	public void onPhotosPicked(Intent data) {
		ArrayList<String> paths = data
				.getStringArrayListExtra("EXTRA_PHOTO_RESULT");
		if (null != paths && !paths.isEmpty()) {
			for (String path : paths) {
				// Skips paths already held and drops extras past five: with 4 held and 3 new
				// distinct paths, only the first new one is added.
				if (!photoPaths.contains(path)) {
					if (photoPaths.size() < MAX_PHOTOS) {
						photoPaths.add(path);
					}
				}
			}
			refreshViews();
		}
	}

	public List<String> getPhotoPaths() {
		return photoPaths;
	}
}
