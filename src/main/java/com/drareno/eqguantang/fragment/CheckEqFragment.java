/*
 * Shows a paged, pull-to-refresh list of equipment check records for one plan and status, fetched
 * ten at a time from the web service and appended to CheckEqListAdapter. Paging uses the ID of the
 * last loaded row as a cursor, and the shared isLoading flag keeps refresh and load-more from
 * overlapping until LoadDataAsyncTask finishes a page. EventBus events trigger a refresh, and a
 * filter event stores its SQL for later requests, queuing a refresh if a load is in flight.
 * Tapping a row opens EqCheckActivity when the user holds right 129; otherwise it launches
 * CaptureActivity, and ScanAsyncTask looks up the scanned code.
 */
package com.drareno.eqguantang.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.XListView.XListView;
import com.drareno.eqguantang.activity.CaptureActivity;
import com.drareno.eqguantang.activity.EqCheckActivity;
import com.drareno.eqguantang.adapter.CheckEqListAdapter;
import com.drareno.eqguantang.bean.ModCheckObject;
import com.drareno.eqguantang.bean.SiftCheckPlanEqListObject;
import com.drareno.eqguantang.bean.WebResultBean;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.helper.RightsHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the XListView's refresh/load-more listener and its item click listener, so
 * all list gestures come back here.
 */
