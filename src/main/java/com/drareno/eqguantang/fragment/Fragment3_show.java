/*
 * Shows a read-only list of worker time records taken from a server JSON string. The host passes
 * the response to setData, which reads the tb_ManWork array, copies five fields of each entry into
 * a map under local key names, and swaps in a new list and adapter. getData returns whichever list
 * is current.
 */
package com.drareno.eqguantang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.ChocedRepairManAdapter;
import com.drareno.eqguantang.callback.Fragment3Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment3_show extends Fragment implements Fragment3Callback {

	/**
	 * Paired by index with str_manwork: the value read under the key at index j is stored under
	 * the key at the same index, so manid becomes id and name becomes xm, while the other three
	 * keep their names.
	 */
	String[] str_manwork_web = {"manid","name","WorkHour","WorkBegin","WorkEnd"};
	String[] str_manwork = {"id","xm","WorkHour","WorkBegin","WorkEnd"};
	
	private List<Map<String, Object>> ls;
	private ListView list;
	private ChocedRepairManAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts empty so getData and the first adapter have a list before setData runs.
		ls = new ArrayList<Map<String,Object>>();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gteq_fragment3_show, container, false);
		list = (ListView) view.findViewById(R.id.list);
		
		adapter = new ChocedRepairManAdapter(getActivity(), ls,false);
		list.setAdapter(adapter);
		
		return view;
	}

	@Override
	public List<Map<String, Object>> getData() {
		return ls;
	}

	@Override
	public void setList(List<Map<String, Object>> ls_in) {
	}

	@Override
	public void setData(String result) {
		try {
			JSONObject jsonOBject = new JSONObject(result);
			String tb_User = jsonOBject.getString("tb_ManWork");
			// A value of three characters or fewer, such as an empty array "[]", skips parsing and
			// leaves the current rows in place.
			if(tb_User!=null && !tb_User.equals("") && tb_User.length() > 3 ) {
				JSONArray arr=new JSONArray(tb_User);
				ls = new ArrayList<Map<String,Object>>();
				for(int i=0;i<arr.length();i++){
					// Each array element must be a JSON object for this cast to hold.
					JSONObject jb_one =(JSONObject)arr.opt(i);
					HashMap<String, Object> map_one = new HashMap<String, Object>();
					for(int j=0;j<str_manwork_web.length;j++) {
						String pp = jb_one.optString(str_manwork_web[j]);
						// optString gives "" for an absent key and "null" for a JSON null, so both
						// end up stored as an empty string.
						if(pp==null || pp.equals("") || pp.equals("null")) {
							map_one.put(str_manwork[j], "");
						} else {
							// replaceAll turns every T in the two time fields into a space, not
							// only the first one.
							if(str_manwork_web[j].equals("WorkBegin") || str_manwork_web[j].equals("WorkEnd")) {
								pp = pp.replaceAll("T", " ");
							}
							map_one.put(str_manwork[j], pp);
						}
					}
					ls.add(map_one);
				}
				adapter = new ChocedRepairManAdapter(getActivity(), ls,false);
				list.setAdapter(adapter);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
