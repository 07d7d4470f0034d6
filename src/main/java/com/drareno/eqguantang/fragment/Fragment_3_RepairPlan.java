/*
 * Keeps an editable in-memory list of repair workers and their work times for a repair plan, shown
 * through ChocedRepairManAdapter. The add button sends the whole current list to
 * ChoseRepairManWorkTimeListActivity and replaces it with what comes back. Tapping a row opens
 * EditRepairManWorkTimeActivity, and the edited times are written back into that same row.
 * Deletions and whole-list replacements are reported to the host activity through
 * FragmentUpKeepCallback.setWorkerName; time edits are not. The list object is never reassigned,
 * so the adapter, getData and setList all work on one shared instance, and each change is followed
 * by notifyDataSetChanged.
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
import java.util.List;
import java.util.Map;

public class Fragment_3_RepairPlan extends Fragment implements View.OnClickListener,
        Fragment3Callback {

    //前面的是平台，后面的是读取本地数据
    String[] str_manwork_web = {"manid", "name", "WorkHour", "WorkBegin", "WorkEnd"};
    /**
     * Lines up position by position with str_manwork_web: the first two keys differ (manid against
     * id, name against xm) and the three work-time keys are the same in both.
     */
    String[] str_manwork = {"id", "xm", "WorkHour", "WorkBegin", "WorkEnd"};

    /**
     * Created once in onCreate and handed by reference to the adapter, so every change must mutate
     * this object in place and not replace it.
     */
    private List<Map<String, Object>> ls;
    private RelativeLayout bt_add;
    private ListView list;
    private ChocedRepairManAdapter adapter;
    /**
     * Set in onAttach, which runs before onCreateView, so the list listeners that call it find it
     * assigned.
     */
    private FragmentUpKeepCallback callback = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView so the entries outlive a view being destroyed and
        // rebuilt, and so the list exists before the adapter that wraps it.
        ls = new ArrayList<Map<String, Object>>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gteq_fragment3, container, false);
        bt_add = (RelativeLayout) v.findViewById(R.id.bt_add);
        list = (ListView) v.findViewById(R.id.list);

        bt_add.setOnClickListener(this);
        adapter = new ChocedRepairManAdapter(getActivity(), ls, true);
        adapter.setOnDelClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {
            @Override
            public void onClick(int position) {
                // Removes by adapter position, redraws, then passes the shortened list to the host
                // so its worker names stay in step.
                ls.remove(position);
                adapter.notifyDataSetChanged();
                callback.setWorkerName(ls);
            }
        });

        adapter.setOnDetailsClickListener(new ChocedRepairManAdapter.OnRepairManDelClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                // Each value is cast to String, so a row holding a non-String under these keys
                // throws ClassCastException here.
                intent.putExtra("xm", (String) ls.get(position).get("xm"));
                intent.putExtra("WorkBegin", (String) ls.get(position).get("WorkBegin"));
                intent.putExtra("WorkEnd", (String) ls.get(position).get("WorkEnd"));
                intent.putExtra("WorkHour", (String) ls.get(position).get("WorkHour"));
                // The row index travels with the request so the result in onActivityResult can be
                // written back to the same row.
                intent.putExtra("position", position);
                intent.setClass(getActivity(), EditRepairManWorkTimeActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        list.setAdapter(adapter);


        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = (FragmentUpKeepCallback) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                Intent intent = new Intent();
                // The cast is valid because ls is an ArrayList; the maps inside must also be
                // serializable when the intent is sent.
                intent.putExtra("list", (Serializable) ls);
                intent.setClass(getActivity(), ChoseRepairManWorkTimeListActivity.class);
                startActivityForResult(intent, 1);

                break;


            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case 1:
                // Only result code 1 is acted on; a back press returns RESULT_CANCELED (0), which
                // leaves the list unchanged.
                if (resultCode == 1) {
                    // Clearing and refilling keeps the adapter's reference valid, where assigning
                    // a new list would leave it showing stale data.
                    ls.clear();
                    List<Map<String, Object>> li = (List<Map<String, Object>>) data
                            .getSerializableExtra("list");
                    // The returning activity must supply the list extra, since addAll on null
                    // throws NullPointerException.
                    ls.addAll(li);
                    adapter.notifyDataSetChanged();

                    callback.setWorkerName(ls);
                }
                break;
            case 2:
                if (resultCode == 1) {
                    String WorkBegin = data.getStringExtra("WorkBegin");
                    String WorkEnd = data.getStringExtra("WorkEnd");
                    String WorkHour = data.getStringExtra("WorkHour");
                    // Defaults to 0 if the extra is missing; the size check skips stale indexes,
                    // e.g. position 3 with only 3 rows is ignored rather than throwing.
                    int position = data.getIntExtra("position", 0);
                    if (ls != null && ls.size() > position) {
                        // put changes the shared map in place, so the adapter sees the new times
                        // after the notify below.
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
    public void setData(String data) {

    }

    @Override
    public List<Map<String, Object>> getData() {
        return ls;
    }

	@Override
	public void setList(List<Map<String, Object>> ls_new) {
		// Uses the same clear-and-refill step as the chooser result; the adapter exists only after
		// onCreateView, so this needs the view to have been created.
		ls.clear();
		ls.addAll(ls_new);
		adapter.notifyDataSetChanged();
	}


}
