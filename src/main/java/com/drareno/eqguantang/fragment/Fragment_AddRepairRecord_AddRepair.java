/*
 * Builds the repair part of a repair-record entry screen and pushes every value to the host
 * activity as soon as it changes, through FragmentCallback.setMap under a fixed key, so the host
 * always holds the record being built. Repair level and fault cause lists are fetched from the web
 * service on a plain background thread. A main-thread Handler then dismisses the shared progress
 * dialog and shows a single-choice list. The fault-class list is first copied into the local
 * tb_FaultClass table, and then a picker activity is opened. Picker activities answer through
 * onActivityResult under request codes 1 to 3, where result code 1 means a value was accepted. The
 * host must implement FragmentCallback, because onAttach casts it and every listener calls it.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.ChoseRepairManWorkTimeListActivity;
import com.drareno.eqguantang.activity.EqBugDesc;
import com.drareno.eqguantang.activity.Gzlb_Choce;
import com.drareno.eqguantang.callback.Fragment2Callback;
import com.drareno.eqguantang.callback.FragmentCallback;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.dialog.AlertDialogHelper;
import com.drareno.eqguantang.helper.DateHelper;
import com.drareno.eqguantang.helper.DecimalsHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Through Fragment2Callback the host can also read the description map and worker text, or push a
 * worker list into this screen.
 */
