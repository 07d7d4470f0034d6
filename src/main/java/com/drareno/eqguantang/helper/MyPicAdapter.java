/*
 * Grid adapter for a picture list whose first cell is always the fixed gteq_photo layout, followed
 * by one cell per stored bitmap. Cells are square at a third of the width passed in. In editor
 * mode the delete icon is shown and each cell is 10 pixels smaller; otherwise it is hidden. Views
 * are always inflated fresh and never recycled.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drareno.eqguantang.R;

/**
 * 图片显示类
 *
 */
public class MyPicAdapter extends BaseAdapter{
	private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();
	private LayoutInflater Inflater;
	private HolderView holder;
	private boolean flag;
	private int width=0;

	public class HolderView{
		ImageView delimg;
		ImageView img ;
	}
	public MyPicAdapter(Context context,SparseArray<Bitmap> mImagList,boolean editor,int w) {
		Inflater = LayoutInflater.from(context);
		imageMaps=mImagList;
		flag = editor;
		width=w;
	}
	public int getCount() {
		if(imageMaps==null)
			return 1;
		// The extra slot is the leading photo cell, so a null or empty map still gives one cell.
		return imageMaps.size()+1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(position==0){
			return Inflater.inflate(R.layout.gteq_photo, null);
		}
		else if(imageMaps!=null){
			holder=new HolderView();
			convertView=Inflater.inflate(R.layout.gteq_item_photo_del, null);
			holder.img=(ImageView) convertView.findViewById(R.id.ItemImage);
			holder.delimg=(ImageView) convertView.findViewById(R.id.delimg);
			if(!flag)
				{holder.delimg.setVisibility(View.GONE);
					convertView.setLayoutParams(new AbsListView.LayoutParams(width/3, width/3));
				}
			else
				{
				holder.delimg.setVisibility(View.VISIBLE);
				convertView.setLayoutParams(new AbsListView.LayoutParams(width/3-10, width/3-10));
				}
			convertView.setTag(holder);
			// SparseArray.get looks up by key, so bitmaps must be stored under keys 0 to size-1; a
			// missing key gives a blank image.
			holder.img.setImageBitmap(imageMaps.get(position-1));
		}
		return convertView;	
	}
}
