/*
 * Keeps the editable list of parts for an upkeep form. setData reads tb_UpkeepParts, and the add
 * button sends the rows to the part picker, whose returned list replaces them. Each row can be
 * removed, or edited in a dialog that writes the old serial, new serial and quantity back into it.
 * getData gives the host the live list, so changes made in place are visible to it. Unlike the
 * repair version, no dj field is read, and values are fetched with get, which throws on a missing
 * key.
 */
package com.drareno.eqguantang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.PJListActivity;
import com.drareno.eqguantang.adapter.AddRepairPJListAdapter;
import com.drareno.eqguantang.callback.Fragment4Callback;
import com.drareno.eqguantang.dialog.AddRepairPJDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment4_UpKeep extends Fragment implements View.OnClickListener, Fragment4Callback{

	//tb_UpkeepParts
	String[] str_parts = { 
			"NewSn","OldSn",     //新，坏  序列号
			"pjid",  // ID（隐含值）	
			"sl", //	数量	
			"HPBM",	//物料编码
			"HPMC",	//物料名称
			"GGXH",	//物料规格	Currkc库存数量
			"Currkc",
	};
	AddRepairPJListAdapter adapter;
	private RelativeLayout bt_add;
	private List<Map<String, Object>> ls;
	private ListView list;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty from the start, so the first adapter and getData have a list before data is
		// loaded.
		ls = new ArrayList<Map<String,Object>>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gteq_fragment4, container, false);
		bt_add = (RelativeLayout) view.findViewById(R.id.bt_add);
		list = (ListView) view.findViewById(R.id.list);
		bt_add.setOnClickListener(this);
		
		adapter = new AddRepairPJListAdapter(getActivity(), ls,true);
		
		adapter.setOnDelClickListener(new AddRepairPJListAdapter.OnDelClickListener() {
			@Override
			public void onClick(int position) {
				// Removes by the same index the adapter shows, then redraws the list.
				ls.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		adapter.setOnDetailsClickListener(new AddRepairPJListAdapter.OnDelClickListener() {
			@Override
			public void onClick(int position) {
				String oldsn = (String) ls.get(position).get("OldSn");
				String newsn = (String) ls.get(position).get("NewSn");
				String sl = (String) ls.get(position).get("sl");
				// The Currkc value is read under CurrKc, matching the key setData stores it under.
				AddRepairPJDialog dialog = new AddRepairPJDialog(getActivity(),"",
						(String) ls.get(position).get("HPMC"),
						(String) ls.get(position).get("HPBM"),
						(String) ls.get(position).get("GGXH"),
						(String) ls.get(position).get("CurrKc"),
						oldsn,newsn,sl);
				dialog.showdialog();
				dialog.setPosition(position,position);
				dialog.setOnSave(new AddRepairPJDialog.OnSave() {
					// Writes to the row at the index the dialog returns; that parameter shadows
					// the clicked position.
					public void onSave(String oldsn, String newsn, String sl, int row, int position) {
						ls.get(position).put("OldSn",oldsn);
						ls.get(position).put("NewSn",newsn);
						ls.get(position).put("sl",sl);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		list.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add:
			Intent intent = new Intent();
			intent.putExtra("from", 1);
			// ls is only ever assigned an ArrayList, so the cast to Serializable holds.
			intent.putExtra("list", (Serializable)ls );
			intent.setClass(getActivity(), PJListActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 together with result code 1 replaces the rows; any other result
		// leaves them as they are.
		if(requestCode == 1 && resultCode == 1) {
			// The list is refilled in place, so the adapter keeps the same object and the notify
			// redraws it.
			ls.clear();
			List<Map<String,Object>> listtemp = (List<Map<String, Object>>) data.getSerializableExtra("list");
			ls.addAll(listtemp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public List<Map<String, Object>> getData() {
		return ls;
	}

	@Override
	public void setData(String result) {
		try {
			JSONObject jsonOBject = new JSONObject(result);
			String tb_UpKeepParts = jsonOBject.getString("tb_UpkeepParts");
			
			// Values of three characters or fewer, and objects without ds, leave the current rows
			// unchanged.
			if(tb_UpKeepParts!=null && !tb_UpKeepParts.equals("") && tb_UpKeepParts.length() > 3 ) {
				JSONObject tb_job = new JSONObject(tb_UpKeepParts);
				if(tb_job.has("ds")) {
					String tb_User = tb_job.getString("ds");
					
					JSONArray arr=new JSONArray(tb_User);
					ls = new ArrayList<Map<String,Object>>();
					for(int i=0;i<arr.length();i++){
						// Each array element must be a JSON object for this cast.
						JSONObject jb_one =(JSONObject)arr.opt(i);
						HashMap<String, Object> map_one = new HashMap<String, Object>();
						// Because get throws for an absent key, a single row that lacks any listed
						// field ends the parse in the catch before the new adapter is set.
						for(int j=0;j<str_parts.length;j++) {
							// Values are stored as read; JSON null values are stored as "".
							String pp = jb_one.get(str_parts[j]) == JSONObject.NULL ? "" : jb_one.getString(str_parts[j]);
							if(str_parts[j].equals("pjid")) {
								map_one.put("id", pp);
							} else if(str_parts[j].equals("Currkc")) {
								// stored under the key the part picker's rows use
								map_one.put("CurrKc", pp);
							} else {
								map_one.put(str_parts[j], pp);
							}
						}
						ls.add(map_one);
					}
					// A new adapter wraps the new list and gets the same two listeners as the one
					// built in onCreateView.
					adapter = new AddRepairPJListAdapter(getActivity(), ls,true);
					adapter.setOnDelClickListener(new AddRepairPJListAdapter.OnDelClickListener() {
						@Override
						public void onClick(int position) {
							ls.remove(position);
							adapter.notifyDataSetChanged();
						}
					});
					adapter.setOnDetailsClickListener(new AddRepairPJListAdapter.OnDelClickListener() {
						@Override
						public void onClick(int position) {
							String oldsn = (String) ls.get(position).get("OldSn");
							String newsn = (String) ls.get(position).get("NewSn");
							String sl = (String) ls.get(position).get("sl");
							AddRepairPJDialog dialog = new AddRepairPJDialog(getActivity(),"",
									(String) ls.get(position).get("HPMC"),
									(String) ls.get(position).get("HPBM"),
									(String) ls.get(position).get("GGXH"),
									(String) ls.get(position).get("CurrKc"),
									oldsn,newsn,sl);
							dialog.showdialog();
							dialog.setPosition(position,position);
							dialog.setOnSave(new AddRepairPJDialog.OnSave() {
								public void onSave(String oldsn, String newsn, String sl, int row, int position) {
									ls.get(position).put("OldSn",oldsn);
									ls.get(position).put("NewSn",newsn);
									ls.get(position).put("sl",sl);
									adapter.notifyDataSetChanged();
								}
							});
						}
					});
					list.setAdapter(adapter);
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
