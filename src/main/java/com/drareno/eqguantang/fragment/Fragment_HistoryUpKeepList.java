/*
 * Lists a device's maintenance history in pages of 100 and opens a detail screen for a tapped row.
 * The first onStart reads the device id from the host activity. When the network is up and the
 * login flag is 1, it runs loadRun on a worker thread, which parses the JSON rows into ls and
 * posts to mHandler to bind the list or show the error text. Tapping the load-more footer runs
 * moreloadRun with the last row's numeric id as cursor, and moermHandler appends the rows it
 * returns. All paths share ls and the keys in str_repair.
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
import com.drareno.eqguantang.activity.HistoryUpKeepDetailsActivity;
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
 * 设备的历史保养
 */

public class Fragment_HistoryUpKeepList extends Fragment implements AdapterView.OnItemClickListener {

    private View parentView;// fragment视图
    private FragmentEqInfoCallback callback; // 接口回调
    private List<Map<String, Object>> ls; // 数据源
    private ListView list;// ListView
    private SimpleAdapter listItemAdapter;// 数据适配
    private TextView tv;

    private ProgressDialog dialog; // 进度条
    private View loading; // 正在加载提示
    private View loadmore;// 加载更多

    /**
     * Each JSON row must contain every key listed here, because a missing key makes getString
     * throw and the page is reported as a parse failure. These keys are also copied into the
     * detail Bundle, and "id" is the paging cursor.
     */
    private String[] str_repair = {"id", "wxdh", "WxTimeEnd", "wxjb", "RepairGroup", "RepairMans", "wxyy", "wtyy",
            "wxfy"};// 取值的键名
    private int id = 0; // 设备id
    /**
     * Reset on the first onStart so that later starts keep the loaded rows and do not query again.
     */
    private boolean isInit = true; // 控制fragment加载后 控件是否加载

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached in parentView and reused, which keeps the list contents and
        // footer state when the fragment's view is recreated.
        if (parentView == null) {
            // 如果layout已经存在，则不重复 加载
            parentView = inflater.inflate(R.layout.gteq_fragment_eqinfo, container, false);
            list = (ListView) parentView.findViewById(R.id.list_info);
            tv = (TextView) parentView.findViewById(R.id.tv);


            // The footers are inflated with no parent so they can be added to and removed from the
            // ListView as footer views.
            loadmore = inflater.inflate(R.layout.gteq_loadbut, null);
            loading = inflater.inflate(R.layout.gteq_loading, null);

            list.setOnItemClickListener(this);

            loadmore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Replacing the button with the loading footer keeps it from being tapped
                    // again while a request is running; moermHandler puts it back.
                    list.removeFooterView(loadmore);
                    list.addFooterView(loading);
                    //开启子线程查询下一个100条数据
                    new Thread(moreloadRun).start();
                }
            });
        } else {
            // 如果parentView已经存在，那么需要remove
            ViewGroup parent = (ViewGroup) parentView.getParent();
            // A cached view still attached to the old container must be removed first, since a
            // View cannot have two parents.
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
            // The device id is taken once from the host and sent with every later request.
            id = callback.getId();
            ls = new ArrayList<Map<String, Object>>();
            // Loading needs a login flag of 1 and an open network. A logged-in user without a
            // network gets the network toast; any other login flag gets the login toast, and
            // nothing is loaded.
            if (WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
                //开启子线程，查询该设备的保养记录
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
     * 子线程加载查询该设备的历史保养记录数据
     */
    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            String[] result;
            // The first request sends a start of 0 and a count of 100, with an empty string as the
            // extra argument.
            result = WebserviceImport.getEqHistoryUpKeepList(0, 100, String.valueOf(id), "", getActivity()); // 获得历史保养
            // 数据
            if (result[0].equals("1")) {
                // 成功
                if(result[1].equals(""))
                {
                    // 数据为空的情况
                    message.what = 2;
                }else{
                    try {
                        //获取格式化的数据
                        JSONArray jarry = new JSONArray(result[1]);
                        for (int i = 0; i < jarry.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject obj = (JSONObject) jarry.opt(i);

                            for (int j = 0; j < str_repair.length; j++) {
                                // A JSON null comes back from getString as the text "null" and is
                                // stored as an empty string. Only WxTimeEnd gets its 'T' separator
                                // turned into a space.
                                String value = obj.getString(str_repair[j]);
                                // 替换时间
                                if (str_repair[j].equals("WxTimeEnd"))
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
                        // On a parse error obj carries a message for the error branch of mHandler.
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
        @Override
        public void handleMessage(Message msg) {
            // A what of 2 means the server returned nothing, and it takes this same branch with ls
            // empty, so an empty list is shown instead of the message text.
            if (msg.what > 0) {
                // The load-more footer appears only when the first page is full: 100 rows show it,
                // 42 rows do not.
                if (ls != null && ls.size() > 99)
                    list.addFooterView(loadmore);
                // 写入操作
                setAdapter();
                list.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                setAdapter();
            } else {
                list.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                // Error cases show the text from message.obj in tv and hide the list.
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
            int most10id = (ls != null && ls.size() > 0) ?  (Integer.parseInt((String) ls.get(ls.size() - 1).get("id"))) : 0;
            String[] result = WebserviceImport.getEqHistoryUpKeepList(most10id, 100, String.valueOf(id), "",getActivity()); // 获得历史保养数据
            if (result[0].equals("1")) {
                try {
                    //解析数据
                    JSONArray jarry = new JSONArray(result[1].equals("") ? "[]" : result[1]);
                    // The parsed page is handed over in message.obj rather than added here, so ls
                    // is only extended inside moermHandler.
                    List<Map<String, Object>> more = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < jarry.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        JSONObject obj = (JSONObject) jarry.opt(i);

                        for (int j = 0; j < str_repair.length; j++) {
                            String value = obj.getString(str_repair[j]);
                            // 替换时间
                            if (str_repair[j].equals("WxTimeEnd"))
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
            // The load-more footer returns after success or failure alike, letting the user fetch
            // the next page or retry.
            list.addFooterView(loadmore);
            if (msg.what > 0) {
                // New rows go after the existing ones, and setAdapter then binds a fresh adapter
                // over the full ls.
                ls.addAll((List<Map<String, Object>>) msg.obj);
                setAdapter();// 写入操作
                Toast.makeText(list.getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(list.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void setAdapter() {
        // Each row shows four fields; the remaining keys are carried to the detail screen by
        // getBundel.
        listItemAdapter = new SimpleAdapter(list.getContext(), ls, R.layout.gteq_item_history_upkeep_list,// ListItem的XML实现
                // 数据源中对应的键名
                new String[]{"wxdh", "wxjb", "WxTimeEnd", "RepairMans"},
                // 列表项中对应的TextView ID
                new int[]{R.id.item_dh, R.id.item_wxjb, R.id.item_endtime, R.id.item_repairman});
        // 添加并且显示
        list.setAdapter(listItemAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Without header views, position is an index into ls. A tap on the footer gives position
        // equal to ls.size() and is ignored.
        if (ls == null || position >= ls.size())
            return;
        Intent intent = new Intent();
        intent.setClass(getActivity(), HistoryUpKeepDetailsActivity.class);
        // The selected row is passed as a Bundle under the "info" extra.
        intent.putExtra("info", getBundel(position, ls));
        startActivity(intent);
    }

    /**
     * 设置传递参数的bundle
     */
    private Bundle getBundel(int info, List<Map<String, Object>> ls) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < str_repair.length; i++) {
            // Every stored value is a String from getString, so this cast holds. For example,
            // position 0 copies all nine keys of the first row.
            bundle.putString(str_repair[i], (String) ls.get(info).get(str_repair[i]));
        }
        return bundle;
    }
}
