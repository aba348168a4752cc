/*
 * Flattens the photos of all given folders into one list, in folder order, and shows each as a
 * square PhotoCell whose check box turns orange when its path is selected. The selection is a list
 * of paths in tap order. toggle adds or removes a path, asks the listener first only when adding,
 * then redraws the grid and reports the new count. setSelectedPhotos replaces the selection
 * without calling notifyDataSetChanged or the listener.
 */
package com.garnevex.chop.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of all photos of the given folders. Tapping a photo selects it, after asking the
 * listener whether one more may be selected, or unselects it; the listener hears each change.
 */
public class PhotoGridAdapter extends BaseAdapter {

    public interface PhotoSelectListener {
        /**
         * Whether one more photo may be selected when selectedCount are; isSingle is true when
         * the question is about one photo tapped.
         */
        boolean canSelectMore(int selectedCount, boolean isSingle);

        /**
         * selectCount photos are selected now; isSingle is true when one photo was tapped.
         */
        void onSelectionChanged(int selectCount, boolean isSingle);
    }

    private final Activity activity;
    /**
     * Built once in the constructor. A path that appears in two folders shows twice, and both
     * cells share one selected state.
     */
    private final List<String> photos = new ArrayList<String>();
    /**
     * Paths rather than positions; contains is a linear scan run once for every cell bound.
     */
    private final List<String> selectedPhotos = new ArrayList<String>();
    private PhotoSelectListener listener;

    public PhotoGridAdapter(Activity activity, List<PhotoFolderLoader.PhotoFolder> folders) {
        this.activity = activity;
        for (PhotoFolderLoader.PhotoFolder folder : folders) {
            photos.addAll(folder.getPhotos());
        }
    }

    public void setPhotoSelectListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public List<String> getSelectedPhotos() {
        // A copy, so a caller cannot change the selection behind the adapter.
        return new ArrayList<String>(selectedPhotos);
    }

    public void setSelectedPhotos(ArrayList<String> selected) {
        selectedPhotos.clear();
        // addAll throws a NullPointerException on a null list.
        selectedPhotos.addAll(selected);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns PhotoCells for the grid to
        // recycle.
        PhotoCell cell = convertView != null ? (PhotoCell) convertView : new PhotoCell(activity);
        final String path = photos.get(position);
        boolean selected = selectedPhotos.contains(path);
        // Selected cells get a solid orange box with a check mark; the others get a translucent
        // dark box with no text.
        cell.check.setBackgroundColor(selected ? Color.rgb(0xff, 0x66, 0x00) : Color.argb(0x66, 0, 0, 0));
        cell.check.setText(selected ? "✓" : "");
        ImageLoader.loadWithSmallPlaceholder(activity, cell.image, path);
        // A new listener on every bind, so a recycled cell toggles the path it shows now, not the
        // one it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(path);
            }
        });
        return cell;
    }

    private void toggle(String path) {
        // Removing never asks the listener; only adding does, and then with isSingle true.
        if (selectedPhotos.contains(path)) {
            selectedPhotos.remove(path);
        } else if (listener == null || listener.canSelectMore(selectedPhotos.size(), true)) {
            selectedPhotos.add(path);
        } else {
            // A refused add changes nothing, so there is no redraw and no callback.
            return;
        }
        // Redraws every visible cell so that its check box follows the new selection.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedPhotos.size(), true);
        }
    }

    /**
     * A square photo with its check box in the top right corner.
     */
    private static class PhotoCell extends FrameLayout {
        final ImageView image;
        final TextView check;

        PhotoCell(Context context) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // A 22 dp check box, turned into pixels for this screen's density.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
                    getResources().getDisplayMetrics());
            check = new TextView(context);
            check.setGravity(Gravity.CENTER);
            check.setTextColor(Color.WHITE);
            addView(check, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height too, so every cell is exactly as tall as it
            // is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
