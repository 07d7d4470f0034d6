/*
 * Shows equipment check entries held as JSON objects: code, name, model, checker, whether the
 * entry changed, and a status that controls what is visible. The adapter owns its list: setData
 * replaces the contents with the given elements and addListData appends, and both then refresh the
 * view. getView recycles rows through HolderView and reads each JSON field in its own try block,
 * so a missing or mistyped field skips only that one view.
 */
package com.drareno.eqguantang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEqListAdapter extends BaseAdapter {
	private List<JSONObject> mData;
	private LayoutInflater mInflater;
	private HolderView holder = null;

	private Context mcontext;

	public CheckEqListAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		// The adapter's own list, so getCount works before any data is set, and no caller's list
		// is ever kept.
		this.mData = new ArrayList<JSONObject>();

	}

	/**
	 * Copies the elements into the internal list, so later changes to the passed list are not
	 * seen.
	 */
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
	 * Returns the live internal list; changes made to it show only after a refresh.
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
			convertView = mInflater.inflate(R.layout.gteq_item_checkeqlist,
					null);
			holder.tv_bm = (TextView) convertView.findViewById(R.id.itembh);
			holder.tv_name = (TextView) convertView.findViewById(R.id.itemname);
			holder.tv_ggxh = (TextView) convertView.findViewById(R.id.itemggxh);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.itemstatus);
			holder.tv_worker = (TextView) convertView
					.findViewById(R.id.itemworker);
			holder.layout_worker = (LinearLayout) convertView
					.findViewById(R.id.layout_worker);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		if (mData.get(position) != null) {
			try {
				holder.tv_bm.setText(mData.get(position).getString("Eqbh"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.tv_name.setText(mData.get(position).getString("EqName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				holder.tv_ggxh.setText(mData.get(position).getString("ggxh"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				holder.tv_worker.setText(mData.get(position).getString(
						"CheckUser"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String status = "无变动";
				// A true Change shows the changed text in orange, and false shows the unchanged
				// text in the time color. The color is set in both branches so a recycled row
				// never keeps the other state's color.
				boolean change = mData.get(position).getBoolean("Change");
				if (change) {
					status = "有变动";
					holder.tv_status.setTextColor(mcontext.getResources()
							.getColor(R.color.orange));
				}else{
					holder.tv_status.setTextColor(mcontext.getResources()
							.getColor(R.color.text_time));
				}
				holder.tv_status.setText(status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// Status 0 hides both the checker row and the change status, and any other value
				// shows them; both branches set visibility because rows are reused.
				int status=mData.get(position).getInt("Status");
				if(status==0){
					holder.layout_worker.setVisibility(View.GONE);
					holder.tv_status.setVisibility(View.GONE);
				}else{
					holder.layout_worker.setVisibility(View.VISIBLE);
					holder.tv_status.setVisibility(View.VISIBLE);
				}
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
		public TextView tv_bm;
		public TextView tv_name;
		public TextView tv_ggxh;
		public TextView tv_status;
		public TextView tv_worker;
		public LinearLayout layout_worker;
	}
}
