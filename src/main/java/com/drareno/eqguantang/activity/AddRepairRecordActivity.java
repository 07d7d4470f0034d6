/*
 * Collects a repair record across four pager pages and uploads it as one JSON string. The pages
 * send field values back through setMap and setMapBug, which fill two maps, while the work-time
 * and parts lists are read on demand from page callbacks captured in onAttachFragment. Saving runs
 * a login and network check, the required-field checks and optional confirmation dialogs, then
 * starts a background thread that sends getJsonstr's output to WebserviceImport.addRepairRecord.
 * That thread posts the result to a main-thread Handler, which closes the screen on success.
 * Leaving by the back button or the back key asks for confirmation when isMod finds entered data.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.UpKeepTabsAdapter;
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.callback.Fragment3Callback;
import com.drareno.eqguantang.callback.Fragment4Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.dialog.AlertDialogHelper;
import com.drareno.eqguantang.fragment.Fragment_AddRepairRecord_AddEqBug;
import com.drareno.eqguantang.fragment.Fragment_AddRepairRecord_AddParts;
import com.drareno.eqguantang.fragment.Fragment_AddRepairRecord_AddRepair;
import com.drareno.eqguantang.fragment.Fragment_AddRepairRecord_AddWorkTime;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 添加维修记录
 * @Package com.drareno.eqguantang.activity
 */
public class AddRepairRecordActivity extends FragmentActivity implements View.OnClickListener, FragmentCallback {

    private Button bt_save;

    /**
     * Page order fixes the indexes 0 to 3 that the radio buttons select and that setWorkerName
     * relies on when it fetches page 1 from the adapter.
     */
    private final Class[] fragments = {Fragment_AddRepairRecord_AddEqBug.class,
            Fragment_AddRepairRecord_AddRepair.class, Fragment_AddRepairRecord_AddWorkTime.class,
            Fragment_AddRepairRecord_AddParts.class};
    /**
     * Shown just before the upload thread starts and dismissed by mHandler when the result
     * arrives.
     */
    private ProgressDialog dialog;
    private ImageButton back;
    /**
     * Filled only through setMap by the pages; read by isMod, the save checks and getJsonstr,
     * which casts each value to String.
     */
    private Map<String, Object> map;// 维修信息 主表数据
    /**
     * Filled only through setMapBug; getJsonstr sends its EqID, FindTime and BugDesc values as the
     * tb_EqBug object.
     */
    private Map<String, Object> map_bug;// 故障信息 主表数据

    // 定义FragmentTabHost对象
    private FragmentTabHost mTabHost;
    // 定义一个ViewPager(显示页)对象
    private ViewPager mViewPage;
    /**
     * Owns the real page fragments; setWorkerName reaches the page at index 1 through its getItem.
     */
    UpKeepTabsAdapter mTabsAdapter;

    /**
     * Each of the three callbacks is assigned in onAttachFragment and stays null until a fragment
     * implementing that interface attaches, yet isMod, do_upload, getJsonstr and several callback
     * methods call them directly.
     */
    private Fragment2Callback callback2;
    private Fragment3Callback callback3;
    private Fragment4Callback callback4;

