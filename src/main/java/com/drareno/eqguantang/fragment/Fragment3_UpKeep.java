/*
 * Maintains a list of upkeep workers with their work hours and start and end times, displayed
 * through ChocedRepairManAdapter. The field ls backs the adapter. The add button hands it to a
 * picker activity under request code 1, the details action on a row opens an edit activity under
 * request code 2, and onActivityResult folds each answer back into ls. When workers are added or
 * removed, the hosting activity hears of it through setWorkerName. setData builds a fresh list
 * from JSON and installs it with a new adapter; getData exposes ls and setList refills it.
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
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3_UpKeep extends Fragment implements View.OnClickListener,Fragment3Callback{
	private RelativeLayout bt_add;//新增
	private ListView list;
	/**
	 * Made in onCreate, before onCreateView gives it to the adapter. onActivityResult and setList
	 * edit it in place, and setData assigns a new list.
	 */
	private List<Map<String,Object>> ls;
	private ChocedRepairManAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ls=new ArrayList<Map<String,Object>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.gteq_fragment3, container, false);
		bt_add=(RelativeLayout)v.findViewById(R.id.bt_add);
		list=(ListView)v.findViewById(R.id.list);
		bt_add.setOnClickListener(this);
		adapter=new ChocedRepairManAdapter(getActivity(), ls, true);
		adapter.setOnDelClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {
			
			@Override
			public void onClick(int position) {
				// The row is removed by position, the view is refreshed, and the activity receives
				// the shortened list.
				ls.remove(position);
				adapter.notifyDataSetChanged();
				callback.setWorkerName(ls);
			}
		});
		adapter.setOnDetailsClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {
			
			@Override
			public void onClick(int position) {
				// The position travels with the row's fields and returns in the result, which lets
				// case 2 of onActivityResult update that same row.
				Intent intent=new Intent();
				intent.putExtra("xm", (String) ls.get(position).get("xm"));
				intent.putExtra("WorkBegin", (String) ls.get(position).get("WorkBegin"));
				intent.putExtra("WorkEnd", (String) ls.get(position).get("WorkEnd"));
				intent.putExtra("WorkHour", (String) ls.get(position).get("WorkHour"));
				intent.putExtra("position", position);
				
				intent.setClass(getActivity(), EditRepairManWorkTimeActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		list.setAdapter(adapter);
		return v;
	}
	private FragmentUpKeepCallback callback=null;
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// The hosting activity has to implement FragmentUpKeepCallback, otherwise this cast
		// throws.
		callback=(FragmentUpKeepCallback)activity;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.bt_add:
			Intent intent=new Intent();
			// ls goes to the picker under the key list, and the picker's reply replaces the whole
			// list in onActivityResult.
			intent.putExtra("list", (Serializable)ls);
			intent.setClass(getActivity(), ChoseRepairManWorkTimeListActivity.class);
			startActivityForResult(intent, 1);
			break;
			
		default:
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 is the only one handled. Clearing and refilling ls keeps the object
			// the adapter holds, so notifyDataSetChanged is enough to show the new rows.
			if(resultCode==1){
				ls.clear();
				List<Map<String, Object>> _ls=(List<Map<String, Object>>) data.getSerializableExtra("list");
				
				ls.addAll(_ls);
				adapter.notifyDataSetChanged();
				callback.setWorkerName(ls);
			}
			break;
		case 2:
			if(resultCode==1){
				String newWorkBegin=data.getStringExtra("WorkBegin");
				String newWorkEnd=data.getStringExtra("WorkEnd");
				String newWorkHour=data.getStringExtra("WorkHour");
				// Without a position extra this reads 0. If the position is not below the list
				// size, as with position 2 in a one-row list, nothing is changed.
				int position=data.getIntExtra("position", 0);
				if(ls!=null&&ls.size()>position){
					ls.get(position).put("WorkBegin", newWorkBegin);
					ls.get(position).put("WorkEnd", newWorkEnd);
					ls.get(position).put("WorkHour", newWorkHour);
					adapter.notifyDataSetChanged();
				}
			}
			break;
			
		default:
			break;
		}
		
	}
	/**
	 * Each key maps to the entry of str_manwork at the same index: manid to id, name to xm, and
	 * WorkHour, WorkBegin and WorkEnd to themselves.
	 */
	String[] str_manwork_web = { "manid", "name",
			"WorkHour", "WorkBegin", "WorkEnd"
	};
	String[] str_manwork = { "id", "xm", "WorkHour", "WorkBegin",
			"WorkEnd" };
	/* (non-Javadoc)
	 * @see com.drareno.eqguantang.callback.Fragment3Callback#getData()
	 */
	@Override
	public List<Map<String, Object>> getData() {
		
		return ls;
	}
	
	/* (non-Javadoc)
	 * @see com.drareno.eqguantang.callback.Fragment3Callback#setData(java.lang.String)
	 */
	@Override
	public void setData(String json) {
		try {
			JSONObject jsonObj=new JSONObject(json);
			String maninfoJson=jsonObj.getString("tb_ManWork");
			// Text of 3 characters or fewer, such as the empty array [], is skipped and the
			// current list stays on screen.
			if(maninfoJson!=null&&!maninfoJson.equals("")&&maninfoJson.length()>3){
				JSONArray jsa=new JSONArray(maninfoJson);
				// Rows are collected in a separate list and go into ls only after the whole array
				// has been read, so an error part way through leaves ls and the adapter unchanged.
				List<Map<String,Object>> _ls=new ArrayList<Map<String,Object>>();
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject jsonData=(JSONObject)jsa.opt(i);
					Map<String, Object> map=new HashMap<String, Object>();
					for (int j = 0; j < str_manwork_web.length; j++) {
						// getString throws when an element lacks any of the five keys, which ends
						// the whole load through the catch below.
						String str=jsonData.getString(str_manwork_web[j]);
						// Blank values and the text null are stored as the empty string, so each
						// map holds all five keys. For example, an element with name empty and
						// WorkEnd xTy gives xm empty and WorkEnd x y.
						if(str!=null&&!str.equals("")&&!str.equals("null")){
							if(str_manwork_web[j].equals("WorkBegin")||str_manwork_web[j].equals("WorkEnd")){
								str=str.replaceAll("T", " ");
							}
							map.put(str_manwork[j], str);
						}else{
							map.put(str_manwork[j], "");
						}
						
					}
					_ls.add(map);
				}
				ls=_ls;
				
				// The new list gets its own adapter with the same delete and details handlers as
				// in onCreateView, and the list view switches to it.
				adapter=new ChocedRepairManAdapter(getActivity(), ls, true);
				adapter.setOnDelClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {
					
					@Override
					public void onClick(int position) {
						ls.remove(position);
						adapter.notifyDataSetChanged();
						callback.setWorkerName(ls);
					}
				});
				adapter.setOnDetailsClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {
					
					@Override
					public void onClick(int position) {
						Intent intent=new Intent();
						intent.putExtra("xm", (String) ls.get(position).get("xm"));
						intent.putExtra("WorkBegin", (String) ls.get(position).get("WorkBegin"));
						intent.putExtra("WorkEnd", (String) ls.get(position).get("WorkEnd"));
						intent.putExtra("WorkHour", (String) ls.get(position).get("WorkHour"));
						intent.putExtra("position", position);
						
						intent.setClass(getActivity(), EditRepairManWorkTimeActivity.class);
						startActivityForResult(intent, 2);
					}
				});
				list.setAdapter(adapter);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/* (non-Javadoc)
	 * @see com.drareno.eqguantang.callback.Fragment3Callback#setList(java.util.List)
	 */
	@Override
	public void setList(List<Map<String, Object>> ls) {
		// Fills the existing list instead of replacing it, so the adapter keeps its list object;
		// the adapter has to exist, which holds once onCreateView has run.
		this.ls.clear();
		this.ls.addAll(ls);
		adapter.notifyDataSetChanged();
		
	}
}