public class Fragment_AddRepairRecord_AddRepair extends Fragment implements
        View.OnClickListener, Fragment2Callback
{

    /**
     * Only the "wtyy" entry is ever put here, and that happens in getData; every other field goes
     * straight to callback instead.
     */
    private Map<String, Object> map;
    /**
     * Stays null until onAttach, so no listener may fire before the fragment is attached.
     */
    private FragmentCallback callback = null;
    /**
     * Assigned just before each background load starts, and dismissed first thing in the matching
     * Handler so the spinner closes on both error and success.
     */
    private ProgressDialog dialog;

    private TextView text_group;
    private TextView text_worker;
    private TextView text_repairlev;
    private TextView text_gzlb;
    private TextView text_desc;
    private TextView text_time_begin;
    private TextView text_time_end;
    private TextView text_cause;
    private TextView text_name_res1;
    private TextView text_name_res2;
    private TextView text_times;

    private EditText edit_res2;
    private EditText edit_res1;
    private EditText edit_time_stop;
    private EditText edit_times;
    private EditText edit_cost;

    private LinearLayout layout_res1;
    private LinearLayout layout_res2;
    private LinearLayout layout_repairman;
    private LinearLayout layout_repairlev;
    private LinearLayout layout_desc;
    private LinearLayout layout_gzlb;
    private LinearLayout layout_cause;
    private LinearLayout layout_begin;
    private LinearLayout layout_end;
    private CheckBox ck_stop;

    private String status = "";
    /**
     * The last accepted work description, sent to the host under "wtyy" and again by getData.
     */
    private String desc = "";
    /**
     * Comma-joined names of the last worker list applied by onActivityResult, setWorker or
     * setWorkerff.
     */
    private String sworker = "";
    private DataBaseMethod dm;

    /**
     * Serves both as the keys read from each downloaded row and as the column list for the
     * tb_FaultClass insert, so values[j] always lines up with column j.
     */
    private String[] faultClassColumns = { "ID", "name", "lev", "PID", "ord",
            "sindex", "fullName", "code", "py" };

    /**
     * Columns requested from Gt_Conf and read from the local tb_Conf; the display text of each
     * entry is in ItemV.
     */
    private String[] confColumns = { "id", "GID", "ItemID", "ItemV", "ord" };

    @SuppressLint("HandlerLeak")
    Runnable repairlevloadRun = new Runnable() {

        @Override
        public void run()
        {
            String str = " GID='维修级别'";
            Message msg = new Message();

            msg.obj = WebserviceImport.Gt_bystr(str, "Gt_Conf", confColumns,
                    getActivity());
            msg.setTarget(repairlevmHandler);
            repairlevmHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler repairlevmHandler = new Handler() {

        public void handleMessage(Message msg)
        {
            if (getActivity() == null)
            {
                return;
            }
            dialog.dismiss();
            // A null or empty list covers both a failed call and a filter that matched nothing,
            // and either way only a toast is shown.
            List<Map<String, Object>> dlist = (List<Map<String, Object>>) msg.obj;

            if (dlist == null || dlist.size() == 0)
            {
                Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The array is one longer than the list because index 0 is the "no restriction" entry;
            // with 3 rows, row j lands at j+1, giving 4 choices.
            final String[] choices = new String[dlist.size() + 1];
            choices[0] = "不限";
            for (int j = 0; j < dlist.size(); j++)
            {
                Map<String, Object> dmap = dlist.get(j);

                choices[j + 1] = (String) dmap.get("ItemV");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // -1 leaves no item preselected, so the user must tap one.
            builder.setSingleChoiceItems(choices, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int which)
                        {
                            // Picking entry 0 clears the field, so the host receives an empty
                            // "wxjb" rather than the placeholder text.
                            if (which == 0)
                            {
                                text_repairlev.setText("");
                            }
                            else
                            {
                                text_repairlev.setText(choices[which]);
                            }
                            // The value is read back from the TextView after it is set, so the
                            // host always gets exactly what is displayed.
                            callback.setMap("wxjb", text_repairlev.getText()
                                    .toString());
                            // Here dialog is the choice dialog passed in, which shadows the
                            // progress dialog field.
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    };

    @SuppressLint("HandlerLeak")
    Runnable causeloadRun = new Runnable() {

        @Override
        public void run()
        {
            String str = " GID='故障原因'";
            Message msg = new Message();

            msg.obj = WebserviceImport.Gt_bystr(str, "Gt_Conf", confColumns,
                    getActivity());
            msg.setTarget(causemHandler);
            causemHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler causemHandler = new Handler() {

        public void handleMessage(Message msg)
        {
            if (getActivity() == null)
            {
                return;
            }
            dialog.dismiss();
            List<Map<String, Object>> dlist = (List<Map<String, Object>>) msg.obj;

            if (dlist == null || dlist.size() == 0)
            {
                Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            final String[] choices = new String[dlist.size() + 1];
            choices[0] = "不限";
            for (int j = 0; j < dlist.size(); j++)
            {
                Map<String, Object> dmap = dlist.get(j);

                choices[j + 1] = (String) dmap.get("ItemV");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setSingleChoiceItems(choices, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                final int which)
                        {
                            if (which == 0)
                            {
                                // Picking entry 0 clears the cause, and the host then receives an
                                // empty "FaultCause".
                                text_cause.setText("");
                            }
                            else
                            {
                                text_cause.setText(choices[which]);
                            }
                            callback.setMap("FaultCause", text_cause.getText()
                                    .toString());
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * The empty filter asks Gt_FaultClass for all rows, and a non-empty answer replaces the local
     * table before the picker opens.
     */
    Runnable gzlbloadRun = new Runnable() {

        @Override
        public void run()
        {
            String str = "";
            Message msg = new Message();
            DataBaseMethod m_dm;
            List<Map<String, Object>> dlist;
            // Taken before the call, as the screen may be left while it runs.
            Context context = getActivity();

            dlist = WebserviceImport.Gt_bystr(str, "Gt_FaultClass",
                    faultClassColumns, context);

            // refresh the local fault class table with the downloaded rows
            if (dlist != null && dlist.size() != 0)
            {
                m_dm = new DataBaseMethod(context);
                DataBaseImport dbi = new DataBaseImport(context,
                        "eqguantang.db", null, 1);
                SQLiteDatabase db = dbi.getWritableDatabase();
                // Delete and inserts share one transaction, so if any step throws, endTransaction
                // runs without setTransactionSuccessful and the earlier rows are kept.
                db.beginTransaction();
                try
                {
                    m_dm.del_tb_sw("tb_FaultClass", "", db);
                    // One array is reused for every row; each inner loop overwrites all slots
                    // before the insert.
                    String[] values = new String[faultClassColumns.length];
                    for (int i = 0; i < dlist.size(); i++)
                    {
                        for (int j = 0; j < faultClassColumns.length; j++)
                        {
                            // A non-string value throws ClassCastException here, which the catch
                            // below turns into a rolled-back refresh.
                            values[j] = (String) dlist.get(i).get(faultClassColumns[j]);
                        }
                        m_dm.Insert_into_sw("tb_FaultClass", faultClassColumns,
                                values, db);
                    }
                    db.setTransactionSuccessful();
                }
                catch (Exception e)
                {
                    // what becomes -1 only after a failed refresh and stays 0 otherwise.
                    msg.what = -1;
                }
                finally
                {
                    db.endTransaction();
                }
                db.close();
            }
            // The message is sent whether the download was empty, failed or succeeded, so the
            // picker opens in every case.
            msg.setTarget(gzlbmHandler);
            gzlbmHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler gzlbmHandler = new Handler() {

        public void handleMessage(Message msg)
        {
            if (getActivity() == null)
            {
                return;
            }
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("from", 2);
            intent.setClass(getActivity(), Gzlb_Choce.class);
            // Request code 3 is matched in onActivityResult, which reads the chosen class name and
            // index from the result.
            startActivityForResult(intent, 3);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        map = new HashMap<String, Object>();
        // getActivity is non-null here because onAttach runs before onCreate.
        dm = new DataBaseMethod(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.gteq_fragment_addrepair_repair,
                container, false);
        initControl(view);
        return view;
    }

    /**
     * Binds every view, then wires clicks to onClick and each edit field to a watcher that
     * forwards its full current text to the host.
     */
    private void initControl(View view)
    {
        text_group = (TextView) view.findViewById(R.id.text_eqbug_group);
        text_worker = (TextView) view.findViewById(R.id.text_eqbug_worker);
        text_repairlev = (TextView) view.findViewById(R.id.text_eqbug_repairlev);
        text_gzlb = (TextView) view.findViewById(R.id.text_eqbug_gzlb);
        text_desc = (TextView) view.findViewById(R.id.text_eqbug_desc);
        text_time_begin = (TextView) view
                .findViewById(R.id.text_eqbug_time_begin);
        text_time_end = (TextView) view.findViewById(R.id.text_eqbug_time_end);
        text_cause = (TextView) view.findViewById(R.id.text_eqbug_cause);
        text_name_res1 = (TextView) view.findViewById(R.id.res1_name);
        text_name_res2 = (TextView) view.findViewById(R.id.res2_name);

        edit_res2 = (EditText) view.findViewById(R.id.edit_res2);
        edit_res1 = (EditText) view.findViewById(R.id.edit_res1);

        edit_time_stop = (EditText) view.findViewById(R.id.edit_time_stop);
        edit_cost = (EditText) view.findViewById(R.id.edit_cost);
        edit_times = (EditText) view.findViewById(R.id.edit_times);

        layout_res1 = (LinearLayout) view.findViewById(R.id.layout_res1);
        layout_res2 = (LinearLayout) view.findViewById(R.id.layout_res2);

        layout_repairman = (LinearLayout) view
                .findViewById(R.id.layout_eqbug_worker);
        layout_repairlev = (LinearLayout) view
                .findViewById(R.id.layout_eqbug_repairlev);
        layout_desc = (LinearLayout) view.findViewById(R.id.layout_eqbug_desc);
        layout_gzlb = (LinearLayout) view.findViewById(R.id.layout_eqbug_gzlb);
        layout_cause = (LinearLayout) view
                .findViewById(R.id.layout_eqbug_cause);
        layout_begin = (LinearLayout) view
                .findViewById(R.id.layout_eqbug_time_begin);
        layout_end = (LinearLayout) view
                .findViewById(R.id.layout_eqbug_time_end);
        ck_stop = (CheckBox) view.findViewById(R.id.check_isstop);

        layout_repairman.setOnClickListener(this);
        layout_repairlev.setOnClickListener(this);
        layout_desc.setOnClickListener(this);
        layout_gzlb.setOnClickListener(this);
        layout_cause.setOnClickListener(this);
        layout_begin.setOnClickListener(this);
        layout_end.setOnClickListener(this);

        ck_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The flag is sent as the text "true" or "false".
                callback.setMap("isStop", isChecked + "");
                if (isChecked)
                {
                    edit_time_stop.setHint("请填写停机时间");
                    edit_time_stop.setEnabled(true);
                    // The stop time is prefilled with the hours between begin and end; getUseTime
                    // returns an empty string if either time is unset.
                    edit_time_stop.setText(getUseTime(text_time_begin.getText()
                            .toString(), text_time_end.getText().toString(),
                            "0"));
                }
                else
                {
                    // Clearing the text also fires the stopTime watcher, so the host's "stopTime"
                    // becomes empty when the box is unchecked.
                    edit_time_stop.setEnabled(false);
                    edit_time_stop.setText("");
                    edit_time_stop.setHint("请先选择是否停机");
                }
            }
        });

        edit_res1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // onTextChanged receives the whole current text, not just the change, so the host
                // value always equals the field after each keystroke.
                callback.setMap("RepairRes1", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        edit_res2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                callback.setMap("RepairRes2", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        edit_time_stop.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                callback.setMap("stopTime", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        edit_cost.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Cost goes to the host as typed text under "wxfy"; no number check is made here.
                callback.setMap("wxfy", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        edit_times.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Hours are sent as text under "useTime", whether typed by the user or filled in
                // by a date pick.
                callback.setMap("useTime", s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onStart()
    {
        // Runs on every start, so the group from shared preferences and any change in tb_Conf
        // labels show up again when the user returns from a picker.
        super.onStart();
        text_group.setText(MyAppShared.getRepairGroup(getActivity()));
        List<Map<String, Object>> dlist;
        Object sdesc1 = "";
        Object sdesc2 = "";
        dlist = dm.select_tb(confColumns,
                " where GID='自定义' and ItemID='维修单文本型1'", "tb_Conf");
        if (dlist == null || dlist.isEmpty())
        {
            layout_res1.setVisibility(View.GONE);
        }
        else
        {
            sdesc1 = dlist.get(0).get("ItemV");
            // Besides a missing or blank value, the literal text "null" also counts as no label
            // and hides the row.
            if (sdesc1 == null || sdesc1.toString().trim().equals("")
                    || sdesc1.toString().trim().equals("null"))
            {
                layout_res1.setVisibility(View.GONE);
            }
            else
            {
                layout_res1.setVisibility(View.VISIBLE);
                text_name_res1.setText(sdesc1.toString().trim());
                // The trimmed label names both the row and its hint, so a label X gives the hint
                // "请输入X".
                edit_res1.setHint("请输入" + sdesc1.toString().trim());
            }
        }
        dlist = dm.select_tb(confColumns,
                " where GID='自定义' and ItemID='维修单文本型2'", "tb_Conf");
        if (dlist == null || dlist.isEmpty())
        {
            layout_res2.setVisibility(View.GONE);
        }
        else
        {
            sdesc2 = dlist.get(0).get("ItemV");
            if (sdesc2 == null || sdesc2.toString().trim().equals("")
                    || sdesc2.toString().trim().equals("null"))
            {
                layout_res2.setVisibility(View.GONE);
            }
            else
            {
                layout_res2.setVisibility(View.VISIBLE);
                text_name_res2.setText(sdesc2.toString().trim());
                edit_res2.setHint("请输入" + sdesc2.toString().trim());
            }
        }

    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // FragmentCallback.
        callback = (FragmentCallback) activity;
    }

    @Override
    public void onClick(View v)
    {
        // One Intent is created up front, and only the cases that start an activity fill it.
        Intent intent = new Intent();
        switch (v.getId())
        {
        case R.id.layout_eqbug_desc:
            intent.putExtra("title", "工作描述");
            // The current description is passed in so the editor opens with the earlier text.
            intent.putExtra("sdesc", desc);
            intent.setClass(getActivity(), EqBugDesc.class);
            startActivityForResult(intent, 1);
            break;

        case R.id.layout_eqbug_worker:
            // The host's current worker list is passed in so the chooser starts from it; the cast
            // requires that list to be Serializable.
            intent.putExtra("list", (Serializable) callback.getWorkTimeList());
            intent.putExtra("isdel", true);
            intent.putExtra("title", "维修人员");
            intent.setClass(getActivity(), ChoseRepairManWorkTimeListActivity.class);
            startActivityForResult(intent, 2);
            break;

        case R.id.layout_eqbug_cause:
            // Three outcomes: online and logged in starts the load, logged in but offline shows a
            // network toast, and any login flag other than 1 asks the user to log in.
            if (WebserviceHelper.isOpenNetwork(getActivity())
                    && MyAppShared.getLoginFlag(getActivity()) == 1)
            {
                dialog = ProgressDialog.show(getActivity(), null, "正在加载");
                new Thread(causeloadRun).start();
            }
            else if (!WebserviceHelper.isOpenNetwork(getActivity())
                    && MyAppShared.getLoginFlag(getActivity()) == 1)
            {
                Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT)
                        .show();
            }
            break;

        case R.id.layout_eqbug_repairlev:
            if (WebserviceHelper.isOpenNetwork(getActivity())
                    && MyAppShared.getLoginFlag(getActivity()) == 1)
            {
                dialog = ProgressDialog.show(getActivity(), null, "正在加载");
                new Thread(repairlevloadRun).start();
            }
            else if (!WebserviceHelper.isOpenNetwork(getActivity())
                    && MyAppShared.getLoginFlag(getActivity()) == 1)
            {
                Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT)
                        .show();
            }
            break;

        case R.id.layout_eqbug_gzlb:
            if (WebserviceHelper.isOpenNetwork(getActivity())
                    && MyAppShared.getLoginFlag(getActivity()) == 1)
            {
                dialog = ProgressDialog.show(getActivity(), null, "正在加载");
                new Thread(gzlbloadRun).start();
            }
            else if (!WebserviceHelper.isOpenNetwork(getActivity())
                    && MyAppShared.getLoginFlag(getActivity()) == 1)
            {
                Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT)
                        .show();
            }
            break;

        case R.id.layout_eqbug_time_begin:
            // This local dialog shadows the progress dialog field, which is left untouched.
            DatePickDialog dialog = new DatePickDialog(getActivity());
            // 设置上下年分限制
            dialog.setYearLimt(50);
            // 设置标题
            dialog.setTitle("选择时间");
            // 设置类型
            dialog.setType(DateType.TYPE_YMDHM);
            // 设置消息体的显示格式，日期格式
            dialog.setMessageFormat("yyyy-MM-dd HH:mm");
            // 设置选择回调
            dialog.setOnSureLisener(new OnSureLisener() {

                @Override
                public void onSure(Date date)
                {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    String str = sdf.format(date);
                    // A rejected pick returns early, so neither the shown begin time nor the
                    // host's "wxbeginTime" changes.
                    if (!DateHelper.isRightTime(str, text_time_end.getText()
                            .toString()))
                    {
                        AlertDialogHelper.showAlertDialog(getActivity(), "",
                                "维修开始时间不能晚于维修完成时间");
                        return;
                    }
                    callback.setMap("wxbeginTime", str);
                    text_time_begin.setText(str);

                    // Hours are filled in only while the field is empty, so a value the user typed
                    // is never overwritten. The first date pick leaves it empty, because
                    // getUseTime needs both times, and the second pick fills it.
                    if (edit_times.getText().toString().equals(""))
                    {
                        edit_times.setText(getUseTime(text_time_begin.getText()
                                .toString(), text_time_end.getText().toString(),
                                "0"));
                    }
                }
            });
            dialog.show();
            break;

        case R.id.layout_eqbug_time_end:
            DatePickDialog dialog1 = new DatePickDialog(getActivity());
            // 设置上下年分限制
            dialog1.setYearLimt(50);
            // 设置标题
            dialog1.setTitle("选择时间");
            // 设置类型
            dialog1.setType(DateType.TYPE_YMDHM);
            // 设置消息体的显示格式，日期格式
            dialog1.setMessageFormat("yyyy-MM-dd HH:mm");
            // 设置选择回调
            dialog1.setOnSureLisener(new OnSureLisener() {

                @Override
                public void onSure(Date date)
                {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    String str = sdf.format(date);
                    // The same check as for the begin time, with the new pick as the end; a
                    // rejected pick leaves "wxtimeEnd" and the shown time unchanged.
                    if (!DateHelper.isRightTime(text_time_begin.getText()
                            .toString(), str))
                    {
                        AlertDialogHelper.showAlertDialog(getActivity(), "",
                                "维修完成时间不能早于维修开始时间");
                        return;
                    }
                    callback.setMap("wxtimeEnd", str);
                    text_time_end.setText(str);
                    if (edit_times.getText().toString().equals(""))
                    {
                        edit_times.setText(getUseTime(text_time_begin.getText()
                                .toString(), text_time_end.getText().toString(),
                                "0"));
                    }
                }
            });
            dialog1.show();
            break;

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each case acts only when resultCode is 1; any other result, such as a cancel, leaves
        // fields and host values as they were.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 1:
            if (resultCode == 1)
            {
                // The description is saved in the field so the next editor launch and getData both
                // see it.
                desc = data.getStringExtra("sdesc");
                text_desc.setText(data.getStringExtra("sdesc"));
                callback.setMap("wtyy", desc);
            }
            break;
        case 2:
            if (resultCode == 1)
            {
                // Each entry's "xm" value is joined with commas; entries named A and B give "A,B",
                // and an empty list gives an empty string.
                List<Map<String, Object>> dlist = (List<Map<String, Object>>) data
                        .getSerializableExtra("list");
                String sworker = "";

                for (Map<String, Object> map : dlist)
                {
                    if (sworker.equals(""))
                    {
                        sworker = (String) map.get("xm");
                    }
                    else
                    {
                        sworker = sworker + "," + map.get("xm");
                    }
                }
                this.sworker = sworker;
                callback.setMap("RepairMans", sworker);
                // The full list goes back to the host so the next chooser launch starts from this
                // selection.
                callback.setWorkTime(dlist);
                text_worker.setText(sworker);
            }
            break;
        case 3:
            if (resultCode == 1)
            {
                // Both the class name and its index come from the picker, and they are sent as
                // "gzlb" and "FaultClassIndex".
                text_gzlb.setText(data.getStringExtra("sgzlb"));
                callback.setMap("gzlb", data.getStringExtra("sgzlb"));
                callback.setMap("FaultClassIndex",
                        data.getStringExtra("sgzlbindex"));
            }
            break;

        default:
            break;
        }
    }

    // hours between the two dates plus the extra hours given in desc
    private String getUseTime(String sdate1, String sdate2, String desc)
    {
        // Stays empty when either date is empty or fails to parse, which callers show as a blank
        // field.
        String ret = "";
        float times = 0;
        try
        {
            // desc carries extra hours; anything that is not a number counts as 0, and callers
            // here always pass "0".
            times = Float.parseFloat(desc);
        }
        catch (Exception e)
        {
            // not a number: no extra hours
        }
        if (!sdate1.equals("") && !sdate2.equals(""))
        {
            SimpleDateFormat myFmt3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try
            {
                long time1 = myFmt3.parse(sdate1).getTime();
                long time2 = myFmt3.parse(sdate2).getTime();

                // The millisecond gap divided by 3,600,000 ms per hour, plus the extra hours. For
                // example, 08:00 to 10:30 on one day is 9,000,000 ms, which is 2.5 hours before
                // formatting. An end before the begin gives a negative value.
                ret = DecimalsHelper.Transfloat_Two((time2 - time1) / 3.6E06
                        + times);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public Map<String, Object> getData()
    {
        // The description is written at read time, so the map always carries the latest text even
        // if it changed after the last call.
        map.put("wtyy", desc);

        return map;
    }

    @Override
    public void setData(String sbs)
    {
    }

    /**
     * Joins names the same way as request code 2 and tells the host "RepairMans", but does not
     * call setWorkTime.
     */
    @Override
    public void setWorker(List<Map<String, Object>> list)
    {
        String sworker = "";

        for (Map<String, Object> map : list)
        {
            if (sworker.equals(""))
            {
                sworker = (String) map.get("xm");
            }
            else
            {
                sworker = sworker + "," + map.get("xm");
            }
        }
        this.sworker = sworker;
        callback.setMap("RepairMans", sworker);
        text_worker.setText(sworker);
    }

    /**
     * Updates only the stored and displayed names; the host is not told of the change.
     */
    public void setWorkerff(List<Map<String, Object>> list)
    {
        String sworker = "";

        for (Map<String, Object> map : list)
        {
            if (sworker.equals(""))
            {
                sworker = (String) map.get("xm");
            }
            else
            {
                sworker = sworker + "," + map.get("xm");
            }
        }
        this.sworker = sworker;
        text_worker.setText(sworker);
    }

    @Override
    public String getWorker()
    {
        // Returns what is displayed, trimmed, so it reflects whichever of the three worker setters
        // ran last.
        return text_worker.getText().toString().trim();
    }

}