    private RadioGroup mTabRg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_addrepairrecord);
        initControl();
        init();
    }

    private void initControl() {
        back = (ImageButton) findViewById(R.id.back);
        bt_save = (Button) findViewById(R.id.bt_save);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, because the tab host needs the fragment manager
        // to create its tab contents.
        mTabHost.setup(this, getSupportFragmentManager());
        mViewPage = (ViewPager) findViewById(R.id.pager);
        mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        // A limit of 4 is at least the number of other pages, so all four fragments stay created;
        // save and isMod read lists from pages that are not on screen.
        mViewPage.setOffscreenPageLimit(4);
        back.setOnClickListener(this);
        bt_save.setOnClickListener(this);
    }

    private void init() {

        map = new HashMap<String, Object>();
        map_bug = new HashMap<String, Object>();

        setFragment();
    }

    private void setFragment() {
        // The adapter is given the tab host, pager and radio group together; the tabs added to it
        // below carry the real page classes.
        mTabsAdapter = new UpKeepTabsAdapter(this, mTabHost, mViewPage, mTabRg);

        final int count = fragments.length;
        for (int i = 0; i < count; i++) {
            // 以序号作为TabSpec的标签
            TabHost.TabSpec label = mTabHost.newTabSpec(i + "").setIndicator(i + "");
            // The pager shows the pages; the (hidden) tab host only keeps the tab index, so it gets
            // empty fragments rather than second copies of the pages that would also take the callbacks.
            mTabHost.addTab(label, Fragment.class, null);
            // A separate TabSpec with the same tag i is built for the adapter, paired with the
            // page class at the same index in fragments.
            mTabsAdapter.addTab(mTabHost.newTabSpec(i + "").setIndicator(i + ""), fragments[i], null);
        }

        // 给Tab按钮设置一个监听器
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_rb_1:
                        mTabHost.setCurrentTab(0);
                        break;
                    case R.id.tab_rb_2:
                        mTabHost.setCurrentTab(1);

                        break;
                    case R.id.tab_rb_3:
                        mTabHost.setCurrentTab(2);
                        break;
                    case R.id.tab_rb_4:
                        mTabHost.setCurrentTab(3);
                        break;


                    default:
                        break;
                }
            }
        });
    }

    /**
     * Every attached fragment is tried against all three callback interfaces. A failed cast throws
     * ClassCastException, which is swallowed and leaves that field unchanged, so each field keeps
     * the latest attached fragment that implements its interface. The plain Fragment tabs
     * implement none of them and never overwrite a field.
     */
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            callback2 = (Fragment2Callback) fragment;
        } catch (Exception e) {
        }

        try {
            callback3 = (Fragment3Callback) fragment;
        } catch (Exception e) {
        }

        try {
            callback4 = (Fragment4Callback) fragment;
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                // When nothing has been entered, the screen closes at once; otherwise the dialog
                // lets the user leave without submitting or stay.
                if (isMod()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddRepairRecordActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
                    builder.setPositiveButton("不提交退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                } else {
                    finish();
                }
                break;
            case R.id.bt_save:
                // Saving needs both an open network and login flag 1. The else branch catches
                // every case where the flag is not 1, so a logged-out user is told to log in even
                // when the network is also down.
                if (WebserviceHelper.isOpenNetwork(AddRepairRecordActivity.this) && MyAppShared.getLoginFlag(AddRepairRecordActivity.this) == 1) {

                    // Both checks run, but the required header fields are reported first: with
                    // wtyy and wxtimeEnd blank, checkRequiredFields returns the first and third
                    // labels joined by a comma, and the dialog asks for those.
                    String isok = isCheckData(map_bug, map);
                    String checkhead = checkRequiredFields(map, new String[]{"wtyy", "wxbeginTime", "wxtimeEnd"}, new String[]{"工作描述", "维修开始时间", "维修结束时间"});
                    if (!checkhead.equals("")) {
                        AlertDialogHelper.showAlertDialog(AddRepairRecordActivity.this, "", "请填写" + checkhead);
                        return;
                    }
                    if (isok.equals("")) {
                        // An empty or null parts list does not block saving; the user can confirm
                        // that no parts were replaced and continue to do_upload.
                        List<Map<String, Object>> data = callback4.getData();
                        if (data != null && data.size() != 0) {
                            do_upload();
                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(AddRepairRecordActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("未填写更换备件的信息!");
                            builder.setPositiveButton("没有更换备件", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    do_upload();
                                }
                            });
                            builder.setNegativeButton("返回填写", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.create().show();
                        }
                    } else {
                        AlertDialogHelper.showAlertDialog(AddRepairRecordActivity.this, "", isok);
                    }
                } else if (!WebserviceHelper.isOpenNetwork(AddRepairRecordActivity.this) && MyAppShared.getLoginFlag(AddRepairRecordActivity.this) == 1) {
                    Toast.makeText(AddRepairRecordActivity.this, "网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddRepairRecordActivity.this, "请先登录账号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns true as soon as any listed repair key or bug key holds a value other than the empty
     * string, or the work-time or parts list has rows. A value of spaces counts as entered here
     * because nothing is trimmed.
     */
    private boolean isMod() {
        List<Map<String, Object>> data = callback3.getData();
        List<Map<String, Object>> data4 = callback4.getData();
        String[] filed_main = new String[]{"RepairMans", "wxzt", "wxjb", "stopTime", "wxfy", "wtyy", "wxbeginTime", "wxtimeEnd", "useTime"};
        String[] filed_bug = new String[]{"EqID", "FindTime", "BugDesc"};
        boolean ismainchange = false;
        for (String string : filed_main) {
            if (map.get(string) != null && !map.get(string).equals("")) {
                ismainchange = true;
                break;
            }
        }

        boolean isbugchange = false;
        for (String string : filed_bug) {
            if (map_bug.get(string) != null && !map_bug.get(string).equals("")) {
                isbugchange = true;
                break;
            }
        }

        boolean worktime = false;
        if (data != null && data.size() > 0) {
            worktime = true;
        }

        boolean partshange = false;
        if (data4 != null && data4.size() > 0) {
            partshange = true;
        }

        if (ismainchange || isbugchange || worktime || partshange) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * field and filedname are parallel arrays indexed together, and the loop runs over filedname's
     * length. Values are trimmed, so null, empty and all-space values all count as missing. The
     * result is the missing labels joined by commas in array order, or an empty string when every
     * field is filled or the map is null.
     */
    private String checkRequiredFields(Map<String, Object> map, String[] field, String[] filedname) {
        String noformat = "";
        if (map != null && filedname != null && filedname.length > 0) {
            for (int i = 0; i < filedname.length; i++) {
                Object fieldobj = map.get(field[i]);
                String value = "";
                if (fieldobj != null) {
                    value = fieldobj.toString().trim();
                }
                if (value.equals("")) {
                    if (noformat.equals("")) {
                        noformat = filedname[i];
                    } else {
                        noformat += "," + filedname[i];
                    }
                }
            }
        }
        return noformat;
    }

    /**
     * A null or empty work-time list, or any row without WorkHour, brings up a warning whose
     * continue button still submits. Each route stores the progress dialog in the field before
     * starting the thread, so mHandler can dismiss it.
     */
    private void do_upload() {
        List<Map<String, Object>> data = callback3.getData();
        if (data == null || data.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddRepairRecordActivity.this);
            builder.setTitle("提示");
            builder.setMessage("未填写维修工作量,若不填写,会对工作量统计造成影响!");
            builder.setPositiveButton("继续提交", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AddRepairRecordActivity.this.dialog = ProgressDialog.show(AddRepairRecordActivity.this, null, "正在提交");
                    new Thread(loadRun).start();
                }
            });
            builder.setNegativeButton("返回填写", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else if (!isHaveWorkMan(data)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddRepairRecordActivity.this);
            builder.setTitle("提示");
            builder.setMessage("未填写维修工作量,若不填写,会对工作量统计造成影响!");
            builder.setPositiveButton("继续提交", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    AddRepairRecordActivity.this.dialog = ProgressDialog.show(AddRepairRecordActivity.this, null, "正在提交");
                    new Thread(loadRun).start();
                }
            });
            builder.setNegativeButton("返回填写", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        } else {
            dialog = ProgressDialog.show(AddRepairRecordActivity.this, null, "正在提交");
            new Thread(loadRun).start();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure's message is returned; an empty
     * string means all five values are present. Unlike checkRequiredFields, values are not trimmed
     * here.
     */
    private String isCheckData(Map<String, Object> mapbug, Map<String, Object> mapreapir) {
        Object eqbh = mapbug.get("EqID");
        if (eqbh == null || eqbh.toString().equals("")) {
            return "请选择设备";
        }
        Object faultfTime = mapbug.get("FindTime");
        if (faultfTime == null || faultfTime.toString().equals("")) {
            return "请填写故障发现时间";
        }
        Object faulfcontent = mapbug.get("BugDesc");
        if (faulfcontent == null || faulfcontent.toString().equals("")) {
            return "请填写故障描述";
        }
        Object Type = mapreapir.get("wxbeginTime");
        if (Type == null || Type.toString().equals("")) {
            return "请选择维修开始时间";
        }
        Object validity = mapreapir.get("wxtimeEnd");
        if (validity == null || validity.toString().equals("")) {
            return "请选择维修结束时间";
        }

        return "";
    }

    /**
     * Returns true for an empty list, and false at the first row whose WorkHour is null or empty.
     */
    private boolean isHaveWorkMan(List<Map<String, Object>> data) {
        boolean ishave = true;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).get("WorkHour") == null || data.get(i).get("WorkHour").toString().equals("")) {
                ishave = false;
                break;
            }
        }
        return ishave;
    }

    /**
     * Runs off the main thread, so the blocking web service call does not freeze the screen;
     * getJsonstr is also called here and reads the page callbacks from this thread.
     */
    Runnable loadRun = new Runnable() {
        @SuppressLint("HandlerLeak")
        public void run() {
            Message msg = new Message();
            // The service result, a String array, travels as msg.obj to mHandler, which reads
            // elements 0 and 2.
            msg.obj = WebserviceImport.addRepairRecord(getJsonstr(), AddRepairRecordActivity.this);
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dialog.dismiss();
            String[] json = (String[]) msg.obj;

            // Only "1" in element 0 sets result code 1 and finishes the screen; in every case
            // element 2 is shown as a Toast.
            if (json[0].equals("1")) {
                Intent intent = new Intent();
                setResult(1, intent);
                finish();

            }
            Toast.makeText(AddRepairRecordActivity.this, json[2], Toast.LENGTH_SHORT).show();

        }

        ;
    };

    /**
     * Builds tb_EqBug and tb_Repair objects from the two maps and tb_ManWork and tb_RepairParts
     * arrays from the page lists, writing an empty string for every missing value. For example, a
     * work row with id 7, xm A and WorkHour 2 becomes an entry with manid 7, name A, WorkHour 2
     * and empty WorkBegin and WorkEnd. A JSONException leaves the result as an empty string.
     */
    private String getJsonstr() {
        String json = "";
        List<Map<String, Object>> data = callback3.getData();
        List<Map<String, Object>> data2 = callback4.getData();
        String[] filed_bug = new String[]{"EqID", "FindTime", "BugDesc"};
        String[] filed_repair = new String[]{"RepairMans", "wxjb", "isStop", "stopTime", "wxfy", "wtyy", "useTime", "gzlb", "FaultClassIndex", "FaultCause", "wxbeginTime", "wxtimeEnd", "RepairRes1", "RepairRes2"};
        String[] filed_WorkMan = new String[]{"manid", "name", "WorkHour", "WorkBegin", "WorkEnd"};
        String[] filed_WorkMan1 = new String[]{"id", "xm", "WorkHour", "WorkBegin", "WorkEnd"};
        String[] filed_Part = new String[]{"NewSn", "OldSn", "pjid", "sl"};
        if (map != null && map_bug != null) {
            JSONObject jsonObjSumit = new JSONObject();
            JSONObject jsonObjBug = new JSONObject();
            JSONObject jsonObjRepair = new JSONObject();
            JSONObject jsonObjF = new JSONObject();
            JSONObject jsonObjB = new JSONObject();

            JSONArray jsonArrayWorkMan = new JSONArray();
            JSONArray jsonArrayeqParts = new JSONArray();


            try {
                for (int i = 0; i < filed_bug.length; i++) {
                    // The cast holds for values stored through setMapBug, which only accepts
                    // String values.
                    String val = (String) map_bug.get(filed_bug[i]);
                    if (val == null) {
                        val = "";
                    }
                    jsonObjBug.put(filed_bug[i], val);
                }
                jsonObjSumit.put("tb_EqBug", jsonObjBug);


                for (int i = 0; i < filed_repair.length; i++) {
                    String val = (String) map.get(filed_repair[i]);
                    if (val == null) {
                        val = "";
                    }
                    jsonObjRepair.put(filed_repair[i], val);
                }
                jsonObjSumit.put("tb_Repair", jsonObjRepair);


                if (data != null && data.size() > 0) {
                    for (int j = 0; j < data.size(); j++) {
                        JSONObject jsonObjeqw = new JSONObject();
                        // filed_WorkMan and filed_WorkMan1 are parallel: each value is read under
                        // the list row's key and written under the output key at the same index.
                        for (int i = 0; i < filed_WorkMan.length; i++) {
                            String val = (String) data.get(j).get(filed_WorkMan1[i]);
                            if (val == null) {
                                val = "";
                            }
                            jsonObjeqw.put(filed_WorkMan[i], val);
                        }
                        jsonArrayWorkMan.put(jsonObjeqw);
                    }
                    jsonObjSumit.put("tb_ManWork", jsonArrayWorkMan);
                } else {
                    // With org.json, putting null removes the key, so an empty work-time list
                    // leaves tb_ManWork out of the JSON entirely.
                    jsonObjSumit.put("tb_ManWork", null);
                }

                if (data2 != null && data2.size() > 0) {
                    for (int j = 0; j < data2.size(); j++) {
                        JSONObject jsonObjeqp = new JSONObject();
                        for (int i = 0; i < filed_Part.length; i++) {
                            String val = "";
                            // Each part row keeps the part id under "id", and it is sent under
                            // "pjid"; the other three keys are copied unchanged.
                            if (filed_Part[i].equals("pjid")) {
                                val = (String) data2.get(j).get("id");
                            } else {
                                val = (String) data2.get(j).get(filed_Part[i]);
                            }
                            if (val == null) {
                                val = "";
                            }
                            jsonObjeqp.put(filed_Part[i], val);
                        }
                        jsonArrayeqParts.put(jsonObjeqp);
                    }
                    jsonObjSumit.put("tb_RepairParts", jsonArrayeqParts);
                } else {
                    // As with tb_ManWork, an empty parts list leaves tb_RepairParts out of the
                    // JSON.
                    jsonObjSumit.put("tb_RepairParts", null);
                }


                json = jsonObjSumit.toString();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key with the same confirmation as the back button in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isMod()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddRepairRecordActivity.this);
                builder.setTitle("提示");
                builder.setMessage("单据未提交，请确认后再退出，以免造成数据丢失!!!");
                builder.setPositiveButton("不提交退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            } else {
                finish();
            }
            // 已自行处理返回键，不再交给默认处理，否则确认框会被直接关闭
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by FragmentCallback; this screen has nothing to do for it.
     */
    @Override
    public void setLayoutStop(boolean isshow) {

    }

    /**
     * Called by the pages whenever a repair field changes; a later call with the same key replaces
     * the earlier value.
     */
    @Override
    public void setMap(String key, String value) {
        map.put(key, value);
    }

    /**
     * Forwards the list to whichever attached fragment implements Fragment3Callback.
     */
    @Override
    public void setWorkTime(List<Map<String, Object>> list) {
        callback3.setList(list);
    }

    @Override
    public void setStatus(String status) {

    }

    /**
     * Reads the list from the Fragment3Callback fragment each time it is called, rather than from
     * a copy held by the activity.
     */
    @Override
    public List<Map<String, Object>> getWorkTimeList() {
        return callback3.getData();
    }

    /**
     * Sends the workers both to the Fragment2Callback fragment and, through the adapter, to the
     * page at index 1, so both receive the same list.
     */
    @Override
    public void setWorkerName(List<Map<String, Object>> value) {
        callback2.setWorker(value);
        Fragment_AddRepairRecord_AddRepair  fragment = (Fragment_AddRepairRecord_AddRepair)mTabsAdapter.getItem(1);
        fragment.setWorkerff(value);
    }

    /**
     * Called by the pages for bug fields; a later call with the same key replaces the earlier
     * value.
     */
    @Override
    public void setMapBug(String key, String value) {
        map_bug.put(key, value);
    }

    /**
     * Reads the current worker value from the Fragment2Callback fragment.
     */
    @Override
    public String getWorkerName() {
        String name = callback2.getWorker();
        return name;
    }

    /**
     * Required by FragmentCallback; this screen returns null here and from the three methods
     * below.
     */
    @Override
    public String callback_getID() {
        return null;
    }

    @Override
    public String getData() {
        return null;
    }

    @Override
    public String getEqbh() {
        return null;
    }

    @Override
    public String getStatus() {
        return null;
    }

}
