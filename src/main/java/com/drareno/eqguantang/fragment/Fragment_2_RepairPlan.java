/*
 * Drives the repair-details page of a fault repair form. The user sets staff, repair level, fault
 * class, fault cause, description, start and end times, stop time, cost, hours and two optional
 * custom texts, and each value is pushed into the host activity through
 * FragmentUpKeepCallback.setMap under a fixed key. The host must implement that callback: onAttach
 * casts it, and everything from onCreate on uses it. Level, cause and fault-class data load from
 * the web service on a worker thread, and a main-thread Handler then dismisses the shared progress
 * dialog and opens a chooser. Staff, description and fault class are picked in other activities,
 * whose replies return through onActivityResult.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.drareno.eqguantang.callback.FragmentUpKeepCallback;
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
 * A simple {@link Fragment} subclass.
 */
public class Fragment_2_RepairPlan extends Fragment implements View.OnClickListener,Fragment2Callback {
    private LinearLayout layout_repairman;
    private LinearLayout layout_repairlev;
    private LinearLayout layout_gzlb;
    private LinearLayout layout_desc;
    private LinearLayout layout_cause;
    private LinearLayout layout_begin;
    private LinearLayout layout_end;
    private LinearLayout layout_res1;
    private LinearLayout layout_res2;
    private TextView text_worker;
    private TextView text_repairlev;
    private TextView text_gzlb;
    private TextView text_desc;
    private TextView text_cause;
    private TextView text_times;
    private TextView text_time_begin;
    private TextView text_time_end;
    private TextView text_name_res1;
    private TextView text_name_res2;
    private EditText edit_res1;
    private EditText edit_res2;
    private EditText edit_time_stop;
    private EditText edit_cost;
    private EditText edit_times;
    private CheckBox ck_stop;
    /**
     * Set in onAttach and used by every listener below; the host keeps the form values that setMap
     * receives, keyed by strings such as wxjb, FaultCause or RepairMans.
     */
    private FragmentUpKeepCallback callback=null;
    private String status="";
    /**
     * The last description returned by EqBugDesc. It is sent back as the starting text on the next
     * edit and copied into getData's map under wtyy.
     */
    private String desc="";
    /**
     * Comma-joined staff names, as built by onActivityResult, setWorker or setWorkerff.
     */
    private String sworker="";
    /**
     * Progress dialog shared by the three network loads. Each Handler dismisses it, so onClick
     * shows it before starting the matching thread.
     */
    private ProgressDialog dialog;
    /**
     * Written only by getData in this class, so it holds just the wtyy entry put there.
     */
    private Map<String, Object> map;
    private DataBaseMethod dm;
    /**
     * Column order of a fault-class row. The same order is used to read each downloaded map and to
     * insert into tb_FaultClass, so the value array built from it lines up with the column names.
     */
    private String[] faultClassFields = new String[]{"ID","name","lev","PID","ord","sindex","fullName","code","py"};
    /**
     * Columns of a configuration row, used for both the local tb_Conf table and the Gt_Conf
     * service; only ItemV is read here.
     */
    private String[] confFields = new String[]{"id","GID","ItemID","ItemV","ord"};
    /**
     * Repair level, seeded from the host in onCreate, shown again on every onStart and replaced
     * when the user picks from the level list.
     */
    private String wxjb="";
    public Fragment_2_RepairPlan() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map=new HashMap<>();
        dm= new DataBaseMethod(getActivity());
        // Relies on onAttach having already run, which the Fragment lifecycle does before
        // onCreate; until then callback is null.
        wxjb=callback.getWxjb();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mview= inflater.inflate(R.layout.gteq_fragment_addrepair_repair, container, false);
        // Must run before the view is returned, since onStart and every listener use the fields
        // assigned here.
        initControl(mview);
        return mview;
    }
    private void initControl(View mview){
        /* 定义 */
        text_worker=(TextView)mview.findViewById(R.id.text_eqbug_worker);
        text_repairlev=(TextView)mview.findViewById(R.id.text_eqbug_repairlev);
        text_gzlb=(TextView)mview.findViewById(R.id.text_eqbug_gzlb);
        text_desc=(TextView)mview.findViewById(R.id.text_eqbug_desc);
        text_time_begin=(TextView)mview.findViewById(R.id.text_eqbug_time_begin);
        text_time_end=(TextView)mview.findViewById(R.id.text_eqbug_time_end);
        text_cause=(TextView)mview.findViewById(R.id.text_eqbug_cause);
        text_name_res1=(TextView)mview.findViewById(R.id.res1_name);
        text_name_res2=(TextView)mview.findViewById(R.id.res2_name);
        edit_res2=(EditText)mview.findViewById(R.id.edit_res2);
        edit_res1=(EditText)mview.findViewById(R.id.edit_res1);
        edit_time_stop=(EditText)mview.findViewById(R.id.edit_time_stop);
        edit_cost=(EditText)mview.findViewById(R.id.edit_cost);
        edit_times=(EditText)mview.findViewById(R.id.edit_times);
        layout_res1=(LinearLayout)mview.findViewById(R.id.layout_res1);
        layout_res2=(LinearLayout)mview.findViewById(R.id.layout_res2);
        layout_repairman=(LinearLayout)mview.findViewById(R.id.layout_eqbug_worker);
        layout_repairlev=(LinearLayout)mview.findViewById(R.id.layout_eqbug_repairlev);
        layout_desc=(LinearLayout)mview.findViewById(R.id.layout_eqbug_desc);
        layout_gzlb=(LinearLayout)mview.findViewById(R.id.layout_eqbug_gzlb);
        layout_cause=(LinearLayout)mview.findViewById(R.id.layout_eqbug_cause);
        layout_begin=(LinearLayout)mview.findViewById(R.id.layout_eqbug_time_begin);
        layout_end=(LinearLayout)mview.findViewById(R.id.layout_eqbug_time_end);
        ck_stop=(CheckBox) mview.findViewById(R.id.check_isstop);
        /* 监听 */
        layout_repairman.setOnClickListener(this);
        layout_repairlev.setOnClickListener(this);
        layout_desc.setOnClickListener(this);
        layout_gzlb.setOnClickListener(this);
        layout_cause.setOnClickListener(this);
        layout_begin.setOnClickListener(this);
        layout_end.setOnClickListener(this);
        ck_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored as the text true or false, not as a boolean.
                callback.setMap("isStop",String.valueOf(isChecked));
                if(isChecked){
                    edit_time_stop.setHint("请填写停机时间");
                    edit_time_stop.setEnabled(true);
                    // Prefills the stop time with the hours between the chosen start and end; if
                    // either time is still unset, getUseTime returns empty text and the box stays
                    // blank.
                    edit_time_stop.setText(getUseTime(text_time_begin.getText().toString(),text_time_end.getText().toString(),"0"));
                }else{
                    edit_time_stop.setEnabled(false);
                    // Clearing the text also fires the stopTime watcher, so the host's stopTime
                    // becomes an empty string as well.
                    edit_time_stop.setText("");
                    edit_time_stop.setHint("请先选择是否停机");
                }
            }
        });
        // Each watcher forwards the whole current text on every change, so the host always holds
        // the latest value under that key; text set from code, as by the time pickers, reaches it
        // too.
        edit_res1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.setMap("RepairRes1",s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_res2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.setMap("RepairRes2",s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_time_stop.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.setMap("stopTime",s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_cost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.setMap("wxfy",s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Besides typing, this box is filled by the start and end time pickers, and this watcher
        // turns either into a useTime update.
        edit_times.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                callback.setMap("useTime",s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Shown and pushed on every start, so the host's wxjb matches the label after the page
        // returns to view.
        text_repairlev.setText(wxjb);
        callback.setMap("wxjb",wxjb);
        // Custom text field 1 is driven by a local tb_Conf row whose ItemV is the field's name.
        List<Map<String, Object>>listres=dm.select_tb(confFields,
                " where GID='自定义' and ItemID='维修单文本型1'","tb_Conf");
        if(listres==null||listres.isEmpty()){
            layout_res1.setVisibility(View.GONE);
        }else{
            Object sres=listres.get(0).get("ItemV");
            // The field stays hidden when ItemV is missing, blank or the literal text null;
            // otherwise the trimmed value becomes the label and the end of the hint.
            if(sres==null||sres.toString().trim().equals("")||sres.toString().trim().equals("null")){
                layout_res1.setVisibility(View.GONE);
            }else{
                layout_res1.setVisibility(View.VISIBLE);
                text_name_res1.setText(sres.toString().trim());
                edit_res1.setHint("请输入"+sres.toString().trim());
            }
        }
        // Second custom field, with the same hide and show rules as the first.
        listres=dm.select_tb(confFields,
                " where GID='自定义' and ItemID='维修单文本型2'","tb_Conf");
        if(listres==null||listres.isEmpty()){
            layout_res2.setVisibility(View.GONE);
        }else{
            Object sres=listres.get(0).get("ItemV");
            if(sres==null||sres.toString().trim().equals("")||sres.toString().trim().equals("null")){
                layout_res2.setVisibility(View.GONE);
            }else{
                layout_res2.setVisibility(View.VISIBLE);
                text_name_res2.setText(sres.toString().trim());
                edit_res2.setHint("请输入"+sres.toString().trim());
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // FragmentUpKeepCallback.
        callback= (FragmentUpKeepCallback) activity;
    }
    @SuppressLint("HandlerLeak")
    Runnable repairlevloadRun = new Runnable() {
        @Override
        public void run() {
            Message msg=new Message();
            // Fetches every configuration row whose GID is the level group.
            List<Map<String, Object>> list=(List<Map<String, Object>>)WebserviceImport.Gt_bystr(" GID='维修级别'","Gt_Conf",confFields,getActivity());
            msg.obj=list;
            // Hands the list, or null, to the main-thread Handler, which reads it from msg.obj.
            msg.setTarget(repairlevmHandler);
            repairlevmHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler repairlevmHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            // Dismissed first, so the progress dialog closes on an empty result too.
            dialog.dismiss();
            List<Map<String, Object>> list=(List<Map<String, Object>>)msg.obj;
            if(list==null||list.size()==0){
                Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
            }else{
                // A fixed first entry goes ahead of the server values, so index which maps to
                // server row which-1. With 3 rows the array has 4 entries, and tapping index 2
                // shows the second row's ItemV.
                final String[] choices=new String[list.size()+1];
                choices[0]="不限";
                for(int i=0;i<list.size();i++){
                    choices[i+1]=(String)list.get(i).get("ItemV");
                }
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The first entry clears the level instead of storing its own label.
                        if(which==0){
                            text_repairlev.setText("");
                        }else{
                            text_repairlev.setText(choices[which]);
                        }
                        // Kept in the field so the next onStart shows and pushes the same level.
                        wxjb=text_repairlev.getText().toString();
                        callback.setMap("wxjb",(String) text_repairlev.getText().toString());
                        dialog.dismiss();
                    }
                });
                AlertDialog alert=builder.create();
                alert.show();

            }
        }
    };
    @SuppressLint("HandlerLeak")
    Runnable causeloadRun = new Runnable() {
        @Override
        public void run() {
            Message msg=new Message();
            List<Map<String, Object>> list=(List<Map<String, Object>>)WebserviceImport.Gt_bystr
                    (" GID='故障原因'","Gt_Conf",confFields,getActivity());
            msg.obj=list;
            msg.setTarget(causemHandler);
            causemHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler causemHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            dialog.dismiss();
            List<Map<String, Object>> list=(List<Map<String, Object>>)msg.obj;
            if(list==null||list.size()==0){
                Toast.makeText(getActivity(), "获取数据错误", Toast.LENGTH_SHORT).show();
            }
            else{
                final String[] choices=new String[list.size()+1];
                choices[0]="不限";
                for(int i=0;i<list.size();i++){
                    choices[i+1]=(String)list.get(i).get("ItemV");
                }
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if(which==0){
                            text_cause.setText("");
                        }else{
                            // As with the level list, index which points at server row which-1.
                            text_cause.setText(choices[which]);
                        }
                        // Pushes the label text, which is empty when the first entry was picked.
                        callback.setMap("FaultCause",(String) text_cause.getText().toString());
                        dialog.dismiss();
                    }
                });
                AlertDialog alert=builder.create();
                alert.show();
            }
        }
    };
    /**
     * Refreshes the local tb_Fault_Class copy from the service, then hands off to the picker that
     * reads it.
     */
    Runnable gzlbloadRun = new Runnable() {
        @Override
        public void run() {
            Message msg =new Message();
            List<Map<String, Object>> list = (List<Map<String, Object>>) WebserviceImport.Gt_bystr
                    ("","Gt_FaultClass",faultClassFields,getActivity());
            // A null or empty download skips the database, leaving the existing table as it was.
            if(list==null||list.size()==0){
            }else{
                DataBaseMethod dm = new DataBaseMethod( getActivity());
                DataBaseImport dbh= new DataBaseImport(getActivity(),"eqguantang.db",null,1);
                SQLiteDatabase db =dbh.getWritableDatabase();
                // The delete and all inserts share one transaction. If any step throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back, so the old
                // rows survive.
                db.beginTransaction();
                try {
                    dm.del_tb_sw("tb_FaultClass", "",db);
                    // One value array is reused for every row; j covers all columns, so each slot
                    // is overwritten before each insert.
                    String[] fields1 = new String[faultClassFields.length];
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < faultClassFields.length; j++) {
                            // A value that is not a String throws here; the catch turns that into
                            // a rollback.
                            fields1[j] = (String) list.get(i).get(faultClassFields[j]);
                        }
                        dm.Insert_into_sw("tb_FaultClass", faultClassFields, fields1,db);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e){
                    // Marks the message as a failed refresh.
                    msg.what=-1;
                } finally {
                    db.endTransaction();
                }
                db.close();
            }
            // Sent on every path: success, empty download or rollback.
            msg.setTarget(gzlbmHandler);
            gzlbmHandler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler gzlbmHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            dialog.dismiss();
            Intent intent=new Intent();
            intent.putExtra("from",2);
            intent.setClass(getActivity(),Gzlb_Choce.class);
            startActivityForResult(intent,3);
        }
    };
    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.layout_eqbug_repairlev:
                // The three network-backed pickers share one gate. With network up and login flag
                // 1, the load starts. With network down while logged in, a network toast shows.
                // Any other login flag shows the login prompt, even when offline.
                if(WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
                    dialog= ProgressDialog.show(getActivity(), null, "正在加载");
                    new Thread(repairlevloadRun).start();
                }else if(!WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
                    Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_eqbug_worker:
                // Passes the host's current work-time list, so the picker opens with the staff
                // already chosen; its reply comes back as request 2.
                intent.putExtra("list",(Serializable) callback.getWorkTimeList());
                intent.putExtra("isdel",true);
                intent.putExtra("title","维修人员");
                intent.setClass(getActivity(),ChoseRepairManWorkTimeListActivity.class);
                startActivityForResult(intent,2);
                break;
            case R.id.layout_eqbug_desc:
                intent.putExtra("title","工作描述");
                // Sends the current description as starting text; the reply comes back as request
                // 1.
                intent.putExtra("sdesc",desc);
                intent.setClass(getActivity(),EqBugDesc.class);
                startActivityForResult(intent,1);
                break;
            case R.id.layout_eqbug_gzlb:
                if(WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
                    dialog= ProgressDialog.show(getActivity(), null, "正在加载");
                    new Thread(gzlbloadRun).start();
                }else if(!WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
                    Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_eqbug_cause:
                if(WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
                    dialog= ProgressDialog.show(getActivity(), null, "正在加载");
                    new Thread(causeloadRun).start();
                }else if(!WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
                    Toast.makeText(getActivity(), "网络连接不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "请登录账号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_eqbug_time_begin:
                // This local DatePickDialog named dialog hides the progress-dialog field only
                // within this block; the field is left unchanged.
                DatePickDialog dialog = new DatePickDialog(getActivity());
                dialog.setYearLimt(50);
                dialog.setTitle("选择时间");
                dialog.setType(DateType.TYPE_YMDHM);
                dialog.setMessageFormat("yyyy-MM-dd HH:mm");
                dialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String sdate = format.format(date);
                        // The pick is refused when DateHelper.isRightTime rejects the new start
                        // against the current end; nothing is stored then.
                        if(!DateHelper.isRightTime(sdate,text_time_end.getText().toString())){
                            AlertDialogHelper.showAlertDialog(getActivity(),"","维修开始时间不能晚于维修完成时间");
                        }else{
                            callback.setMap("wxbeginTime",sdate);
                            text_time_begin.setText(sdate);
                            // Hours are filled in only while the box is empty, so a value the user
                            // typed, or one computed earlier, is kept.
                            if(edit_times.getText().toString().equals("")){
                                edit_times.setText(getUseTime(text_time_begin.getText().toString(),text_time_end.getText().toString(),"0"));
                            }
                        }

                    }
                });
                dialog.show();
                break;
            case R.id.layout_eqbug_time_end:
                DatePickDialog dialog1 = new DatePickDialog(getActivity());
                dialog1.setYearLimt(50);
                dialog1.setTitle("选择时间");
                dialog1.setType(DateType.TYPE_YMDHM);
                dialog1.setMessageFormat("yyyy-MM-dd HH:mm");
                dialog1.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String sdate = format.format(date);
                        // Mirrors the start picker: the new end is checked against the current
                        // start before anything is stored.
                        if(!DateHelper.isRightTime(text_time_begin.getText().toString(),sdate)){
                            AlertDialogHelper.showAlertDialog(getActivity(),"","维修完成时间不能早于维修开始时间");
                        }else{
                            callback.setMap("wxtimeEnd",sdate);
                            text_time_end.setText(sdate);
                            // As with the start time, only an empty hours box is filled.
                            if(edit_times.getText().toString().equals("")){
                                edit_times.setText(getUseTime(text_time_begin.getText().toString(),text_time_end.getText().toString(),"0"));
                            }
                        }

                    }
                });
                dialog1.show();
                break;
            default:break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is accepted; any other code, such as the standard cancel value after a
        // back press, leaves the form unchanged.
        switch (requestCode){
            case 1:
                if(resultCode==1){
                    // Kept in desc so the next edit starts from it and getData returns it.
                    desc=data.getStringExtra("sdesc");
                    text_desc.setText(data.getStringExtra("sdesc"));
                    callback.setMap("wtyy",desc);
                }
                break;
            case 2:
                if (resultCode==1){
                    // Staff names come from each map's xm entry joined with commas, so entries
                    // with xm A and then xm B give A,B.
                    List<Map<String,Object>> list = (List<Map<String,Object>>)data.getSerializableExtra("list");
                    String s="";
                    for(Map<String,Object> map : list){
                        if(s.equals("")){
                            s = (String)map.get("xm");
                        }else{
                            s = s+","+(String)map.get("xm");
                        }
                    }
                    sworker=s;
                    callback.setMap("RepairMans",sworker);
                    // Unlike setWorker, this also returns the full list to the host through
                    // setWorkTime, so the next picker opens with it.
                    callback.setWorkTime(list);
                    text_worker.setText(sworker);
                }
                break;
            case 3:
                if(resultCode==1){
                    String sgzlb=data.getStringExtra("sgzlb");
                    text_gzlb.setText(sgzlb);
                    // The name and its index are stored under separate keys, both taken from the
                    // picker's reply.
                    callback.setMap("gzlb",sgzlb);
                    callback.setMap("FaultClassIndex",data.getStringExtra("sgzlbindex"));
                }
                break;
        }
    }
    /**
     * Returns the hours between two yyyy-MM-dd HH:mm stamps plus beforetime, formatted by
     * DecimalsHelper.Transfloat_Two. For example, 08:00 to 10:30 on the same day is 9,000,000 ms,
     * which is 2.5 hours, plus 0. If either stamp is empty or fails to parse, the result is the
     * empty string.
     */
    private String getUseTime(String stime,String endtime,String beforetime) {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String s = "";
        float bt = 0;
        try {
            // A beforetime that is not a number is ignored and bt stays 0.
            bt = Float.parseFloat(beforetime);
        } catch (Exception e) {
        }
        if (!stime.equals("") && !endtime.equals("")) {
            try {
                long diff = myFmt1.parse(endtime).getTime()
                        - myFmt1.parse(stime).getTime();
                // Dividing by 3,600,000 turns milliseconds into hours, and the double cast keeps
                // the fraction; an end before the start gives a negative value.
                double diff1 = (double) diff / (60 * 60 * 1000);

                s = DecimalsHelper.Transfloat_Two(diff1 + bt);

            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return s;
    }

    @Override
    public void setData(String sdata) {

    }

    @Override
    public Map<String, Object> getData() {
        map.put("wtyy",desc);
        return map;
    }

    @Override
    public void setWorker(List<Map<String,Object>> list) {
        String s="";
        for(Map<String,Object> map : list){
            if(s.equals("")){
                s = (String)map.get("xm");
            }else{
                s = s+","+(String)map.get("xm");
            }
        }
        sworker=s;
        callback.setMap("RepairMans",sworker);
        text_worker.setText(sworker);
    }
    /**
     * Same join, but only sworker and the label change; nothing is pushed to the host.
     */
    public void setWorkerff(List<Map<String,Object>> list) {
        String s="";
        for(Map<String,Object> map : list){
            if(s.equals("")){
                s = (String)map.get("xm");
            }else{
                s = s+","+(String)map.get("xm");
            }
        }
        sworker=s;
        text_worker.setText(sworker);
    }
    @Override
    public String getWorker() {
        return text_worker.getText().toString().trim();
    }

}
