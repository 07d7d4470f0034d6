/*
 * Shows fault records held as map rows, reading name, code, model, find time, fault level, serial
 * number, repairer, a check flag and a numeric status code from fixed keys. getView recycles rows
 * through HolderView and appends to the find time the hours elapsed since then, which getUseTime
 * computes against the current clock. setListData swaps in a new list and addListData appends to
 * the current one, and both refresh the list view. The constructor flag decides, when a row is
 * inflated, whether it gets a checkbox and padding.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.DecimalsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppiontListAdapter extends BaseAdapter {
	private List<Map<String, Object>> mData;
	private LayoutInflater mInflater;
	public HolderView holder = null;
	private boolean flag;

	Context mcontext;
	/**
	 * Formats the current time in the same pattern that getUseTime parses, so both timestamps are
	 * read the same way.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public AppiontListAdapter(Context context,List<Map<String, Object>> list, boolean falg) {
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.mData = list;
		this.flag = falg;
	}
	/**
	 * Keeps the given list itself rather than a copy, so a later addListData call appends into the
	 * caller's list.
	 */
	public void setListData(List<Map<String, Object>> list){
		this.mData = list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends to whichever list is current, which may be the one passed to the constructor or to
	 * setListData.
	 */
	public void addListData(List<Map<String, Object>> list){
		mData.addAll(list);
		this.notifyDataSetChanged();
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Map<String, Object>> getData(){
		return mData;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.gteq_item_appointlist,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.itemname);
			holder.eqbm = (TextView) convertView.findViewById(R.id.itembar);
			holder.ggxh = (TextView) convertView.findViewById(R.id.itemgg);
			holder.findtime = (TextView) convertView.findViewById(R.id.itemdt);
			holder.gzlev = (TextView) convertView.findViewById(R.id.itemstatus);
			holder.status = (TextView) convertView
					.findViewById(R.id.itemrepairstatus);
			holder.bugsn = (TextView) convertView.findViewById(R.id.itembugsn);
			holder.repairman = (TextView) convertView
					.findViewById(R.id.itemrepairman);
			holder.ck = (CheckBox) convertView.findViewById(R.id.itemck);
			holder.layout_main = (LinearLayout) convertView
					.findViewById(R.id.item_layout_main);
			// flag is set only in the constructor, so styling a row when it is inflated also
			// covers its reuse.
			if (flag) {
				holder.layout_main.setPadding(20, 20, 20, 20);
				holder.ck.setVisibility(View.VISIBLE);
			} else {
				holder.layout_main.setPadding(0, 0, 0, 0);
				holder.ck.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		if (mData.get(position) != null) {
			holder.name.setText((String) mData.get(position).get("EqNameX"));
			holder.eqbm.setText((String) mData.get(position).get("EqbhX"));
			holder.ggxh.setText((String) mData.get(position).get("ggxhX"));
			// FindTime must be present, because toString is called on it. For example, a find time
			// 90 minutes before now gives 5,400,000 ms / 3,600,000 = 1.5 hours, which
			// DecimalsHelper.Transfloat_Two formats before it goes into the parentheses.
			holder.findtime.setText((String) mData.get(position).get(
					"FindTime")
					+ "("					
					+ getUseTime(mData.get(position).get("FindTime").toString(), sdf.format(new Date(System.currentTimeMillis())),"0") + "小时前)");

			holder.gzlev.setText((String) mData.get(position).get("BugLev"));
			holder.bugsn.setText((String) mData.get(position).get("BugSN"));
			holder.repairman
					.setText((String) mData.get(position).get("RepairMan"));
			// A value whose text is "true" in any letter case checks the box. A missing entry or
			// any other text leaves it unchecked, which also resets a recycled row.
			Object obj = mData.get(position).get("check");
			boolean check = obj != null ? Boolean.parseBoolean(obj.toString())
					: false;
			holder.ck.setChecked(check);
			String status = (String) mData.get(position).get("Stutas");
			// An empty or absent status clears the text; a value that is not a
			// number throws NumberFormatException.
			holder.status.setText("");
			if (status != null && !status.equals("")) {
				switch (Integer.parseInt(status)) {
				case 0:
					holder.status
							.setText("新故障");
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.bg_hearder));
					break;
				case 1:
					holder.status
							.setText("新故障");
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.bg_hearder));
					break;
				// Codes 2 and 3, and any code not listed, show no status.
				case 2:

					break;
				case 3:

					break;
				case 4:
					holder.status
							.setText("等待维修");
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.text_time));
					break;
				case 5:
					holder.status
							.setText("维修中");
					holder.status.setTextColor(mcontext.getResources().getColor(
							R.color.orange));
					break;
				}
			}
		}

		return convertView;
	}

	/**
	 * Returns the hours from time_z to time_range plus the extra hours given in time_h. It returns
	 * an empty string when either time is empty or fails to parse, and a time_h that cannot be
	 * parsed counts as 0.
	 */
	private String getUseTime(String time_z, String time_range, String time_h) {
		String time = "";

		float time_hx = 0;
		try {
			float time_haaa = Float.parseFloat(time_h);
			time_hx = time_haaa;
		} catch (Exception e) {
		}
		if (!time_z.equals("") && !time_range.equals("")) {
			SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date z = sim.parse(time_z);
				long z_h = z.getTime();
				Date range = sim.parse(time_range);
				long range_h = range.getTime();
				// 36E5 is the number of milliseconds in an hour, so the millisecond gap becomes
				// fractional hours; a time_range earlier than time_z gives a negative value.
				double shi_h = (range_h - z_h) / 36E5;
				shi_h = shi_h + time_hx;
				time = DecimalsHelper.Transfloat_Two(shi_h);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	/**
	 * Caches the row's views in its tag, so lookups happen only when a row is inflated.
	 */
	public class HolderView {
		public TextView name;
		public TextView eqbm;
		public TextView ggxh;
		public TextView findtime;
		public TextView gzlev;
		public TextView status;
		public TextView bugsn;
		public TextView repairman;
		public LinearLayout layout_main;
		public CheckBox ck;
	}
}
