/*
 * List adapter that shows one inspected device per row from a list of maps keyed "name", "values"
 * and "status". It uses the view-holder pattern: a holder of three TextViews is stored in each
 * inflated row's tag and reused when Android recycles the row. Status "-1" shows "有异常" on red, "0"
 * shows "未完成" on blue and replaces the values text with "巡检结果:", and "1" shows "已完成" on green. The
 * list passed in is kept by reference, so changes to it show after the adapter is notified.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drareno.eqguantang.R;

import java.util.List;
import java.util.Map;

public class MyCheckEqAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context mcontext;
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row most
	 * recently bound.
	 */
	public HolderView holder = null;
	private List<Map<String, Object>> mData;

	public MyCheckEqAdapter(Context context, List<Map<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.mData = data;
	}

	public int getCount() {
		return this.mData.size();
	}

	public Object getItem(int position) {
		return this.mData.get(position);
	}

	/**
	 * The position doubles as the row id, so ids are not stable if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are inflated and their holder stored in the tag; recycled rows fetch that
		// holder instead of calling findViewById again.
		if (convertView == null) {
			this.holder = new HolderView();
			convertView = this.mInflater.inflate(R.layout.gteq_item_check_eq,
					null);

			this.holder.values = ((TextView) convertView.findViewById(R.id.item_values));
			this.holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			this.holder.status = ((TextView) convertView.findViewById(R.id.item_status));
			convertView.setTag(this.holder);
		} else {
			this.holder = ((HolderView) convertView.getTag());
		}
		// A null entry leaves a recycled row showing whatever it last displayed.
		if (this.mData.get(position) != null) {
			this.holder.name.setText((String) ((Map<String, Object>) this.mData
					.get(position)).get("name"));
			this.holder.values.setText((String) ((Map<String, Object>) this.mData
					.get(position)).get("values"));
			String status = (String) ((Map<String, Object>) this.mData
					.get(position)).get("status");
			// Status text and background are cleared first, because a recycled row would otherwise
			// keep the previous row's status.
			this.holder.status.setText("");
			this.holder.status.setBackgroundResource(0);
			if ((status != null) && (!(status.equals("")))) {
				// The status must be numeric or parseInt throws. Values other than -1, 0 and 1
				// leave the status text and background cleared.
				switch (Integer.parseInt(status)) {
				case -1:
					this.holder.status.setText("有异常");
					this.holder.status.setBackgroundResource(R.drawable.gteq_bg_red);
					break;
				case 0:
					this.holder.status.setText("未完成");
					this.holder.values.setText("巡检结果:");
					this.holder.status.setBackgroundResource(R.drawable.gteq_bg_blue);
					break;
				case 1:
					this.holder.status.setText("已完成");
					this.holder.status.setBackgroundResource(R.drawable.gteq_bg_greed);
				}

			}

		}

		return convertView;
	}

	public class HolderView {
		public TextView values;
		public TextView name;
		public TextView status;

		public HolderView() {
		}
	}
}
