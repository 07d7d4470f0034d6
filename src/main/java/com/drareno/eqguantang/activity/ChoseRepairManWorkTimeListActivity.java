/*
 * Lets the user pick repair people from a list fetched from the server and hands them back to the
 * caller, merged with the people the caller had already chosen. Loading always runs the same way:
 * show a progress dialog, run loadRun on a worker thread, then let mHandler bind the rows on the
 * UI thread. The first load happens at start-up, and the two search paths reload after setting the
 * SQL name filter. Row taps record a check flag in each row map. Save appends the checked rows
 * whose names are not already in ls_added and returns that list.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.dialog.DelPeoplePopuWindow;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoseRepairManWorkTimeListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button bt_save;
    private TextView title;
    private ListView list;
    private Button bt_del;
    private Button bt_search;
    private EditText ed_search;
    private ImageButton back;
    private RelativeLayout layout_search;
    /**
     * Rows currently shown, each a map with "xm", "id" and a Boolean "check". Each load replaces
     * the whole list, so check marks from an earlier load are dropped.
     */
    private List<Map<String, Object>> ls;
    /**
     * People already chosen, received from the caller's "list" extra. Save adds to it, the delete
     * popup may replace it, and it goes back to the caller as the result.
     */
    private List<Map<String, Object>> ls_added;
    private SimpleAdapter listItemAdapter;
    private ProgressDialog dialog;
    private boolean isDel = false;
    /**
     * Condition appended to the server query in loadRun. The empty string means no name filter. It
     * is written on the UI thread before each worker thread starts.
     */
    private String SQL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_chose_repairman_worktime);
        initControl();
        init();
    }

    private void initControl() {
        back = (ImageButton) findViewById(R.id.back);
        bt_del = (Button) findViewById(R.id.bt_del);
        bt_search = (Button) findViewById(R.id.bt_search);
        bt_save = (Button) findViewById(R.id.bt_save);
        ed_search = (EditText) findViewById(R.id.ed_search);
        list = (ListView) findViewById(R.id.list);
        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        bt_search.setOnClickListener(this);
        layout_search.setOnClickListener(this);
        list.setOnItemClickListener(this);
    }

    private void init() {
        Intent intent = getIntent();
        ls_added = (List<Map<String, Object>>)intent.getSerializableExtra("list");
        title.setText(intent.getStringExtra("title")==null ? "维修人员":intent.getStringExtra("title"));
        // The delete button appears only when the caller passes "isdel" as true. INVISIBLE rather
        // than GONE keeps its space in the layout.
        isDel = intent.getBooleanExtra("isdel", false);
        if (isDel) {
            bt_del.setVisibility(View.VISIBLE);
        } else {
            bt_del.setVisibility(View.INVISIBLE);
        }
        ls = new ArrayList<Map<String, Object>>();
        // Loads only when the login flag is 1 and the network is up. Otherwise a toast is shown
        // and the list stays unbound.
        if (MyAppShared.getLoginFlag(this) == 1) {
            if (!WebserviceHelper.isOpenNetwork(this)) {
                Toast.makeText(this, "网络连接不可用,请检查设置", Toast.LENGTH_SHORT).show();
            } else {
                dialog = ProgressDialog.show(this, null, "正在加载");
                new Thread(loadRun).start();
            }
        } else {
            Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds "xm" to the name text and the Boolean "check" to the row's CheckBox. SimpleAdapter
     * sets a checkable view's state from a Boolean value.
     */
    private void setAdapter(List<Map<String, Object>> list) {
        listItemAdapter = new SimpleAdapter(this, list,
                R.layout.gteq_item_peoplelist, new String[]{"xm", "check"},
                new int[]{R.id.tv_name, R.id.ck});
        this.list.setAdapter(listItemAdapter);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_save:
                // Merges the checked rows into ls_added, skipping names already present. For
                // example, if ls_added holds "A" and rows "A" and "B" are checked, only "B" is
                // appended.
                for (Map<String, Object> m : ls) {
                    if ((Boolean) m.get("check")) {
                        if (!isExistAddedLs((String) m.get("xm"), ls_added)) {
                            ls_added.add(m);
                        }
                    }
                }
                intent.putExtra("list", (Serializable) ls_added);
                setResult(1, intent);
                finish();

                break;
            case R.id.bt_del:
                // The delete popup opens only when there is at least one chosen person to remove.
                if (ls_added != null && ls_added.size() > 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;
                    // The popup is given the screen width and height in pixels for its size.
                    DelPeoplePopuWindow del = new DelPeoplePopuWindow(v, this, screenWidth, screenHeight, ls_added);
                    del.setOnDisListener(new DelPeoplePopuWindow.OnDisListener() {
                        @Override
                        public void getData(List<Map<String, Object>> ls) {
                            // Replaces ls_added with the list the popup reports, so a later save
                            // returns the pruned list.
                            ls_added = ls;
                        }
                    });
                    del.ShowWin();
                }
                break;
            case R.id.bt_search:
                if (MyAppShared.getLoginFlag(this) == 1) {
                    if (!WebserviceHelper.isOpenNetwork(this)) {
                        Toast.makeText(this, "网络连接不可用,请检查设置", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog = ProgressDialog.show(this, null, "正在加载");
                        // Single quotes in the typed name are doubled so they stay inside the SQL
                        // literal. For example, input a'b gives " and xm like '%a''b%'".
                        SQL = " and xm like '%" + ed_search.getText().toString().replace("'", "''") + "%'";
                        new Thread(loadRun)
                                .start();
                    }
                } else {
                    Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_search:
                // Opens SearchEditActivity with request code 1. The text typed there comes back in
                // onActivityResult under "search".
                intent.putExtra("hint", "输入维修人姓名");
                intent.putExtra("name", "搜索维修人员:");
                intent.putExtra("sharedName", "search_repairman");
                intent.setClass(this, SearchEditActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the search screen's request code 1 with result code 1, then reloads the
        // same way as the inline search.
        if (requestCode == 1 && resultCode == 1) {
            String str = data.getStringExtra("search");
            if (MyAppShared.getLoginFlag(this) == 1) {
                if (!WebserviceHelper.isOpenNetwork(this)) {
                    Toast.makeText(this, "网络连接不可用,请检查设置", Toast.LENGTH_SHORT).show();
                } else {
                    dialog = ProgressDialog.show(this, null, "正在加载");
                    SQL = " and xm like '%" + (str == null ? null : str.replace("'", "''")) + "%'";
                    new Thread(loadRun).start();
                }
            } else {
                Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Linear scan comparing names. It returns false for a null or empty list. xm must not be null,
     * because equals is called on it.
     */
    private boolean isExistAddedLs(String xm, List<Map<String, Object>> ls_adds) {
        if (ls_adds == null || ls_adds.size() == 0) {
            return false;
        }
        for (Map<String, Object> m : ls_adds) {
            if (xm.equals((String) m.get("xm"))) {

                return true;
            }
        }

        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped row's CheckBox and copies its state into the row map, because save
        // reads the flag from ls and not from the views.
        CheckBox ck = (CheckBox) view.findViewById(R.id.ck);
        ck.toggle();
        ls.get(position).put("check", ck.isChecked());
    }

    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            String[] temp = WebserviceImport.getRepairMan(MyAppShared.getUserName(ChoseRepairManWorkTimeListActivity.this), MyAppShared.getPassWord(ChoseRepairManWorkTimeListActivity.this), SQL, ChoseRepairManWorkTimeListActivity.this);
            try {
                List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                // The list is attached before parsing, so a JSONException still delivers the rows
                // parsed up to that point, or an empty list.
                msg.obj = result;
                // The server's JSON array text is expected in temp[1]. When that slot is null, no
                // rows are added.
                if (temp[1] != null) {
                    JSONArray j = new JSONArray(temp[1]);
                    for (int i = 0; i < j.length(); i++) {
                        JSONObject obj = (JSONObject) j.opt(i);
                        // Each element needs both "xm" and "id". If either is missing, getString
                        // throws and parsing stops at that element.
                        String xm = obj.getString("xm");
                        String id = obj.getString("id");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("xm", xm);
                        map.put("id", id);
                        map.put("check", false);
                        result.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mHandler is created while the activity is built on the UI thread, so handleMessage
            // runs there and may touch the views.
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the dialog opened by whichever load started this message, then swaps in
            // the new rows.
            dialog.dismiss();
            ls = (List<Map<String, Object>>) msg.obj;
            setAdapter(ls);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving with the back key sets no result. Only save returns a list to the caller.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
