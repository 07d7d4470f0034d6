/*
 * Lists spare-part rows and lets the user filter, search or scan to narrow them, either from the
 * web service in pages of ten or from the local tb_hp table. When logged in (login flag 1) with a
 * network, loadRun fetches the first page and mHandler rebuilds the adapter; scrolling to the
 * bottom runs loadmoreRun, and mHandler_more appends the next page. When not logged in, the same
 * sql condition is prefixed with where and queried locally in one go. The from extra picks the
 * mode: 0 opens a detail screen for a tapped row, and 1 edits addedList and hands it back when the
 * user leaves.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.dialog.AddRepairPJDialog;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PJListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View loading;
    private RelativeLayout layout_search;
    private ImageButton back;
    private Button bt_search, bt_sift;
    private ImageButton bt_scan;
    private EditText ed_search;
    /**
     * Rows currently shown, and the list the adapter is bound to. Paging appends to it in place,
     * while reloads replace it, so setAdapter must run after each replacement.
     */
    private List<Map<String, Object>> resultList;
    /**
     * Rows picked in mode 1, received through the "list" extra and returned with result code 1;
     * entries are matched to rows by their "id" value.
     */
    private List<Map<String, Object>> addedList;
    /**
     * Columns requested both locally and from the service; JLDW is fetched only so it can be
     * appended to CurrKc.
     */
    private String[] columnNames = {"id", "HPMC", "HPBM", "GGXH", "CurrKc", "JLDW", "CKCKJ"};//需要查询的字段
    /**
     * Keys shown by each list item, in the same order as the four view ids in setAdapter.
     */
    private String[] displayKeys = {"HPMC", "HPBM", "GGXH", "CurrKc"};
    private ListView list;
    private SimpleAdapter listItemAdapter;
    private ProgressDialog dialog;
    private DataBaseMethod dataBaseMethod = new DataBaseMethod(this);
    /**
     * Condition shared by every load path, without a leading where or and; each caller adds the
     * connector it needs, and empty means no filter.
     */
    private String sql = "";
    /**
     * 0 means browse and open details on tap; 1 means pick parts for a repair and return
     * addedList. Any other value leaves taps and back presses without a result.
     */
    private int from = 0;
    /**
     * Filter screen inputs, sent back to SiftPJActivity so it can show the last values; five
     * slots, all null until a filter is applied.
     */
    private String[] siftValues = new String[5];//筛选条件数值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_pj_list);
        initControl();

        init();
    }

    private void initControl() {
        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        back = (ImageButton) findViewById(R.id.back);
        bt_scan = (ImageButton) findViewById(R.id.scan);
        bt_sift = (Button) findViewById(R.id.bt_sift);
        bt_search = (Button) findViewById(R.id.bt_search);
        ed_search = (EditText) findViewById(R.id.ed_search);
        list = (ListView) findViewById(R.id.list);
        loading = getLayoutInflater().inflate(R.layout.gteq_loading, null);
        back.setOnClickListener(this);
        bt_sift.setOnClickListener(this);
        layout_search.setOnClickListener(this);
        bt_scan.setOnClickListener(this);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index of the last visible row, updated by onScroll and read when scrolling stops.
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads more only when scrolling has stopped on the last adapter row and no footer
                // is attached. The footer stays until mHandler_more removes it, so a second page
                // request cannot start while one is in flight.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemIndex == listItemAdapter.getCount() - 1
                        && list.getFooterViewsCount() == 0) {
                    // The footer must be added before the thread starts, because its presence is
                    // what blocks repeated loads.
                    if (WebserviceHelper.isOpenNetwork(PJListActivity.this) && MyAppShared.getLoginFlag(PJListActivity.this) == 1) {


                        list.addFooterView(loading);
                        new Thread(loadmoreRun).start();

                    } else if (!WebserviceHelper.isOpenNetwork(PJListActivity.this) && MyAppShared.getLoginFlag(PJListActivity.this) == 1) {
                        Toast.makeText(PJListActivity.this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(PJListActivity.this, "请登录账号", Toast.LENGTH_SHORT).show();
                    }


                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // For example, first visible 20 and 8 visible gives last index 27; with 28 rows
                // that equals count minus one and triggers paging.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void init() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        // Mode 0 callers may send no list, so addedList can be null; getPositionAdded handles that
        // by returning -1.
        addedList = (List<Map<String, Object>>) intent.getSerializableExtra("list");
        resultList = new ArrayList<Map<String, Object>>();
        siftValues = new String[5];
        sql = "";

        // Logged in but offline shows a toast and leaves the list unbound; not logged in reads the
        // local table instead.
        if (MyAppShared.getLoginFlag(PJListActivity.this) == 1) {
            if (!WebserviceHelper.isOpenNetwork(PJListActivity.this)) {
                Toast.makeText(PJListActivity.this, "网络连接不可用,请检查设置", Toast.LENGTH_SHORT).show();
            } else {
                dialog = ProgressDialog.show(PJListActivity.this, null, "正在加载");

                new Thread(loadRun).start();

            }
        } else {
            // An empty condition is passed through unchanged, giving an unfiltered select;
            // otherwise it becomes " where " plus the condition.
            String wherestr = sql.trim().equals("") ? sql : " where " + sql;
            resultList = dataBaseMethod.select_tb(columnNames, wherestr, "tb_hp");
            setAdapter();
        }
    }

    private void setAdapter() {
        // Builds a new adapter over the current resultList, so it must be called again whenever
        // the field is replaced rather than mutated.
        listItemAdapter = new SimpleAdapter(PJListActivity.this, resultList,
                R.layout.gteq_item_eqpj, displayKeys, new int[]{
                R.id.itemname, R.id.itembar, R.id.itemgg, R.id.itemnum});
        list.setAdapter(listItemAdapter);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int viewId = v.getId();
        if (viewId == R.id.back) {
            // In mode 1 the picked rows go back with result code 1; in mode 0 the screen just
            // closes.
            switch (from) {
                case 0:
                    finish();
                    break;
                case 1:
                    intent.putExtra("list", (Serializable) addedList);
                    setResult(1, intent);
                    finish();
                    break;

                default:
                    break;
            }

        } else if (viewId == R.id.layout_search) {
            intent.putExtra("hint", "输入编码、名称、规格型号");
            intent.putExtra("name", "搜索配件:");
            intent.putExtra("sharedName", "search_pj");
            intent.setClass(this, SearchEditActivity.class);
            // Request code 2 is handled as search in onActivityResult; the search screen is
            // expected to reply with result code 1 and a "search" extra.
            startActivityForResult(intent, 2);
        } else if (viewId == R.id.bt_sift) {
            intent.setClass(this, SiftPJActivity.class);
            // Passes the previous filter values so the filter screen can prefill; request code 1
            // expects "ed_data" and "sql" in the reply.
            intent.putExtra("ed_data", siftValues);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.scan) {
            intent.putExtra("from", 1);
            intent.setClass(this, CaptureActivity.class);
            // Request code 3 expects a "bar" extra holding the scanned code.
            startActivityForResult(intent, 3);
        }
    }


    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            //如果sql没有内容的话，则语句中不需要and
            String andString = sql.trim().equals("") ? "" : " and ";
            // The list is replaced, not cleared, so the old adapter keeps its rows until mHandler
            // calls setAdapter.
            resultList = new ArrayList<Map<String, Object>>();
            // The service's max id is used to detect the end of the data. With sql "HPMC like
            // '%a%'" the condition becomes "id>0 and HPMC like '%a%'"; with empty sql it is just
            // "id>0".
            int max_id = WebserviceImport.GtMaxId_PJ("id>0" + andString + sql, PJListActivity.this);
            if (max_id > 0) {
                // Start id "0" asks for the first ten rows matching sql.
                resultList = WebserviceImport.GtPJ_top(10, sql, "0", columnNames, PJListActivity.this);
                //如果得到值的话给resultlist
                if (resultList != null && resultList.size() != 0) {
                    // Appends the unit to the stock text for display, e.g. CurrKc "5" and JLDW
                    // "box" become "5box".
                    for (int i = 0; i < resultList.size(); i++) {
                        String danwei = (String) resultList.get(i).get("JLDW");
                        String kc = (String) resultList.get(i).get("CurrKc");
                        resultList.get(i).put("CurrKc", kc + danwei);
                    }
                    // Code 1 means the last row's id equals the max id, so the first page already
                    // holds all rows; code 2 means more rows remain. mHandler treats both the
                    // same.
                    if (resultList.get(resultList.size() - 1).get("id").equals("" + max_id))
                        message.what = 1;
                    else
                        message.what = 2;

                } else {
                    resultList = new ArrayList<Map<String, Object>>();
                    message.what = -4;
                }
            } else
                message.what = max_id;
            // A non-positive max id is forwarded unchanged as the message code and mapped to a
            // toast by the handler; values without a case show nothing.
            message.setTarget(mHandler);
            mHandler.sendMessage(message);
        }
    };

    //加载更多
    @SuppressLint("HandlerLeak")
    Runnable loadmoreRun = new Runnable() {

        // Fetches the page after the last shown row, using that row's id as the cursor, and
        // reports to mHandler_more.
        @Override
        public void run() {
            Message message = new Message();
            //如果sql没有内容的话，则语句中不需要and
            String andString = sql.trim().equals("") ? "" : " and ";
            int max_id = WebserviceImport.GtMaxId_PJ("id>0" + andString + sql, PJListActivity.this);
            if (max_id > 0) {
                // With an empty list the cursor falls back to "0", so the first page is requested.
                String id = "0";
                //取list中最后一项的id
                if (resultList != null && resultList.size() > 0)
                    id = (String) resultList.get(resultList.size() - 1).get("id");
                // If the last shown id already equals the max id, no request is made and code 2
                // tells the user the end was reached.
                if (id.equals("" + max_id))
                    message.what = 2;
                else {
                    //如果得到值的话给resultlist
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // The next ten rows after the cursor id, filtered by the same sql.
                    list = WebserviceImport.GtPJ_top(10, sql, id, columnNames, PJListActivity.this);
                    if (list != null && list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            String danwei = (String) list.get(i).get("JLDW");
                            String kc = (String) list.get(i).get("CurrKc");
                            list.get(i).put("CurrKc", kc + danwei);
                        }
                        // The page travels in message.obj so that appending to resultList happens
                        // on the UI thread, where the adapter reads it.
                        message.obj = list;
                        message.what = 1;
                    } else {
                        message.what = -4;
                    }
                }
            } else
                message.what = max_id;
            message.setTarget(mHandler_more);
            mHandler_more.sendMessage(message);
        }

    };


    /**
     * Created on the main thread, so handleMessage runs on the UI thread. It relies on dialog
     * having been shown before loadRun started.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed first, on every outcome.
            dialog.dismiss();
            switch (msg.what) {
                case -3:
                    Toast.makeText(PJListActivity.this, "获取列表失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                    Toast.makeText(PJListActivity.this, "获取列表失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(PJListActivity.this,
                            "用户验证失败，请重试或重新登录", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(PJListActivity.this, "列表为空", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                case 1:
                    setAdapter();
                    break;
                default:
                    break;
            }
            // The adapter is rebuilt on every message, including failures, where resultList holds
            // the empty list that loadRun set.
            setAdapter();
        }
    };

    /**
     * Handles paging results. It removes the footer first so a later scroll can request again,
     * whatever the outcome.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler_more = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            list.removeFooterView(loading);

            switch (msg.what) {
                case -3:
                    Toast.makeText(PJListActivity.this, "加载列表失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                    Toast.makeText(PJListActivity.this, "加载列表失败，请重试", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(PJListActivity.this,
                            "用户验证失败，请重试或重新登录", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(PJListActivity.this, "列表为空", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Appends to the list the adapter already holds, so notifyDataSetChanged is
                    // enough and the scroll position is kept.
                    resultList.addAll((List<Map<String, Object>>) msg.obj);
                    listItemAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    Toast.makeText(PJListActivity.this, "已到最后一项", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on result code 1; any other result leaves sql and the list as they
        // were.
        switch (requestCode) {
            case 1://筛选
                if (resultCode == 1) {
                    // The old rows are cleared before reloading, so the list empties even when the
                    // reload cannot run.
                    resultList.clear();
                    siftValues = data.getStringArrayExtra("ed_data");
                    sql = data.getStringExtra("sql");

                    // Logged in but offline only shows a toast here, unlike search and scan, which
                    // fall back to the local table.
                    if (MyAppShared.getLoginFlag(PJListActivity.this) == 1) {
                        if (!WebserviceHelper.isOpenNetwork(PJListActivity.this)) {
                            Toast.makeText(PJListActivity.this, "网络连接不可用,请检查设置", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog = ProgressDialog.show(PJListActivity.this, null, "正在加载");

                            new Thread(loadRun).start();
                        }
                    } else {
                        String wherestr = sql.trim().equals("") ? sql : " where " + sql;
                        resultList = dataBaseMethod.select_tb(columnNames, wherestr, "tb_hp");
                        setAdapter();
                    }

                }

                break;
            case 2://搜索

                if (resultCode == 1) {
                    String search = escapeSql(data.getStringExtra("search"));
                    // The search text is matched as a substring of any of the three columns, and
                    // the result replaces any earlier filter condition.
                    sql = "   (HPMC like '%" + search + "%' or  HPBM like '%" + search + "%' or  GGXH like '%" + search + "%' ) ";
                    // If the network is down or the user is not logged in, the local table is
                    // queried with the same condition.
                    if (WebserviceHelper.isOpenNetwork(PJListActivity.this) && MyAppShared.getLoginFlag(PJListActivity.this) == 1) {
                        dialog = ProgressDialog.show(PJListActivity.this, null, "正在加载");

                        new Thread(loadRun).start();
                    } else {
                        String wherestr = sql.trim().equals("") ? sql : " where " + sql;
                        resultList = dataBaseMethod.select_tb(columnNames, wherestr, "tb_hp");
                        setAdapter();
                    }
                }
                break;
            case 3://扫描
                if (resultCode == 1) {

                    String str = escapeSql(data.getStringExtra("bar"));
                    // The scanned code must equal HPBM or HPTBM exactly, unlike the substring
                    // match used by search.
                    sql = "  (HPBM = '" + str + "' or  HPTBM = '" + str + "')";
                    if (WebserviceHelper.isOpenNetwork(PJListActivity.this) && MyAppShared.getLoginFlag(PJListActivity.this) == 1) {
                        dialog = ProgressDialog.show(PJListActivity.this, null, "正在加载");

                        new Thread(loadRun).start();
                    } else {
                        String wherestr = sql.trim().equals("") ? sql : " where " + sql;
                        resultList = dataBaseMethod.select_tb(columnNames, wherestr, "tb_hp");
                        setAdapter();

                    }

                }
                break;

            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the loading footer gives a position past the last row, so it is ignored.
        if (position >= resultList.size())
            return;
        switch (from) {
            case 0:
                Intent intent2 = new Intent();
                intent2.setClass(PJListActivity.this, PJInfoActivity.class);
                intent2.putExtra("id", (String) resultList.get(position).get("id"));
                startActivity(intent2);
                break;
            case 1:
                String oldSN = "";
                String newSN = "";
                String sl = "";


                // Looks up whether this row was picked before, so the dialog can prefill its
                // OldSn, NewSn and sl values.
                int position_added = getPositionAdded((String) resultList.get(position).get("id"), addedList);
                if (position_added != -1) {
                    oldSN = (String) addedList.get(position_added).get("OldSn");
                    newSN = (String) addedList.get(position_added).get("NewSn");
                    sl = (String) addedList.get(position_added).get("sl");
                }

                AddRepairPJDialog dialog = new AddRepairPJDialog(PJListActivity.this, "",
                        (String) resultList.get(position).get("HPMC"), (String) resultList.get(position).get("HPBM"), (String) resultList.get(position).get("GGXH"), (String) resultList.get(position).get("CurrKc"), oldSN, newSN, sl);
                dialog.showdialog();
                // The dialog returns both indexes through onSave: the addedList index (-1 if new)
                // and the resultList row.
                dialog.setPosition(position_added, position);
                dialog.setOnSave(new AddRepairPJDialog.OnSave() {
                    @Override
                    public void onSave(String oldSN, String newSN, String sl, int position, int position2) {

                        Map<String, Object> map = new HashMap<String, Object>();
                        // The shown row itself is edited rather than a copy, so adding it puts the
                        // same map object into addedList.
                        map = resultList.get(position2);
                        map.put("OldSn", oldSN);
                        map.put("NewSn", newSN);
                        map.put("sl", sl);


                        // -1 means the row was not picked yet, so it is added; otherwise the
                        // stored entry gets the row's values, including the new OldSn, NewSn and
                        // sl.
                        if (position == -1) {

                            addedList.add(map);
                        } else {
                            addedList.get(position).putAll(map);
                        }
                        Toast.makeText(PJListActivity.this, "保存成功", Toast.LENGTH_LONG).show();

                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Linear search that returns the index of the first entry whose "id" equals id. It returns -1
     * when the list is null, the id is null or nothing matches.
     */
    private int getPositionAdded(String id, List<Map<String, Object>> addedList) {
        if (addedList != null) {

            int position = 0;
            for (Map<String, Object> map : addedList) {
                String xh_id = (String) map.get("id");
                if (id != null && xh_id.equals(id))
                    return position;

                position++;

            }
            return -1;
        } else
            return -1;
    }

    //转义单引号，防止拼接进SQL语句时被注入
    private static String escapeSql(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil inside the quoted literal; null
        // stays null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the value of KeyEvent.KEYCODE_BACK. In mode 1 the picked list is returned, the same
        // as with the back button.
        if (keyCode == 4) {

            switch (from) {
                case 0:
                    finish();
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("list", (Serializable) addedList);
                    setResult(1, intent);
                    finish();
                    break;

                default:
                    break;
            }


        }
        // The default handling runs after finish as well, and for any other key.
        return super.onKeyDown(keyCode, event);
    }


}
