/*
 * Keeps a spare-parts list for a repair plan and shows it through AddRepairPJListAdapter. The add
 * button sends the current list to PJListActivity and replaces it with the list that comes back.
 * Tapping a row opens an AddRepairPJDialog filled from that row, and saving writes the old serial,
 * new serial and quantity back into the row. Nothing is pushed to the host; it reads the live list
 * through getData.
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
import java.util.List;
import java.util.Map;

public class Fragment_4_RepairPlan extends Fragment implements View.OnClickListener,
        Fragment4Callback {

    String[] str_parts = new String[]{"NewSn", "OldSn", "pjid", "sl", "HPBM",
            "HPMC", "GGXH", "Currkc"};
    /**
     * The one list shared with the adapter; changes must mutate it in place and then call
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> ls;
    private RelativeLayout bt_add;
    private ListView list;
    AddRepairPJListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onCreateView wraps it in the adapter and
        // survives the view being rebuilt.
        ls = new ArrayList<Map<String, Object>>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gteq_fragment4, container, false);
        bt_add = (RelativeLayout) v.findViewById(R.id.bt_add);
        list = (ListView) v.findViewById(R.id.list);

        bt_add.setOnClickListener(this);
        adapter = new AddRepairPJListAdapter(getActivity(), ls, true);
        adapter.setOnDelClickListener(new AddRepairPJListAdapter.OnDelClickListener() {
            @Override
            public void onClick(int position) {
                // Removes the row at the adapter position and redraws; no callback is told of the
                // change.
                ls.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setOnDetailsClickListener(new AddRepairPJListAdapter.OnDelClickListener() {
            @Override
            public void onClick(int position) {

                String OldSn = (String) ls.get(position).get("OldSn");
                String NewSn = (String) ls.get(position).get("NewSn");
                String sl = (String) ls.get(position).get("sl");

                // The first argument is an empty string; the rest are the row's name, code, spec
                // and stock, then the editable OldSn, NewSn and sl.
                AddRepairPJDialog dialog = new AddRepairPJDialog(getActivity(), "",
                        (String) ls.get(position).get("HPMC"),
                        (String) ls.get(position).get("HPBM"),
                        (String) ls.get(position).get("GGXH"),
                        (String) ls.get(position).get("CurrKc"),
                        OldSn,
                        NewSn, sl
                );
                dialog.showdialog();
                // Both indexes are the same tapped position, and onSave hands one back as rawn to
                // pick the row to update.
                dialog.setPosition(position, position);
                dialog.setOnSave(new AddRepairPJDialog.OnSave() {
                    @Override
                    public void onSave(String OldSn, String NewSn, String sl, int curn, int rawn) {

                        // Writes into the map held by the list, so the adapter sees the change
                        // after the notify below.
                        ls.get(rawn).put("OldSn", OldSn);
                        ls.get(rawn).put("NewSn", NewSn);
                        ls.get(rawn).put("sl", sl);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });

        list.setAdapter(adapter);


        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add:
                Intent intent = new Intent();
                // Sends from=1 with the current list; the cast is valid because ls is an
                // ArrayList.
                intent.putExtra("from", 1);
                intent.putExtra("list", (Serializable) ls);
                intent.setClass(getActivity(), PJListActivity.class);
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
                // Only result code 1 replaces the list; a cancel (0) keeps it as it was.
                if (resultCode == 1) {
                    // Clears and refills rather than reassigning so the adapter keeps pointing at
                    // the live list.
                    ls.clear();
                    List<Map<String, Object>> li = (List<Map<String, Object>>) data
                            .getSerializableExtra("list");
                    ls.addAll(li);
                    adapter.notifyDataSetChanged();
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
        // Returns the live list, not a copy, so callers see later edits and their changes reach
        // the adapter.
        return ls;
    }


}
