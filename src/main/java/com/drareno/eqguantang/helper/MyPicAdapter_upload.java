/*
 * Shows one square ImageView per bitmap in a SparseArray handed in by the caller, each side a
 * third of the given width less 10 pixels. getView looks bitmaps up by key, so it expects keys 0
 * to size-1.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class MyPicAdapter_upload extends BaseAdapter {

	// 性能优化
	public class HolderView {
		ImageView img, delimg;
	}

	/**
	 * The empty array created here is replaced by the constructor's argument, so the adapter reads
	 * the caller's own array.
	 */
	private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();
	private Context context;
	private int width = 0;

	public MyPicAdapter_upload(Context context,
			SparseArray<Bitmap> imageMaps,
			int width) {
		this.context = context;
		this.imageMaps = imageMaps;
		this.width = width;
	}

	@Override
	public int getCount() {
		return imageMaps.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null, so callers can only use the position or id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// For example, a width of 900 gives 290 by 290 pixel cells, so three fit across with
			// room for padding.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width / 3 - 10,
					width / 3 - 10));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		// SparseArray.get treats position as a key, not an index; a missing key returns null and
		// clears the image, even on a recycled view.
		imageView.setImageBitmap(imageMaps.get(position));
		return imageView;
	}

}
