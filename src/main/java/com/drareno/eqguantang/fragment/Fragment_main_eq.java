/*
 * Shows the equipment home screen: a device count and seven tiles that open the equipment, defect,
 * repair, verification, repair-record and appointment screens. Each onStart either counts the
 * local tb_Eq rows, when the stored login flag is not 1, or runs loadRun on a new thread. loadRun
 * fetches main data from the web service and passes the String[] result to mHandler. mHandler sets
 * the three permission flags that onClick checks, shows the server's device count and rewrites the
 * hidden-item groups in tb_Conf. Until a successful reply sets them, the flags stay false, so the
 * guarded tiles only show a no-permission alert.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.AddRepairRecordActivity;
import com.drareno.eqguantang.activity.Add_Eq;
import com.drareno.eqguantang.activity.Add_EqBug;
import com.drareno.eqguantang.activity.AppointRepairListActivity;
import com.drareno.eqguantang.activity.EqBugImg;
import com.drareno.eqguantang.activity.Eq_List;
import com.drareno.eqguantang.activity.RepairListActivity;
import com.drareno.eqguantang.activity.VerifyListActivity;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.dialog.AlertDialogHelper;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备页面底
 */
public class Fragment_main_eq extends Fragment implements View.OnClickListener {
    /**
     * Recreated on every onStart; mHandler also writes through it, which works because loadRun is
     * only started after this assignment in onStart.
     */
    private DataBaseMethod dm;
    private TextView tv_eqcount;
    private LinearLayout bt_eqlist, bt_addeqbug, bt_repairlist, bt_addeq, bt_verifylist, bt_addrepair_record, bt_appoint;
    /**
     * The three flags start false and are only changed by mHandler, so when the user is logged out
     * they stay false for the life of the fragment.
     */
    private boolean isRightAppoint = false;// 是否有预约权限
    private boolean isRightAddRepairRecord = false;// 是否有添加维修记录权限
    private boolean isAddEq = false;// 是否有添加设备权限

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gteq_fragment_main_eq, container, false);
        tv_eqcount = (TextView) view.findViewById(R.id.tv_eqcount);
        bt_eqlist = (LinearLayout) view.findViewById(R.id.bt_eqlist);
        bt_addeqbug = (LinearLayout) view.findViewById(R.id.bt_addeqbug);
        bt_addeq = (LinearLayout) view.findViewById(R.id.bt_addeq);
        bt_repairlist = (LinearLayout) view.findViewById(R.id.bt_repairlist);
        bt_verifylist = (LinearLayout) view.findViewById(R.id.bt_verifylist);
        bt_addrepair_record = (LinearLayout) view.findViewById(R.id.bt_addrepair_record);
        bt_appoint = (LinearLayout) view.findViewById(R.id.bt_appoint);

        bt_eqlist.setOnClickListener(this);
        bt_addeqbug.setOnClickListener(this);
        bt_repairlist.setOnClickListener(this);
        bt_addeq.setOnClickListener(this);
        bt_verifylist.setOnClickListener(this);
        bt_addrepair_record.setOnClickListener(this);
        bt_appoint.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        dm = new DataBaseMethod(getActivity());
        if (MyAppShared.getLoginFlag(getActivity()) == 1) {
            new Thread(loadRun).start();
        } else {
            // Selects the id column of tb_Eq with an empty condition; the count shown is the list
            // size, and a null or empty result shows 0.
            List listMap = dm.select_tb(new String[]{"id"}, "",
                    "tb_Eq");
            if (listMap != null && listMap.size() > 0) {
                tv_eqcount.setText("总共" + listMap.size() + "台设备");
            } else {
                tv_eqcount.setText("总共0台设备");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_eqlist:
                // Passes the current isAddEq value along, so Eq_List gets the permission as it
                // stood at the moment of the click.
                intent.putExtra("sql", "");
                intent.putExtra("from", 0);
                intent.putExtra("isAddEq", isAddEq);
                intent.setClass(getActivity(), Eq_List.class);
                startActivity(intent);
                break;

            case R.id.bt_addeqbug:
                // 添加设备缺陷记录
                intent.setClass(getActivity(), Add_EqBug.class);
                intent.putExtra("isinfo", false);
                intent.putExtra("from", 0);
                startActivity(intent);
                break;

            case R.id.bt_addeq:
                // 判断添加设备权限
                if (isAddEq) {
                    // Resets the static image path held by EqBugImg before Add_Eq opens.
                    EqBugImg.imgpath = "";
                    intent.putExtra("from", 0);
                    intent.setClass(getActivity(), Add_Eq.class);
                    startActivity(intent);
                } else {
                    AlertDialogHelper.showAlertDialog(getActivity(), "", "对不起，没有操作权限");
                }
                break;

            case R.id.bt_verifylist:
                intent.setClass(getActivity(), VerifyListActivity.class);
                startActivity(intent);

                break;
            case R.id.bt_repairlist:
                intent.setClass(getActivity(), RepairListActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_addrepair_record:
                // 判断添加维修记录权限
                if (isRightAddRepairRecord) {
                    intent.setClass(getActivity(), AddRepairRecordActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialogHelper.showAlertDialog(getActivity(), "", "对不起，没有操作权限");
                }
                break;
            case R.id.bt_appoint:
                // 判断预约权限
                if (isRightAppoint) {
                    intent.setClass(getActivity(), AppointRepairListActivity.class);
                    startActivity(intent);
                } else {
                    AlertDialogHelper.showAlertDialog(getActivity(), "", "对不起，没有操作权限");
                }
                break;
        }

    }

    /**
     * 软件升级界面
     */

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("即将更新，工程师努力正在测试调试中....");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Turns a JSON array of objects into rows of {GID, ItemID, ItemV} strings in array order. For
     * example, [{"GID":"a","ItemID":1,"ItemV":"x"}] gives one row {"a","1","x"}. A null or empty
     * string gives an empty list, and an element without one of the keys throws JSONException.
     */
    private List<String[]> parseConfRows(String defJson) throws JSONException {
        List<String[]> rows = new ArrayList<String[]>();
        if (defJson != null && !defJson.equals("")) {
            JSONArray jsonArr = new JSONArray(defJson);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                rows.add(new String[]{jsonObj.get("GID").toString(), jsonObj.get("ItemID").toString(),
                        jsonObj.get("ItemV").toString()});
            }
        }
        return rows;
    }

    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {

        @Override
        public void run() {

            // Runs on the worker thread, so the network call stays off the UI thread; the result
            // array is delivered to mHandler as msg.obj.
            Message msg = new Message();
            msg.obj = WebserviceImport.getMainData(getActivity());
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String[] strarr = (String[]) msg.obj;
            // Only status "1" is handled; any other reply is dropped without notice and leaves the
            // flags and tb_Conf as they were.
            if (strarr[0].equals("1")) {
                try {
                    JSONObject json = new JSONObject(strarr[1]);
                    // 是否有预约权限
                    Object objAppointRight = json.get("AppointRight");
                    // json.get throws when the key is absent, which jumps to the catch before any
                    // flag changes. A JSON null turns into the text "null", which parses to false.
                    isRightAppoint = objAppointRight == null ? false : Boolean.parseBoolean(objAppointRight.toString());
                    // 是否有添加维修记录权限
                    Object objAddRepairRecordRight;
                    // A missing or null value defaults to "true", so this permission is granted
                    // unless the server sends a value that does not parse as true, such as false.
                    if (json.isNull("AddRepairRecordRight"))
                        objAddRepairRecordRight = "true";
                    else
                        objAddRepairRecordRight = json.get("AddRepairRecordRight");
                    isRightAddRepairRecord = objAddRepairRecordRight == null ? false : Boolean
                            .parseBoolean(objAddRepairRecordRight.toString());
                    // 是否有添加设备权限
                    Object objAddEq;
                    if (json.isNull("AddEq"))
                        objAddEq = "true";
                    else
                        objAddEq = json.get("AddEq");
                    isAddEq = objAddEq == null ? false : Boolean.parseBoolean(objAddEq.toString());

                    // getString throws when eqCount is absent; the flags set above are kept, but
                    // the count and tb_Conf are not touched.
                    String eqcountStr = json.getString("eqCount");
                    if (DecimalsHelper.isNumeric(eqcountStr))
                        tv_eqcount.setText("总共" + eqcountStr + "台设备");
                    // Both arrays are parsed before anything is deleted, so a malformed array
                    // throws before tb_Conf changes and the old rows survive.
                    String EqBugDefinedJson = json.getString("EqBugDefined");
                    // 维修选项
                    String RepairDefinedJson = json.getString("RepairDefined");
                    // 报修单隐藏项
                    List<String[]> eqBugRows = parseConfRows(EqBugDefinedJson);
                    // 维修隐藏项
                    List<String[]> repairRows = parseConfRows(RepairDefinedJson);
                    // 删除掉报修单隐藏项
                    dm.del_tb("tb_Conf", " where GID='报修单隐藏项'");
                    // Each row is inserted with the GID that came from the server, not the GID
                    // used in the delete above.
                    for (String[] row : eqBugRows) {
                        dm.Insert_into("tb_Conf", new String[]{"GID", "ItemID", "ItemV"}, row);
                    }
                    // 删除掉维修单隐藏项
                    dm.del_tb("tb_Conf", " where GID='维修单隐藏项'");
                    for (String[] row : repairRows) {
                        dm.Insert_into("tb_Conf", new String[]{"GID", "ItemID", "ItemV"}, row);
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the user gets no message.
                    e.printStackTrace();
                }
            }
        }

        ;
    };

}