public class CheckEqFragment extends Fragment implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    private XListView mXListView;
    private CheckEqListAdapter adapter;
    private ProgressDialog mProgressDialog;

    /**
     * Request parameters read from the arguments in onCreate; status and planId are sent with each
     * page request, while fieldInfo is only forwarded to EqCheckActivity.
     */
    private int status = 0;
    private int planId = -1;
    private String fieldInfo = "";
    private TextView tv;
    /**
     * True from the start of a page request until its onPostExecute runs; onRefresh and onLoadMore
     * do nothing while it is set.
     */
    private boolean isLoading = false;
    /**
     * Stores the three values in the argument bundle, which onCreate reads back with getArguments,
     * so a fragment created without this factory has null arguments and onCreate throws.
     */
    public static CheckEqFragment getInstance(int status, int planId,
                                              String fieldInfo) {
        CheckEqFragment fragment = new CheckEqFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putInt("planId", planId);
        bundle.putString("fieldInfo", fieldInfo);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getInt("status");
        planId = getArguments().getInt("planId");
        fieldInfo = getArguments().getString("fieldInfo");
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gteq_fragment_checkeqlist, null);
        mXListView = (XListView) view.findViewById(R.id.list);
        tv = (TextView) view.findViewById(R.id.tv);
        mXListView.setXListViewListener(this);
        mXListView.setPullLoadEnable(true);
        mXListView.setPullRefreshEnable(true);
        mXListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new CheckEqListAdapter(getActivity());
        mXListView.setAdapter(adapter);
        // The adapter must exist before laodData, which reads its rows to pick the paging cursor.
        laodData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads the list from the first page whenever a ModCheckObject is posted.
     */
    public void onEventMainThread(ModCheckObject obj) {
        onRefresh();
    }

    /**
     * Filter clause from the latest SiftCheckPlanEqListObject; it stays empty until one arrives
     * and is sent as the last argument of every page request.
     */
    private String SQL = "";
    /**
     * Set when a filter arrives mid-load, because onRefresh is ignored then; the running load's
     * onPostExecute sees it and refreshes once with the new SQL.
     */
    private boolean refreshPending = false;

    public void onEventMainThread(SiftCheckPlanEqListObject obj) {
        SQL = obj.getSql();
        if (isLoading) {
            refreshPending = true;
        }
        onRefresh();
    }

    /**
     * Requests the page after the last row shown: the cursor is the last row's ID, or 0 when the
     * adapter is empty. For example, with rows ending at ID 57 it asks for 10 rows after 57.
     * Arguments travel as strings and are parsed back to integers in doInBackground.
     */
    private void laodData() {
        isLoading = true;
        int ID = 0;
        List<JSONObject> data = adapter.getData();
        try{
            if (data != null && !data.isEmpty()) {
                ID = data.get(data.size() - 1).getInt("ID");
            }
        }catch (JSONException e){
            e.printStackTrace();
            return;
        }
        new LoadDataAsyncTask().execute(String.valueOf(planId), "10",
                String.valueOf(ID), String.valueOf(status), "-1", "", SQL);
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Clearing the rows first makes laodData send cursor 0, so the reload starts from the
            // first page.
            adapter.setData(new ArrayList<JSONObject>());
            laodData();
            // Only updates the shown refresh time; the refresh indicator itself is stopped later
            // by stopLoad.
            onLoad();
        }

    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            laodData();
        }
    }

    private void onLoad() {
        Calendar c = Calendar.getInstance();
        // Builds a yyyy-MM-dd HH:mm stamp; Calendar.MONTH is zero-based, so month index 2 becomes
        // "03", and DecimalFormat("00") pads minute 7 to "07".
        String k = String.valueOf(c.get(Calendar.YEAR)) + "-"
                + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)
                + "-" + new DecimalFormat("00").format(c.get(Calendar.DATE))
                + " " + new DecimalFormat("00").format(c.get(Calendar.HOUR_OF_DAY))
                + ":" + new DecimalFormat("00").format(c.get(Calendar.MINUTE));
        mXListView.setRefreshTime(k);
    }

    private void stopLoad() {
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (RightsHelper.isHaveRight(129, getActivity())) {
            Intent intent = new Intent();
            intent.putExtra("fieldInfo", fieldInfo);
            // Subtracting one maps the list position to the adapter index, treating position 0 as
            // a row that holds no data.
            intent.putExtra("info", adapter.getData().get((int) (position - 1))
                    .toString());
            intent.putExtra("planId", planId);
            intent.setClass(getActivity(),
                    EqCheckActivity.class);
            startActivity(intent);
        } else {
            // Without the right, the user must scan first: the row's Eqbh and from=5 go to
            // CaptureActivity, whose result returns to onActivityResult under request code 1.
            Intent intent = new Intent();
            intent.putExtra("from", 5);
            try {
                intent.putExtra("eqbh", adapter.getData()
                        .get(position - 1).getString("Eqbh"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.setClass(getActivity(),
                    CaptureActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 returning result code 1 carries a scanned code in the "bar" extra; other
        // results are ignored.
        if (requestCode == 1
                && resultCode == 1) {
            String bar = data.getStringExtra("bar");
            // Dismissed in ScanAsyncTask.onPostExecute.
            mProgressDialog = ProgressDialog.show(getActivity(), null, "正在查询");
            ScanAsyncTask task = new ScanAsyncTask();
            task.execute(String.valueOf(planId), "10", bar);
        }
    }

    /**
     * Fetches one page on a background thread, then on the main thread appends it or reports the
     * failure and releases the loading flag.
     */
    class LoadDataAsyncTask extends AsyncTask<String, Void, WebResultBean> {

        @Override
        protected WebResultBean doInBackground(String... params) {
            return WebserviceImport.getEqCheckDetails(
                    Integer.parseInt(params[0]), Integer.parseInt(params[1]),
                    Integer.parseInt(params[2]), Integer.parseInt(params[3]),
                    Integer.parseInt(params[4]), params[5], params[6],
                    getActivity());
        }

        @Override
        protected void onPostExecute(WebResultBean result) {
            super.onPostExecute(result);
            // A numeric status above zero counts as success; anything else, including a
            // non-numeric status, shows the server's message instead.
            if (DecimalsHelper.isNumeric(result.getStatus())
                    && Integer.parseInt(result.getStatus()) > 0) {
                String s = result.getData();
                // An empty data string adds nothing and leaves the list as it was.
                if (!s.equals("")) {
                    try {
                        JSONArray array = new JSONArray(s);
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                        adapter.addListData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(getActivity(), result.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }
            // Runs after both success and failure, so a failed page still releases isLoading.
            stopLoad();
            isLoading = false;
            // Replays a refresh skipped while this load ran, so a filter change made mid-load
            // still takes effect.
            if (refreshPending) {
                refreshPending = false;
                onRefresh();
            }
        }

    }

    /**
     * Sends the scanned code in the slot where page requests pass an empty string, with cursor 0,
     * status 0 and no SQL, then opens the check screen for the match.
     */
    class ScanAsyncTask extends AsyncTask<String, Void, WebResultBean> {

        @Override
        protected WebResultBean doInBackground(String... params) {
            return WebserviceImport.getEqCheckDetails(
                    Integer.parseInt(params[0]), Integer.parseInt(params[1]),
                    0, 0, -1, params[2], "", getActivity());
        }

        @Override
        protected void onPostExecute(WebResultBean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (DecimalsHelper.isNumeric(result.getStatus())
                    && Integer.parseInt(result.getStatus()) > 0) {
                String s = result.getData();
                if (!s.equals("")) {
                    try {
                        JSONArray array = new JSONArray(s);
                        // An empty array means the code matched nothing, so the user is told and
                        // no screen opens.
                        if (array.length() == 0) {
                            Toast.makeText(getActivity(), "未查询到设备",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getJSONObject(i));
                        }
                        Intent intent = new Intent();
                        intent.putExtra("fieldInfo", fieldInfo);
                        // Only the first match is opened.
                        intent.putExtra("info", array.getJSONObject(0).toString());
                        intent.putExtra("planId", planId);
                        intent.setClass(
                                getActivity(),
                                EqCheckActivity.class);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(getActivity(), result.getMsg(),
                        Toast.LENGTH_SHORT).show();
            }

        }

    }
}
