/*
 * Shows name/value pairs supplied by the host activity in a two-column list. onAttach keeps the
 * activity as a FragmentUpKeepCallback. Each onStart asks it for the current rows and builds a
 * fresh adapter, so new data appears whenever the fragment starts again.
 */
package com.drareno.eqguantang.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;

import java.util.List;
import java.util.Map;

public class Fragment_1_RepairPlan extends Fragment {

	private List<Map<String , Object>> ls;
	private ListView list;
	private FragmentUpKeepCallback callback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gteq_fragment1_repairplan, container, false);
		list = (ListView) view.findViewById(R.id.list);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs after onAttach and onCreateView, so callback and list are both set by this point.
		setAdapter(callback.getData());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentUpKeepCallback, or this cast throws.
		callback = (FragmentUpKeepCallback) activity;
	}
	
	private void setAdapter(List<Map<String, Object>> ls) {
		// The name and value entries of each map fill text_name and text_value; any other keys are
		// ignored.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), ls, R.layout.gteq_item_eqinfo,
				new String[]{"name","value"},
				new int[]{R.id.text_name,R.id.text_value});
		list.setAdapter(adapter);
	}
	
	
}
