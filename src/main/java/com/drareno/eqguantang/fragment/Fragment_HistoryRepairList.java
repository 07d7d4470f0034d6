/*
 * Shows a device's repair history as a paged list and opens a detail screen for a tapped row. On
 * the first onStart it reads the device id from the host activity. If the network is up and the
 * login flag is 1, it runs loadRun on a worker thread. loadRun fills ls with the first 100
 * requested rows and posts to mHandler, which binds ls to the ListView or shows error text in tv.
 * A load-more footer runs moreloadRun, which fetches the rows after the last row's id and hands
 * them to moermHandler to append, so ls is shared by every path.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.HistoryRepairDetailsActivity;
import com.drareno.eqguantang.callback.FragmentEqInfoCallback;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备的历史维修
 *
 */

public class Fragment_HistoryRepairList extends Fragment implements AdapterView.OnItemClickListener {

    private View parentView;// fragment视图
    private FragmentEqInfoCallback callback; // 接口回调
    private List<Map<String, Object>> ls; // 数据源
    private ListView list;// ListView
    private SimpleAdapter listItemAdapter;// 数据适配
    private TextView tv;
    private View loadmore;// 加载更多
    private ProgressDialog dialog; // 进度条
    private View loading; // 正在加载提示

    /**
     * Every key here must be present in each JSON row, because getString throws on a missing key
     * and the whole page then fails to parse. The same keys are copied into the detail Bundle, and
     * "id" doubles as the paging cursor.
     */
    private String[] str_repair = {"id", "wxdh", "sqr", "sxsj", "wxtimeEnd", "wxjb", "RepairGroup", "RepairMans", "wxyy",
            "wtyy", "wxfy"};// 取值的键名
    private int id = 0;
    /**
     * Cleared on the first onStart, so coming back to the fragment neither resets ls nor fetches
     * again.
     */
    private boolean isInit = true;// 控制fragment加载后 控件是否加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and kept in parentView, so the list, its rows and its
        // footers survive the fragment's view being recreated.
        if (parentView == null) {
            // 如果layout已经存在，则不重复 加载
            parentView = inflater.inflate(R.layout.gteq_fragment_eqinfo, container, false);
            list = (ListView) parentView.findViewById(R.id.list_info);
            tv = (TextView) parentView.findViewById(R.id.tv);

            // Both footers are inflated without a parent because they are attached to and removed
            // from the list as footers; the shown flow keeps only one of them attached at a time.
            loadmore = inflater.inflate(R.layout.gteq_loadbut, null);
            loading = inflater.inflate(R.layout.gteq_loading, null);
            list.setOnItemClickListener(this);

            loadmore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Swapping the button footer for the loading footer removes the button, so a
                    // second tap cannot start a parallel request until moermHandler swaps them
                    // back.
                    list.removeFooterView(loadmore);
                    list.addFooterView(loading);
                    //开启子线程查询下一个100条数据
                    new Thread(moreloadRun).start();
                }
            });
        } else {
            // 如果parentView已经存在，那么需要remove
            ViewGroup parent = (ViewGroup) parentView.getParent();
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned to be attached again.
            if (parent != null) {
                parent.removeView(parentView);
            }
        }
        return parentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 初始化接口回调
        callback = (FragmentEqInfoCallback) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 提供一次操作
        if (isInit) {
            isInit = false;
            // The device id is read once here; both loaders send it with every request.
            id = callback.getId();
            ls = new ArrayList<Map<String, Object>>();
            // A login flag of 1 is required. With it and no network, a network toast shows;
            // without it, a login toast shows whatever the network state. In both toast cases
            // nothing is loaded and the list stays as inflated.
            if (WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
                //开启子线程，查询该设备的历史维修记录
                new Thread(loadRun).start();
            } else if (!WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
                Toast.makeText(getActivity(), "网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
            } else {
                //提示用户登录
                Toast.makeText(getActivity(), "请先登录账号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 子线程加载查询该设备的历史维修记录数据
     */
    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            String[] result;
            // A start cursor of "0" and a count of 100 ask for the first page; later pages are
            // fetched by moreloadRun.
            result = WebserviceImport.getEqHistoryRepairList("0", 100, String.valueOf(id), getActivity()); // 获得历史维修
            // 数据
            if (result[0].equals("1")) {
                // 成功
                if(result[1].equals(""))
                {
                    // 数据为空的情况
                    message.what = 2;
                }else{
                    //获取格式化的数据
                    try {
                        // Rows are parsed straight into ls on this worker thread; mHandler only
                        // binds ls after this message arrives.
                        JSONArray jarry = new JSONArray(result[1]);
                        for (int i = 0; i < jarry.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject obj = (JSONObject) jarry.opt(i);

                            for (int j = 0; j < str_repair.length; j++) {
                                // getString returns the text "null" for a JSON null, which the
                                // next steps blank out. For sxsj and wxtimeEnd, a 'T' between date
                                // and time becomes a space.
                                String value = obj.getString(str_repair[j]);
                                // 替换时间
                                if (str_repair[j].equals("wxtimeEnd") || str_repair[j].equals("sxsj"))
                                    value = value.replace("T", " ");
                                if (value.equals("null"))
                                    value = "";
                                map.put(str_repair[j], value);
                            }
                            ls.add(map);
                        }
                        message.what = 1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // what is -1 and obj carries the text the handler shows.
                        message.what = -1;
                        message.obj = "数据解析失败";
                    }
                }
            } else {
                // 请求失败
                message.what = -1;
                message.obj = result[2];
            }

            message.setTarget(mHandler);
            mHandler.sendMessage(message);
        }
    };

    /**
     * 更新界面
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The default Handler constructor ties this handler to the Looper of the thread that built
        // the fragment, and the view changes below run on that thread.
        @Override
        public void handleMessage(Message msg) {
            // Both what 1 (rows parsed) and what 2 (empty result) show the list. For 2, ls is
            // still empty, so no rows and no footer appear.
            if (msg.what > 0) {
                // A full first page suggests more rows exist: 100 rows add the load-more footer,
                // while 37 rows do not.
                if (ls != null && ls.size() > 99)
                    list.addFooterView(loadmore);
                list.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                setAdapter();// 写入操作
            } else {
                list.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(msg.obj.toString());
            }
        }
    };

    /***
     * 加载更多的逻辑
     */
    @SuppressLint("HandlerLeak")
    Runnable moreloadRun = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            //求出最后一个数据的id
            String most10id = (ls != null && ls.size() > 0) ? (String) ls.get(ls.size() - 1).get("id") : "0";
            String[] result = WebserviceImport.getEqHistoryRepairList(most10id, 100, String.valueOf(id), getActivity()); // 获得历史维修数据
            if (result[0].equals("1")) {
                try {
                    // An empty result is treated as an empty array, so a page with no rows still
                    // counts as success and appends nothing.
                    JSONArray jarry = new JSONArray(result[1].equals("") ? "[]" : result[1]);
                    // New rows go into a separate list passed through message.obj, so ls is
                    // changed only by moermHandler and not on this worker thread.
                    List<Map<String, Object>> more = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < jarry.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        JSONObject obj = (JSONObject) jarry.opt(i);

                        for (int j = 0; j < str_repair.length; j++) {
                            String value = obj.getString(str_repair[j]);
                            // 替换时间
                            if (str_repair[j].equals("wxtimeEnd") || str_repair[j].equals("sxsj"))
                                value = value.replace("T", " ");
                            if (value.equals("null"))
                                value = "";
                            map.put(str_repair[j], value);
                        }
                        more.add(map);
                    }

                    message.what = 1;
                    message.obj = more;
                } catch (JSONException e) {
                    e.printStackTrace();
                    message.what = -1;
                }
            } else {
                // 请求失败
                message.what = -1;
                message.obj = result[2];
            }

            message.setTarget(moermHandler);
            moermHandler.sendMessage(message);

        }
    };

    /***
     * 加载更多的回调更新界面
     */
    @SuppressLint("HandlerLeak")
    private Handler moermHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null)
                dialog.dismiss();
            list.removeFooterView(loading);
            // The load-more footer is restored whatever the outcome, so the user can tap again to
            // continue or retry.
            list.addFooterView(loadmore);
            if (msg.what > 0) {
                // The new page is appended after the existing rows, and the adapter is then
                // rebuilt over the whole of ls.
                ls.addAll((List<Map<String, Object>>) msg.obj);
            	setAdapter();// 写入操作
                Toast.makeText(list.getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(list.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /***
     * 数据适配
     */
    private void setAdapter() {
        // Only four of the parsed keys are shown in each row; the rest reach the detail screen
        // through getBundel.
        listItemAdapter = new SimpleAdapter(list.getContext(), ls, R.layout.gteq_item_history_repair_list,// ListItem的XML实现
                // 数据源中对应的键名
                new String[]{"wxdh", "sxsj", "wxtimeEnd", "RepairMans"},
                // 列表项中对应的TextView ID
                new int[]{R.id.item_dh, R.id.item_sxsj, R.id.item_endtime, R.id.item_repairman});
        // 添加并且显示
        list.setAdapter(listItemAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), HistoryRepairDetailsActivity.class);
        // The position is used directly as an index into ls. Tapping a footer view gives a
        // position equal to ls.size(), which is ignored.
        if (position >= ls.size())
            return;
        // The row goes to the detail activity as a Bundle of strings under the "info" extra.
        intent.putExtra("info", getBundel(position, ls));
        startActivity(intent);
    }

    /**
     * 设置传递参数的bundle
     */
    private Bundle getBundel(int info, List<Map<String, Object>> ls) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < str_repair.length; i++) {
            // The cast holds because the loaders store only getString results in the row maps. For
            // example, position 3 copies all eleven keys of ls.get(3).
            bundle.putString(str_repair[i], (String) ls.get(info).get(str_repair[i]));
        }
        return bundle;
    }

}
