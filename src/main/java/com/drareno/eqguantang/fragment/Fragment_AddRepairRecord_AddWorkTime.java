/*
 * Keeps the list of repair workers, with their work times, that belongs to a repair record being
 * added, and shows it through a ChocedRepairManAdapter bound to the list `ls`. The add button
 * sends the current list to a picker screen (request 1), and a returned list replaces the whole
 * content. Tapping a row's details opens an editor (request 2), which writes back begin, end and
 * hour for that position. Deletes and picker results push the list to the host activity through
 * FragmentCallback.setWorkerName, and the host can read the list with getData or replace it with
 * setList.
 */
package com.drareno.eqguantang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.ChoseRepairManWorkTimeListActivity;
import com.drareno.eqguantang.activity.EditRepairManWorkTimeActivity;
import com.drareno.eqguantang.adapter.ChocedRepairManAdapter;
import com.drareno.eqguantang.callback.Fragment3Callback;
import com.drareno.eqguantang.callback.FragmentCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment_AddRepairRecord_AddWorkTime extends Fragment implements
		View.OnClickListener, Fragment3Callback {

	private RelativeLayout bt_add;
	private ListView list;

	private FragmentCallback callback = null;

	/**
	 * Created in onCreate and never reassigned, so the adapter built in onCreateView and the host
	 * both work on this same instance.
	 */
	private List<Map<String, Object>> ls;

	private ChocedRepairManAdapter adapter;

	String[] str_manwork_web = { "manid", "name", "WorkHour", "WorkBegin",
			"WorkEnd" };
	String[] str_manwork = { "id", "xm", "WorkHour", "WorkBegin", "WorkEnd" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ls = new ArrayList<Map<String, Object>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.gteq_fragment3, container, false);
		bt_add = (RelativeLayout) view.findViewById(R.id.bt_add);
		list = (ListView) view.findViewById(R.id.list);
		bt_add.setOnClickListener(this);
		// The adapter gets the same `ls` that the result and delete handlers change, which is why
		// each change only needs notifyDataSetChanged.
		adapter = new ChocedRepairManAdapter(getActivity(), ls, true);
		adapter.setOnDelClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {

			@Override
			public void onClick(int position) {
				// Removing by adapter position shifts later rows down, so the host is handed the
				// updated list right after.
				ls.remove(position);
				adapter.notifyDataSetChanged();
				callback.setWorkerName(ls);
			}
		});
		adapter.setOnDetailsClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {

			@Override
			public void onClick(int position) {
				Intent intent = new Intent();
				// The row's current values are sent along with its position, so the editor's
				// result can be written back to the same index.
				intent.putExtra("xm", (String) ls.get(position).get("xm"));
				intent.putExtra("WorkBegin",(String) ls.get(position).get("WorkBegin"));
				intent.putExtra("WorkEnd", (String) ls.get(position).get("WorkEnd"));
				intent.putExtra("WorkHour", (String) ls.get(position).get("WorkHour"));
				intent.putExtra("position", position);
				intent.setClass(getActivity(),
						EditRepairManWorkTimeActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		list.setAdapter(adapter);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentCallback, or this cast throws
		// ClassCastException on attach.
		callback = (FragmentCallback) activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_add) {
			Intent intent = new Intent();
			// The whole current selection goes to the picker so it can start from what is already
			// chosen.
			intent.putExtra("list", (Serializable) ls);
			intent.setClass(getActivity(), ChoseRepairManWorkTimeListActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 is the only accepted outcome, and any other code leaves the list
			// unchanged.
			if (resultCode == 1) {
				// Clearing and refilling, rather than assigning the returned list, keeps the
				// instance the adapter was given.
				ls.clear();
				List<Map<String, Object>> ls2 = (List<Map<String, Object>>) data
						.getSerializableExtra("list");

				ls.addAll(ls2);
				adapter.notifyDataSetChanged();
				callback.setWorkerName(ls);
			}
			break;
		case 2:
			// Unlike the picker result, this path edits three fields in place and does not call
			// setWorkerName.
			if (resultCode == 1) {
				String WorkBegin = data.getStringExtra("WorkBegin");
				String WorkEnd = data.getStringExtra("WorkEnd");
				String WorkHour = data.getStringExtra("WorkHour");
				int position = data.getIntExtra("position", 0);
				// A missing position extra defaults to 0, and the size check skips the update when
				// that index no longer exists.
				if (ls != null && ls.size() > position) {
					ls.get(position).put("WorkBegin", WorkBegin);
					ls.get(position).put("WorkEnd", WorkEnd);
					ls.get(position).put("WorkHour", WorkHour);
					adapter.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public List<Map<String, Object>> getData() {
		return ls;
	}

	@Override
	public void setList(List<Map<String, Object>> ls) {
		// Copies into the existing list instead of replacing the field. It needs onCreateView to
		// have run first, because adapter is created there.
		this.ls.clear();
		this.ls.addAll(ls);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setData(String notice) {

	}
}
