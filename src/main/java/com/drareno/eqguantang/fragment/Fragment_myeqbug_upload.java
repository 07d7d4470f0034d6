/*
 * Shows the logged-in user's uploaded equipment fault records as a list that grows at the bottom,
 * one page per load. Each load runs loadRun on a new thread, which takes the id of the last row
 * already shown as its cursor, calls the web service and posts the result to mHandler on the main
 * thread. The handler parses the JSON with setJson, appends the rows to the adapter and clears
 * loadBusy. Loads start from onStart, from setData and when scrolling stops on the last row, each
 * only when the network is open and the login flag is 1. Tapping a row opens its detail screen
 * with the row's id.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.MyEqBug_Upload_Info;
import com.drareno.eqguantang.callback.FragmentMyEqbug_Upload;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.helper.Myadapter_upload;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_myeqbug_upload extends Fragment implements FragmentMyEqbug_Upload,
        AdapterView.OnItemClickListener {
    private View loadmore;
    private View loading;
    private ListView list;
    private Myadapter_upload adapter;
    private List<Map<String, Object>> ls;
    private ProgressDialog dialog;
    private String sql = "";
    // Set while a page request is in flight, so that only one load reads the last id at a time.
    private final AtomicBoolean loadBusy = new AtomicBoolean(false);

    /**
     * JSON keys copied from each record into its row map; every key must be present in each
     * record, or setJson stops at that record.
     */
    private String[] str = {"id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan", "BugSN", "DepIndex",
            "Gzlb", "DepName", "RepairGroup", "FaultClassIndex", "EqName", "Eqbh", "ggxh", "Stutas"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ls = new ArrayList<Map<String, Object>>();
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gteq_fragment_myeqbug, container, false);
        list = (ListView) view.findViewById(R.id.list);
        loadmore = getActivity().getLayoutInflater().inflate(R.layout.gteq_loadbut, null);
        loading = getActivity().getLayoutInflater().inflate(R.layout.gteq_loading, null);

        list.setOnItemClickListener(this);
        // The footer is added before setAdapter, which older platform versions require for footer
        // views.
        list.addFooterView(loading);
        // Starts with an empty list; rows arrive only through mHandler.
        setAdapter(new ArrayList<Map<String, Object>>(), list);

        // list滚动监听接口
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Position of the last visible row, refreshed on every scroll callback and read when
            // scrolling stops.
            private int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when the list comes to rest with the last adapter row
                // visible, not while it is still moving.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == adapter.getCount() - 1) {
                    if (WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
                        new Thread(loadRun).start();
                    } else if (!WebserviceHelper.isOpenNetwork(getActivity())
                            && MyAppShared.getLoginFlag(getActivity()) == 1) {
                        Toast.makeText(getActivity(), "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
            new Thread(loadRun).start();
        } else if (!WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
            Toast.makeText(getActivity(), "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
        }
    }

    // set adapter
    public void setAdapter(List<Map<String, Object>> ls, ListView list) {
        adapter = new Myadapter_upload(getActivity(), ls);
        list.setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            if (!loadBusy.compareAndSet(false, true)) {
                return;
            }
            Message msg = new Message();
            int initid = 0;
            List<Map<String, Object>> newsList = adapter.getData();
            if (newsList != null && newsList.size() > 0) {
                String getid;
                if (newsList.get(newsList.size() - 1).get("id") == null) {
                    getid = "";
                } else {
                    getid = newsList.get(newsList.size() - 1).get("id").toString();
                }

                if (DecimalsHelper.isNumeric(getid)) {
                    initid = Integer.parseInt(getid);
                }
            }

            // The response is expected to be a String array, which mHandler reads.
            msg.obj = WebserviceImport.Gt_MyEqBug(10, "", initid, getActivity());
            // mHandler is created on the main thread with the fragment, so targeting it moves
            // parsing and adapter updates back onto the UI thread.
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Expects backinfo[0] to be "1" with JSON in backinfo[1]; otherwise backinfo[2] holds the
        // error text to show.
        public void handleMessage(Message msg) {
            // The loading footer is removed on the first response; later calls find no footer to
            // remove.
            list.removeFooterView(loading);
            List<Map<String, Object>> newData = new ArrayList<Map<String, Object>>();
            String[] backinfo = (String[]) msg.obj;
            if (backinfo[0].equals("1")) {
                newData = setJson(backinfo[1]);
            } else {
                Toast.makeText(getActivity(), backinfo[2], Toast.LENGTH_SHORT).show();
            }
            // On failure an empty list is appended, so the rows are unchanged but the busy flag is
            // still released.
            adapter.addListData(newData);
            // Cleared only after the rows are in the adapter, so the next load reads the new last
            // id.
            loadBusy.set(false);
        }
    };

    // set list with json
    private List<Map<String, Object>> setJson(String json) {
        List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();

        try {

            JSONObject all_obj = new JSONObject(json);
            if (all_obj.getString("ok").equals("true")) {
                String ds = all_obj.getString("ds");
                JSONArray objlist_js = new JSONArray(ds);
                for (int j = 0; j < objlist_js.length(); j++) {
                    JSONObject obj1 = (JSONObject) objlist_js.opt(j);
                    Map<String, Object> map = new HashMap<String, Object>();

                    for (int i = 0; i < str.length; i++) {
                        String set_json = obj1.getString(str[i]);
                        // getString renders a JSON null as the text "null", which is stored as an
                        // empty string.
                        if (set_json.equals("null")) {
                            set_json = "";
                        }

                        if (str[i].equals("FindTime") || str[i].equals("LogTime")) {
                            // Turns the T between date and time in ISO-style timestamps into a
                            // space.
                            set_json = set_json.replace("T", " ");
                        }

                        map.put(str[i], set_json);
                    }
                    ls.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
        }
        return ls;
    }

    @Override
    public void setData(String sql) {
        this.sql = sql;
        if (WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
            new Thread(loadRun).start();
        } else if (!WebserviceHelper.isOpenNetwork(getActivity()) && MyAppShared.getLoginFlag(getActivity()) == 1) {
            Toast.makeText(getActivity(), "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the data size belong to footer views and are ignored.
        if (position >= adapter.getData().size()) {
            return;
        }
        Intent m = new Intent();
        // The row's id must parse as an int; it is passed to the detail screen as the "id" extra.
        m.putExtra("id", Integer.parseInt(((Map<String, Object>) adapter.getData().get(position)).get("id").toString()));
        m.setClass(getActivity(), MyEqBug_Upload_Info.class);
        startActivity(m);
    }
}
