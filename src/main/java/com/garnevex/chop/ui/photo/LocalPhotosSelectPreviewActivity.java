/*
 * Pages through a list of local photo paths, letting the user untick and retick each one before
 * confirming. startPreviewForResult opens it in selection mode for a result; startPreview opens it
 * read-only, hiding the select and done buttons. Every path starts selected in a parallel boolean
 * array, the select button flips the flag for the current page, and the done label tracks how many
 * remain. Leaving by done returns RESULT_OK, while the back key or left button returns
 * RESULT_CANCELED; both carry the still-selected paths under EXTRA_PREVIEW_PHOTO_LIST.
 */
package com.garnevex.chop.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;

import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class LocalPhotosSelectPreviewActivity extends BaseActivity implements View.OnClickListener {
	public static final String EXTRA_PREVIEW_PHOTO_LIST = "EXTRA_PREVIEW_PHOTO_LIST";
	public static final String EXTRA_IS_ONLY_SHOW = "EXTRA_IS_ONLY_SHOW";
	public static final String EXTRA_INDEX = "EXTRA_INDEX";

	protected ImageView selectButton;
    private ViewPager viewPager;
	private Button doneButton;
	private TextView photoCountText;
	/**
	 * Replaced by the list from the extras; a missing list becomes an empty one, so readExtras
	 * never leaves it null.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	private boolean onlyShow = false;
	private int startIndex = 0;

	/**
	 * One flag per path, at the same index as photoPaths; stays null only when the intent carries
	 * no extras.
	 */
	private boolean[] selectedFlags;

	public static void startPreviewForResult(Activity activity, List<String> photoPaths, int index, int requestCode) {
		Intent intent = new Intent(activity, LocalPhotosSelectPreviewActivity.class);

		// The caller's list must be an ArrayList, because it is cast before being put into the
		// intent.
		intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTO_LIST, (ArrayList<String>) photoPaths);
		intent.putExtra(EXTRA_IS_ONLY_SHOW, false);
		intent.putExtra(EXTRA_INDEX, index);
		activity.startActivityForResult(intent, requestCode);

	}

	public static void startPreview(Activity activity, List<String> photoPaths, int index) {
		Intent intent = new Intent(activity, LocalPhotosSelectPreviewActivity.class);
		intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTO_LIST, (ArrayList<String>) photoPaths);
		intent.putExtra(EXTRA_IS_ONLY_SHOW, true);
		intent.putExtra(EXTRA_INDEX, index);
		// Started without a result, so the list set by finishWithResult reaches no caller.
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album_photo_preview);

		readExtras();
		initViews();
	}

	public void readExtras() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			photoPaths = extras.getStringArrayList(EXTRA_PREVIEW_PHOTO_LIST);

			onlyShow = extras.getBoolean(EXTRA_IS_ONLY_SHOW, false);
			startIndex = extras.getInt(EXTRA_INDEX, 0);
			if (photoPaths == null) {
				photoPaths = new ArrayList<String>();
			}

			// All flags start true, so every passed photo counts as selected until the user
			// toggles it.
			selectedFlags = new boolean[photoPaths.size()];
			for (int i = 0; i < selectedFlags.length; i++) {
				selectedFlags[i] = true;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void initViews() {

        viewPager = (ViewPager) findViewById(R.id.albumGallery);
		selectButton = (ImageView) findViewById(R.id.bt_select);
		selectButton.setOnClickListener(this);
		doneButton = (Button) findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		photoCountText = (TextView) findViewById(R.id.photos_number);

		if (photoPaths != null && photoPaths.size() > 0) {
            viewPager.setAdapter(new PreviewPagerAdapter());
            viewPager.setOnPageChangeListener(new PagePreviewListener());
            // Sets the counter and select icon for page 0 first; a non-zero startIndex then moves
            // the pager, whose page-selected callback updates them again.
            updateForPosition(viewPager.getCurrentItem());
			// The done count starts at the full list size because every flag starts true.
			doneButton.setText(getString(R.string.done) + "(" + photoPaths.size() + ")");
			doneButton.setEnabled(true);
		} else {
			doneButton.setText(getString(R.string.done) + "(" + 0 + ")");
			doneButton.setEnabled(false);
		}

		if (onlyShow) {
			selectButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.GONE);
		}

		// For startIndex 0 the pager is already on that page, so no move is needed.
		if (startIndex != 0) {
            viewPager.setCurrentItem(startIndex);
		}

	}

	public void onPreviewReady() {

	}

	@Override
	public void onClick(View view) {

		int btnId = view.getId();
		switch (btnId) {
		case R.id.btn_left:
			finishWithResult(false);
			break;

		case R.id.bt_select:
            // With no photos there is no flag to toggle.
            if (selectedFlags == null || selectedFlags.length == 0) break;
            selectedFlags[viewPager.getCurrentItem()] = !selectedFlags[viewPager.getCurrentItem()];
			if (selectedFlags[viewPager.getCurrentItem()]) {

				selectButton.setBackgroundResource(R.drawable.album_photo_seleted);

			} else {
				selectButton.setBackgroundResource(R.drawable.album_photo_green_no_seleted);
			}
            // The count is rebuilt from all flags each time; e.g. 3 photos with one unticked gives
            // "(2)", and unticking all three disables done and shows "(0)".
            int selectedCount = 0;
            for (int i = 0; i < selectedFlags.length; i++) {
                if (selectedFlags[i])
                    selectedCount++;
            }
            if (selectedCount > 0) {
                doneButton.setText(getString(R.string.done) + "(" + selectedCount + ")");
                doneButton.setEnabled(true);
            } else {
                doneButton.setText(getString(R.string.done) + "(" + 0 + ")");
                doneButton.setEnabled(false);
            }
			break;
		case R.id.btn_done:
			finishWithResult(true);
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first back event is handled here, and it cancels while still returning the
		// current selection; held-key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handled = true;
			finishWithResult(false);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	/**
	 * Collects flagged paths in list order; isOK only picks RESULT_OK or RESULT_CANCELED, so a
	 * cancel still sends the edited list, which LocalPhotoSelectorActiviy applies to its grid.
	 */
	protected void finishWithResult(boolean isOK) {
		ArrayList<String> selectedPhotos = new ArrayList<String>();
		for (int i = 0; i < photoPaths.size(); i++) {
			if (selectedFlags[i]) {
				selectedPhotos.add(photoPaths.get(i));
			}
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra(EXTRA_PREVIEW_PHOTO_LIST, selectedPhotos);
		if (isOK) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image loader's memory cache and requests a garbage collection on exit.
		ImageLoader.clearMemoryCache(this);
		System.gc();
	}

	public void updateForPosition(int index) {
		// The index only guards the update; the counter text comes from the pager's current item,
		// e.g. item 0 of 4 shows "1/4".
		if (photoPaths != null && photoPaths.size() > index) {

			if (selectedFlags[index]) {
				selectButton.setBackgroundResource(R.drawable.album_photo_seleted);
			} else {
				selectButton.setBackgroundResource(R.drawable.album_photo_green_no_seleted);
			}

            photoCountText.setText((viewPager.getCurrentItem() + 1) + "/" + photoPaths.size());
		}
	}

	class PagePreviewListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			updateForPosition(arg0);
		}

	}

	final class PreviewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoPaths == null ? 0 : photoPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Every call resets the page's zoom to 1.0 before the identity check, so a page the
			// pager looks up again loses its zoom; iv_photos in the item layout must be a
			// PhotoView for this cast.
			PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_photos);

			imageView.setScale(1.0f);
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(LocalPhotosSelectPreviewActivity.this, R.layout.album_photo_preview_item, null);
			ImageView pvPhotoView = (ImageView) view.findViewById(R.id.iv_photos);

			// The small loading drawable shows until the image at this path has loaded.
			ImageLoader.loadWithPlaceholder(LocalPhotosSelectPreviewActivity.this, pvPhotoView, photoPaths.get(position), R.drawable.default_loading_small);
			container.addView(view);
			return view;

		}

	}

}
