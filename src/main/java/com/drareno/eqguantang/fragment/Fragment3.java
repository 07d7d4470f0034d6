/*
 * Keeps an editable list of workers with their work hours and start and end times, shown through
 * ChocedRepairManAdapter. The field ls is the adapter's backing list. The add button sends it to a
 * picker activity with request code 1, each row's details action opens an edit activity with
 * request code 2, and onActivityResult writes each answer back into ls. Changes to which workers
 * are listed go to the hosting activity through setWorkerName. setData loads a list from JSON and
 * replaces both ls and the adapter, while getData returns ls and setList refills it.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3 extends Fragment implements View.OnClickListener,Fragment3Callback{
	private RelativeLayout bt_add;//新增
	private ListView list;
	/**
	 * Created in onCreate, before onCreateView hands it to the adapter. onActivityResult and
	 * setList change it in place, while setData swaps in a new list.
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
		// Removing by position and then notifying keeps the list view matching ls, and the
		// activity is told the new list after each delete.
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
				// The row's position goes out with its fields and comes back in the result, so
				// case 2 of onActivityResult edits the same row.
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
	private FragmentCallback callback=null;
	@Override
	public void onAttach(Activity activity) {
	
		super.onAttach(activity);
		// The hosting activity must implement FragmentCallback; with any other activity this cast
		// throws.
		callback=(FragmentCallback)activity;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_add:
			Intent intent=new Intent();
			// The current list is sent to the picker under list; the picker's answer replaces the
			// whole list in onActivityResult.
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
			// Only result code 1 is taken. The picker's list replaces the contents in place, so
			// the adapter, which holds the same list object, shows it after notifyDataSetChanged.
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
				// A missing position reads as 0. The size check skips the update when the position
				// is past the end, for example position 3 in a list of 2 rows.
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
	 * Paired by index with str_manwork: manid is stored as id, name as xm, and the three time keys
	 * keep their names.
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
			// The text must be longer than 3 characters, so an empty array written as [] (2
			// characters) leaves the list and the adapter as they were.
			if(maninfoJson!=null&&!maninfoJson.equals("")&&maninfoJson.length()>3){
				JSONArray jsa=new JSONArray(maninfoJson);
				// A new list replaces ls here, so a list obtained from getData before this call no
				// longer follows the view. The listeners below read the field, so they use the new
				// list.
				ls=new ArrayList<Map<String,Object>>();
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject jsonData=(JSONObject)jsa.opt(i);
					Map<String, Object> map=new HashMap<String, Object>();
					for (int j = 0; j < str_manwork_web.length; j++) {
						// A missing key reads as "".
						String str=jsonData.optString(str_manwork_web[j]);
						// Empty values and the text null are stored as the empty string, so every
						// map gets all five keys. For example, an element with manid 5 and
						// WorkBegin aTb becomes id 5, xm empty, WorkHour empty, WorkBegin a b and
						// WorkEnd empty.
						if(str!=null&&!str.equals("")&&!str.equals("null")){
							if(str_manwork_web[j].equals("WorkBegin")||str_manwork_web[j].equals("WorkEnd")){
								str=str.replaceAll("T", " ");
							}
							map.put(str_manwork[j], str);
						}else{
							map.put(str_manwork[j], "");
						}
						
					}
					ls.add(map);
				}
				
		// A new adapter is built over the new list, given the same delete and details handlers as
		// in onCreateView, and then set on the list view.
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
		// Copies into the existing list rather than replacing it, so the adapter keeps its list
		// object; the adapter must already exist, which holds once onCreateView has run.
		this.ls.clear();
		this.ls.addAll(ls);
		adapter.notifyDataSetChanged();
		
	}
}
