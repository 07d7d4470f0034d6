/*
 * Shows people as rows holding a name and either an add or a delete icon, drawing a row only when
 * its "onePagerShow" flag agrees with the adapter's mode. With flag true, rows whose
 * "onePagerShow" is true show the add icon; with flag false, rows whose "onePagerShow" is false
 * show the delete icon. Every other row, and any null entry, has its parts and itself set to GONE.
 * setData swaps the whole list and redraws.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPeopleListAdapter extends BaseAdapter {

	Context mcontext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public HolderView holder = null;
	private boolean flag;

	public MyPeopleListAdapter(Context mcontext,
			List<Map<String, Object>> mData, boolean flag) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.mData = mData;
		this.flag = flag;

	}

	/**
	 * The list then stays the empty one from the field initializer, so getCount is 0 until setData
	 * is called.
	 */
	public MyPeopleListAdapter(Context mcontext, boolean flag) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.flag = flag;

	}

	/**
	 * The new list replaces the old reference rather than being merged into it.
	 */
	public void setData(List<Map<String, Object>> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null row still gets a view, with every part of it hidden.
		{

			// Recycled views reuse their holder, so each branch below sets every part's visibility
			// to clear whatever the view showed before.
			if (convertView == null) {

				holder = new HolderView();
				convertView = mInflater.inflate(
						R.layout.gteq_item_person_choce_more, null);
				holder.name = ((TextView) convertView
						.findViewById(R.id.name));
				holder.img_add = ((ImageView) convertView
						.findViewById(R.id.img_add));
				holder.img_del = ((ImageView) convertView
						.findViewById(R.id.img_del));
				holder.LineView = convertView
						.findViewById(R.id.lineview);
				convertView.setTag(holder);
			} else {

				holder = (HolderView) convertView.getTag();
			}

			if (mData.get(position) != null) {
				if (flag) {

					// "onePagerShow" must be a Boolean; a missing key throws when unboxed.
					if ((Boolean) mData.get(position).get("onePagerShow")) {
						holder.name.setText((String) mData.get(position).get("xm"));
						holder.img_del.setVisibility(View.GONE);
						holder.name.setVisibility(View.VISIBLE);
						holder.img_add.setVisibility(View.VISIBLE);
						holder.LineView.setVisibility(View.VISIBLE);
						convertView.setVisibility(View.VISIBLE);

					} else {
						holder.img_del.setVisibility(View.GONE);
						holder.name.setVisibility(View.GONE);
						holder.img_add.setVisibility(View.GONE);
						holder.LineView.setVisibility(View.GONE);
						convertView.setVisibility(View.GONE);

					}
				} else {

					// This is the inverse test: rows hidden in add mode are the ones shown here.
					if (!(Boolean) mData.get(position).get("onePagerShow")) {
						holder.name.setText((String) mData.get(position).get("xm"));
						holder.img_add.setVisibility(View.GONE);
						holder.img_del.setVisibility(View.VISIBLE);
						holder.name.setVisibility(View.VISIBLE);
						holder.LineView.setVisibility(View.VISIBLE);
						convertView.setVisibility(View.VISIBLE);

					} else {
						holder.img_add.setVisibility(View.GONE);
						holder.img_del.setVisibility(View.GONE);
						holder.name.setVisibility(View.GONE);
						holder.LineView.setVisibility(View.GONE);
						convertView.setVisibility(View.GONE);

					}

				}
			} else {
				holder.img_add.setVisibility(View.GONE);
				holder.img_del.setVisibility(View.GONE);
				holder.name.setVisibility(View.GONE);
				holder.LineView.setVisibility(View.GONE);
				convertView.setVisibility(View.GONE);
			}
		}
		return convertView;

	}

	public class HolderView {
		public ImageView img_add;
		public ImageView img_del;
		public View LineView;
		public TextView name;// 姓名
	}

}
