/*
 * Shows check plans held as JSON objects: plan number, name, plan date, status, worker, a total
 * count, and a count derived from the total and the surplus. setData copies the given elements
 * into the adapter's own list and addListData appends, and both refresh the list view. getView
 * recycles rows through HolderView and reads each field in its own try block, so a missing field
 * affects only its own view.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckListAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private LayoutInflater mInflater;
	private HolderView holder = null;

	private Context mcontext;

	public CheckListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		// The adapter's own list, filled only by copying elements in setData and addListData.
		this.mData = new ArrayList<JSONObject>();

	}

	public void setData(List<JSONObject> list) {
		this.mData.clear();
		this.mData.addAll(list);
		this.notifyDataSetChanged();
	}

	public void addListData(List<JSONObject> list) {
		mData.addAll(list);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<JSONObject> getData() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.gteq_item_eqchecklist,
					null);
			holder.tv_dh = (TextView) convertView.findViewById(R.id.itemdh);
			holder.tv_name = (TextView) convertView.findViewById(R.id.itemname);
			holder.tv_time = (TextView) convertView.findViewById(R.id.itemtime);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.itemstatus);
			holder.tv_worker = (TextView) convertView
					.findViewById(R.id.itemworker);
			holder.tv_znum = (TextView) convertView.findViewById(R.id.item_znum);
			holder.tv_snum = (TextView) convertView.findViewById(R.id.item_snum);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		if (mData.get(position) != null) {
			try {
				holder.tv_dh.setText(mData.get(position).getString("PlanSN"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.tv_name.setText(mData.get(position).getString(
						"CheckName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The server may send JSON null, which getString returns as the text "null", and
				// that is treated as 0. The shown count is Total minus Surplus, e.g. 40 - 15 = 25.
				// A non-numeric value leaves the count unset, as a missing one does.
				String snum0 =mData.get(position).getString("Surplus").equals("null")?"0":mData.get(position).getString("Surplus");			
					 
				String znum  =mData.get(position).getString("Total");
				
				holder.tv_snum.setText(String.valueOf(Integer.parseInt(znum)-Integer.parseInt(snum0)));
				
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				// Total is shown as its raw text with no number check, unlike the derived count
				// above.
				holder.tv_znum.setText(  mData.get(position).getString("Total") );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String start =mData.get(position).getString("PlanTime");
				// Strings longer than 9 characters are cut to their first 10, so a value shaped
				// like yyyy-MM-dd HH:mm:ss shows only its yyyy-MM-dd part; shorter values appear
				// whole.
				holder.tv_time.setText(start.length()>9?start.subSequence(0, 10):start);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// Status 0 shows the not-started text in orange, and any other value shows the
				// in-progress text in the time color. The color is set in both branches because
				// rows are reused.
				int status=mData.get(position).getInt("Status");
				String status_text="盘点中";
				if(status==0){
					status_text="未盘点";
					holder.tv_status.setTextColor(mcontext.getResources().getColor(R.color.orange));
				}else{
					holder.tv_status.setTextColor(mcontext.getResources().getColor(R.color.text_time));
				}
				holder.tv_status.setText(status_text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				holder.tv_worker.setText(mData.get(position).getString(
						"UserName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Caches each row's views in its tag, so lookups run only when a row is inflated.
	 */
	public class HolderView {
		public TextView tv_dh;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_status;
		public TextView tv_worker;
		public TextView tv_znum;
		public TextView tv_snum;
	}
}
