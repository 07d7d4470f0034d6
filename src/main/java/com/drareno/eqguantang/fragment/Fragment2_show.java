/*
 * Shows one repair record read-only and keeps its description for callers. setData must run after
 * onCreateView, because it writes into the views that initControl looks up. It parses the text
 * under tb_Repair as a second JSON object, fills each field through getValueJsonOject and keeps
 * the description in desc. onStart reads two custom label names from tb_Conf and shows or hides
 * the two extra result rows. getData and the description row's click handler both pass on desc,
 * and getWorker reads back the worker text that setData wrote.
 */
package com.drareno.eqguantang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.Eq_Bz;
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2_show extends Fragment implements View.OnClickListener,Fragment2Callback{
	private LinearLayout layout_desc;
	private CheckBox ck_stop;
	private TextView text_worker,text_group,text_time_end,text_time_begin,
			text_gzlb,text_repairlev,text_cause,text_desc,text_stusta,text_times,
			edit_time_stop,edit_cost,text_name_res1,text_name_res2,text_res1,text_res2;
	private LinearLayout layout_res1,layout_res2;
	/**
	 * Starts empty and only setData overwrites it, so getData and the description click pass the
	 * empty string until a record has been loaded.
	 */
	private String desc="";
	/**
	 * Created once in onCreate, and getData returns this same instance on each call, so a caller
	 * holding it sees later wtyy values.
	 */
	private Map<String, Object> map;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		map=new HashMap<String, Object>();
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.gteq_fragment2_show, container, false);
		initControl(v);
		return v;
	}
	/**
	 * Looks up each view of the inflated layout into fields, which onStart and setData need in
	 * place. Only the description row gets this fragment as click listener, so onClick only ever
	 * sees that id.
	 */
	private void initControl(View v) {
		text_group=(TextView)v.findViewById(R.id.text_eqbug_group);
		text_worker=(TextView)v.findViewById(R.id.text_eqbug_worker);
		text_stusta=(TextView)v.findViewById(R.id.text_eqbug_repairstusta);
		text_repairlev=(TextView)v.findViewById(R.id.text_eqbug_repairlev);
		text_gzlb=(TextView)v.findViewById(R.id.text_eqbug_gzlb);
		text_desc=(TextView)v.findViewById(R.id.text_eqbug_desc);
		text_time_begin=(TextView)v.findViewById(R.id.text_eqbug_time_begin);
		text_time_end=(TextView)v.findViewById(R.id.text_eqbug_time_end);
		text_times=(TextView)v.findViewById(R.id.text_eqbug_times);
		text_cause=(TextView)v.findViewById(R.id.text_eqbug_cause);
		edit_time_stop=(TextView)v.findViewById(R.id.edit_time_stop);
		edit_cost=(TextView)v.findViewById(R.id.edit_cost);
		text_name_res1=(TextView)v.findViewById(R.id.res1_name);
		text_name_res2=(TextView)v.findViewById(R.id.res2_name);
		
		text_res1=(TextView)v.findViewById(R.id.text_res1);
		text_res2=(TextView)v.findViewById(R.id.text_res2);
		
		layout_res1=(LinearLayout)v.findViewById(R.id.layout_res1);
		layout_res2=(LinearLayout)v.findViewById(R.id.layout_res2);
		
		layout_desc=(LinearLayout)v.findViewById(R.id.layout_eqbug_desc);
		ck_stop=(CheckBox)v.findViewById(R.id.check_isstop);
		
		
		layout_desc.setOnClickListener(this);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		
	}

	private DataBaseMethod dm;
	/**
	 * Column names passed to select_tb for tb_Conf; of the rows returned, only ItemV is read.
	 */
	private String[] str1 = { "id", "GID", "ItemID", "ItemV", "ord" };
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		// A new DataBaseMethod is made on every start. The views are already assigned here because
		// onCreateView runs before onStart.
		dm = new DataBaseMethod(getActivity());
		// 自定义维修单文本型1的名称
		List<Map<String, Object>> ls_notfind = dm.select_tb(str1,
				" where GID='自定义' and ItemID='维修单文本型1'", "tb_Conf");
		// Only the first matching row counts. The row is hidden when nothing is found, or when
		// ItemV is null, blank after trimming, or the literal text null; otherwise its trimmed
		// value becomes the row label.
		if (ls_notfind != null && !ls_notfind.isEmpty()) {
			Object ob = ls_notfind.get(0).get("ItemV");
			if (ob == null || ob.toString().trim().equals("")
					|| ob.toString().trim().equals("null")) {
				layout_res1.setVisibility(View.GONE);
			} else {
				layout_res1.setVisibility(View.VISIBLE);
				text_name_res1.setText(ob.toString().trim());
			}
		} else {
			layout_res1.setVisibility(View.GONE);
		}
		// 自定义维修单文本型2的名称
		List<Map<String, Object>> ls_notfind2 = dm.select_tb(str1,
				" where GID='自定义' and ItemID='维修单文本型2'", "tb_Conf");
		// Same rule as for the first custom row, applied to the second label and row.
		if (ls_notfind2 != null && !ls_notfind2.isEmpty()) {
			Object ob = ls_notfind2.get(0).get("ItemV");
			if (ob == null || ob.toString().trim().equals("")
					|| ob.toString().trim().equals("null")) {
				layout_res2.setVisibility(View.GONE);
			} else {
				layout_res2.setVisibility(View.VISIBLE);
				text_name_res2.setText(ob.toString().trim());
			}
		} else {
			layout_res2.setVisibility(View.GONE);
		}
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
	
		super.onAttach(activity);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		Intent intent=new Intent();
			
			switch (v.getId()) {
			case R.id.layout_eqbug_desc:
				intent.putExtra("title", "工作描述");
				// desc holds the description last loaded by setData, or the empty string before
				// any record is loaded.
				intent.putExtra("bz", desc);
				// Opens Eq_Bz with a title and the current description under bz; startActivity is
				// used, so no result comes back here.
				intent.setClass(getActivity(), Eq_Bz.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		
	}
	/* (non-Javadoc)
	 * @see com.drareno.eqguantang.callback.Fragment2Callback#getData()
	 */
	@Override
	public Map<String, Object> getData() {
		// Only the wtyy key is written, each call overwriting it with the current desc; any other
		// keys a caller put into the map stay as they are.
		map.put("wtyy", desc);
		return map;
	}
	/* (non-Javadoc)
	 * @see com.drareno.eqguantang.callback.Fragment2Callback#setData(java.lang.String)
	 */
	@Override
	public void setData(String json) {
		try {
			JSONObject jsonObj=new JSONObject(json);
			// getString also returns a nested object as its JSON text, which is parsed again
			// below. A missing key throws and is caught at the end before any view is touched, so
			// the screen keeps its previous values.
			String adviceJson=jsonObj.getString("tb_Repair");
			if(adviceJson!=null&&!adviceJson.equals("")){
				JSONObject jsonData=new JSONObject(adviceJson);
				text_group.setText(getValueJsonOject(jsonData,"RepairGroup"));
				text_worker.setText(getValueJsonOject(jsonData,"RepairMans"));
				text_stusta.setText(getValueJsonOject(jsonData,"wxzt"));
				text_repairlev.setText(getValueJsonOject(jsonData,"wxjb"));
				// The description is kept in desc as well as shown, so getData and the click
				// handler use the loaded value.
				desc=getValueJsonOject(jsonData,"wtyy");
				text_desc.setText(desc);//描述
				text_gzlb.setText(getValueJsonOject(jsonData,"gzlb"));
				text_cause.setText(getValueJsonOject(jsonData,"FaultCause"));
				// Every T is replaced by a space, so a value written as dateTtime shows as date
				// time; any other T in the text is replaced too.
				String bTime=getValueJsonOject(jsonData,"wxbeginTime").replaceAll("T", " ");
				text_time_begin.setText(bTime);
				String sTime=getValueJsonOject(jsonData,"wxtimeEnd").replaceAll("T", " ");
				text_time_end.setText(sTime);
			
				// The hours, the cost and the stop time go through DecimalsHelper.Transfloat
				// before display; the other fields are shown as read.
				text_times.setText(DecimalsHelper.Transfloat(getValueJsonOject(jsonData,"useTime")));
			
				String isstop=getValueJsonOject(jsonData,"isStop");
				// Only the exact text true checks the box; a JSON boolean true also reads as true
				// through getValueJsonOject. A missing key, empty text, false or any other text
				// unchecks it.
				if(isstop!=null&&!isstop.equals("")&&isstop.equals("true")){
					ck_stop.setChecked(true);
				}else{
					ck_stop.setChecked(false);
				}
				
				edit_cost.setText(DecimalsHelper.Transfloat(getValueJsonOject(jsonData,"wxfy")));
				
				edit_time_stop.setText(DecimalsHelper.Transfloat(getValueJsonOject(jsonData,"stopTime")));	
				text_res1.setText(getValueJsonOject(jsonData,"RepairRes1"));
				text_res2.setText(getValueJsonOject(jsonData,"RepairRes2"));
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Reads any value as text through String.valueOf, so numbers and booleans come back in their
	 * JSON spelling. A JSON null and the literal text null both come back as the empty string. A
	 * missing key throws inside get, is printed, and also yields the empty string.
	 */
	private String getValueJsonOject(JSONObject json,String key){
		String str="";
		try {
			str=String.valueOf(json.get(key));
			if(str==null||str.equals("null")){
				str="";
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/* (non-Javadoc)
	 * @see com.drareno.eqguantang.callback.Fragment2Callback#getWorker()
	 */
	@Override
	public String getWorker() {
		
		// Returns whatever setData last put in the worker field, trimmed.
		return text_worker.getText().toString().trim();
	}
	@Override
	public void setWorker(List<Map<String, Object>> ls) {
		
		
	}

}
