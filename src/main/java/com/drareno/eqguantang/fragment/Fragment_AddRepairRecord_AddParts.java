/*
 * Holds the spare parts added to a repair record in a list shown by AddRepairPJListAdapter. The
 * add button passes the current list to PJListActivity and, on result code 1, swaps in the list
 * that comes back. A row tap opens an AddRepairPJDialog with that part's details, whose save
 * callback updates the old serial, new serial and quantity in place. The host is not notified of
 * changes and reads the list through getData.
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

public class Fragment_AddRepairRecord_AddParts extends Fragment implements
        View.OnClickListener, Fragment4Callback {

    String[] str_parts = new String[]{"NewSn", "OldSn", "pjid", "sl", "HPBM",
            "HPMC", "GGXH", "Currkc"};
    /**
     * Shared by reference with the adapter and returned by getData, so it is only cleared,
     * refilled or edited, never reassigned.
     */
    private List<Map<String, Object>> ls;
    private RelativeLayout bt_add;
    private ListView list;
    AddRepairPJListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate so it is ready before onCreateView builds the adapter and it persists
        // across view rebuilds.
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
                // The position comes from the adapter and matches the list index because the
                // adapter wraps this same list.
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

                // Fills the dialog from the tapped row; OldSn, NewSn and sl are the fields the
                // save callback writes back.
                AddRepairPJDialog dialog = new AddRepairPJDialog(getActivity(), "",
                        (String) ls.get(position).get("HPMC"),
                        (String) ls.get(position).get("HPBM"),
                        (String) ls.get(position).get("GGXH"),
                        (String) ls.get(position).get("CurrKc"),
                        OldSn,
                        NewSn, sl
                );
                dialog.showdialog();
                // Passes the tapped position twice; the save callback returns it as rawn for the
                // write-back.
                dialog.setPosition(position, position);
                dialog.setOnSave(new AddRepairPJDialog.OnSave() {
                    @Override
                    public void onSave(String OldSn, String NewSn, String sl, int curn, int rawn) {

                        // Edits the row's map in place; the notify below redraws the list.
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
                // The picker gets from=1 and the current list; ls is an ArrayList, so the
                // Serializable cast holds.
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
                // Other result codes, including RESULT_CANCELED, keep the current parts.
                if (resultCode == 1) {
                    // Clearing and refilling keeps the adapter bound to the same list object.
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
        // Returns the live list itself, so later edits are visible to any caller holding it.
        return ls;
    }


}
