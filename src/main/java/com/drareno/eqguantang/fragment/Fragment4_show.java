/*
 * A read-only counterpart of the repair parts list. setData parses the ds array inside the
 * tb_RepairParts object into maps, then replaces both the list and the adapter, and getData
 * returns the current rows. The adapter is built with false, and no delete or details listener is
 * ever set on it.
 */
package com.drareno.eqguantang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.AddRepairPJListAdapter;
import com.drareno.eqguantang.callback.Fragment4Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment4_show extends Fragment implements Fragment4Callback{

	//tb_RepairParts
	String[] str_parts = { 
			"NewSn","OldSn",     //新，坏  序列号
			"pjid",  // ID（隐含值）	
			"sl", //	数量	
			"HPBM",	//物料编码
			"HPMC",	//物料名称
			"GGXH",	//物料规格	Currkc库存数量
			"Currkc",
	};
	
	private List<Map<String, Object>> ls;
	private ListView list;
	AddRepairPJListAdapter adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so getData and the first adapter have a list before setData runs.
		ls = new ArrayList<Map<String,Object>>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gteq_fragment4_show, container, false);
		list = (ListView) view.findViewById(R.id.list);
		
		adapter = new AddRepairPJListAdapter(getActivity(), ls,false);
		
		list.setAdapter(adapter);
		return view;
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
			
			// Values of three characters or fewer skip parsing and keep the current rows.
			if(tb_RepairParts!=null && !tb_RepairParts.equals("") && tb_RepairParts.length() > 3 ) {
				JSONObject tb_job = new JSONObject(tb_RepairParts);
				// There is no has("ds") check here, so an object without ds throws and ends in the
				// catch.
				String tb_User = tb_job.getString("ds");
				
				JSONArray arr=new JSONArray(tb_User);
				ls = new ArrayList<Map<String,Object>>();
				for(int i=0;i<arr.length();i++){
					JSONObject jb_one =(JSONObject)arr.opt(i);
					HashMap<String, Object> map_one = new HashMap<String, Object>();
					for(int j=0;j<str_parts.length;j++) {
						// optString returns "" for missing keys and "null" for JSON nulls; the
						// latter is turned into "".
						String pp = jb_one.optString(str_parts[j]);
						if(pp.equals("null")) {
							pp="";
						}
						if(str_parts[j].equals("pjid")) {
							map_one.put("id", pp);
						} else {
							// Currkc keeps its own spelling here, unlike the editable part lists,
							// which store it as CurrKc.
							map_one.put(str_parts[j], pp);
						}
					}
					ls.add(map_one);
				}
				adapter = new AddRepairPJListAdapter(getActivity(), ls,false);
				list.setAdapter(adapter);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
