/*
 * Shows one upkeep record as name/value rows, pulling the rows from the host activity through
 * FragmentUpKeepCallback when it starts and replacing them whenever the activity pushes new rows
 * through setData.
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
import com.drareno.eqguantang.callback.Fragment1UpKeepCallback;
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;

import java.util.List;
import java.util.Map;

public class Fragment1_UpKeep extends Fragment implements Fragment1UpKeepCallback {
    private ListView list;
    private List<Map<String, Object>> mapList;
    private FragmentUpKeepCallback callback;
    private String[] labels = {"设备名称", "设备编号", "规格型号", "设备分类", "所在部门", "保养级别",
            "维保班组", "上次保养", "计划保养时间", "保养人员", "计划描述"};
    private String[] keys = {"EqName", "Eqbh", "ggxh", "sblb", "sydwName", "wxjb",
            "RepairGroup", "prevT", "nextT", "wxry", "jhdesc"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gteq_fragment1_upkeep, container,
                false);
        list = (ListView) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onAttach and onCreateView, so both callback and list are set when
        // data is first pulled.
        setAdapter(callback.getData());

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentUpKeepCallback, or this cast throws
        // ClassCastException.
        callback = (FragmentUpKeepCallback) activity;
    }

    /**
     * Each map must hold "name" and "value" entries, bound to text_name and text_value; every call
     * replaces the old adapter with a fresh one.
     */
    private void setAdapter(List<Map<String, Object>> list) {
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), list,
                R.layout.gteq_item_eqinfo,
                new String[]{"name", "value"},
                new int[]{R.id.text_name, R.id.text_value});
        this.list.setAdapter(adapter);
    }

    /**
     * Needs the view to exist, since setAdapter writes to the list set in onCreateView.
     */
    @Override
    public void setData(List<Map<String, Object>> list) {
        setAdapter(list);
    }

}
