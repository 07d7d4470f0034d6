/*
 * Holds the editable list of parts for a repair form, with one map per part. Rows come either from
 * setData, which parses a tb_RepairParts response, or from the part picker opened by the add
 * button, whose returned list replaces the rows in onActivityResult. Each row can be deleted, or
 * opened in a dialog whose save writes the old and new serial numbers and the quantity back into
 * that row. getData hands the host the live list, so deletes and edits made here show up without
 * another call.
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
import android.widget.Toast;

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

public class Fragment4 extends Fragment implements View.OnClickListener, Fragment4Callback{

	//tb_RepairParts
	String[] str_parts = { 
			"NewSn","OldSn",     //新，坏  序列号
			"pjid",  // ID（隐含值）	
			"sl", //	数量	
			"HPBM",	//物料编码
			"HPMC",	//物料名称
			"GGXH",	//物料规格	Currkc库存数量	dj	出库出价
			"Currkc",
			"dj"
	};
	AddRepairPJListAdapter adapter;
	private RelativeLayout bt_add;
	private List<Map<String, Object>> ls;
	private ListView list;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so the adapter built in onCreateView and getData have a list before any
		// data is loaded.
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
				// position indexes ls, the same list the adapter draws, so removing the row and
				// then notifying keeps the rows and views in step.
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
				// The Currkc value is read as CurrKc, the key setData stores it under.
				AddRepairPJDialog dialog = new AddRepairPJDialog(getActivity(),"",
						(String) ls.get(position).get("HPMC"),
						(String) ls.get(position).get("HPBM"),
						(String) ls.get(position).get("GGXH"),
						(String) ls.get(position).get("CurrKc"),
						oldsn,newsn,sl);
				dialog.showdialog();
				// Both arguments are the clicked row index.
				dialog.setPosition(position,position);
				dialog.setOnSave(new AddRepairPJDialog.OnSave() {
					// This position parameter shadows the clicked one, so the row that changes is
					// the index the dialog passes back.
					public void onSave(String oldsn, String newsn, String sl, int row, int position) {
						ls.get(position).put("OldSn",oldsn);
						ls.get(position).put("NewSn",newsn);
						ls.get(position).put("sl",sl);
						adapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), "添加成功",Toast.LENGTH_LONG).show();
						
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
			// The cast holds because ls is only ever assigned an ArrayList; the picker receives
			// the current rows.
			intent.putExtra("list", (Serializable)ls );
			intent.setClass(getActivity(), PJListActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the picker launch in onClick; any other result code, a cancel
		// included, leaves the rows as they are.
		if(requestCode == 1 && resultCode == 1) {
			// The list is cleared and refilled in place, so the adapter stays bound to the same
			// object and the notify below shows the new rows.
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
			String tb_RepairParts = jsonOBject.getString("tb_RepairParts");
			
			// Values of three characters or fewer, and objects without ds, skip parsing, so the
			// existing rows stay.
			if(tb_RepairParts!=null && !tb_RepairParts.equals("") && tb_RepairParts.length() > 3 ) {
				JSONObject tb_job = new JSONObject(tb_RepairParts);
				if(tb_job.has("ds")) {
					String tb_User = tb_job.getString("ds");
					
					JSONArray arr=new JSONArray(tb_User);
					ls = new ArrayList<Map<String,Object>>();
					for(int i=0;i<arr.length();i++){
						JSONObject jb_one =(JSONObject)arr.opt(i);
						HashMap<String, Object> map_one = new HashMap<String, Object>();
						for(int j=0;j<str_parts.length;j++) {
							String pp = jb_one.optString(str_parts[j]);
							// optString yields "" for a missing key and "null" for a JSON null;
							// both are stored as "".
							if(pp.equals("null")) {
								pp="";
							}
							if(str_parts[j].equals("pjid")) {
								map_one.put("id", pp);
							} else if(str_parts[j].equals("dj")) {
								// The dj value is stored under CKCKJ.
								map_one.put("CKCKJ", pp);
							} else if(str_parts[j].equals("Currkc")) {
								// stored under the key the part picker's rows use
								map_one.put("CurrKc", pp);
							} else {
								map_one.put(str_parts[j], pp);
							}
						}
						ls.add(map_one);
					}
					// A fresh adapter wraps the new list and gets both listeners again. Saving
					// from its dialog shows no toast, unlike the adapter from onCreateView.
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
