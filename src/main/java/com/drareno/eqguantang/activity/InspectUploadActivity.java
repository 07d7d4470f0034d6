/*
 * Lists local inspection records still at UploadStatus -1, grouped by plan in an expandable list,
 * and uploads the checked ones to the web service on a background thread. Each record is turned by
 * getRecordStr into one JSON object holding its header, detail rows and item rows. A positive
 * reply id marks the record uploaded and is stamped onto its pictures as WebRecordID, and those
 * pictures are then sent one by one through uploadInspectImg. Handlers created on the main thread
 * dismiss the progress dialog, refresh the list and the failed-picture banner, and show counters
 * that the worker threads filled. A second button retries only the pictures left failed.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.InspectUploadListAdapter;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectUploadActivity extends Activity implements OnClickListener{
	private ExpandableListView exlist;
	private ImageButton back;
	private Button bt_upload,bt_all,bt_no_all,bt_fault;
	private CheckBox ck_all;
	private InspectUploadListAdapter adapter;
	/**
	 * Created with the activity as context; every query and update here goes through it, including
	 * those made from the worker threads.
	 */
	private DataBaseMethod dm=new DataBaseMethod(this);
	private List<Map<String, Object>> groupArray;  
	private List<List<Map<String, Object>>> childArray;
	private ProgressDialog dialog;
	/**
	 * Column names read from tb_EqInspectRecord; the same strings become the JSON keys in
	 * getRecordStr, so their spelling decides the payload.
	 */
	private String[] str_record = { "DepID", "PlanID", "DepName", "Places",
			"WorkGroup", "WorkMan", "ExeDt", "EqCount", "Route","Degree","FaultCount",
			"MissCount","DealMode","Actived","Status","Creator","CreateTime","Revisor",
			"ReviseTime","Name","DepIndex","PlanTime"};
	/**
	 * Columns of tb_EqInspectRecordDetails, reused as keys of each element in the details JSON
	 * array.
	 */
	private String[] str_details = {"id", "EQID",  "ModelID","PlanID", "Caption","Actions","FaultCount", "ImageURL",
			"MissCount","TotalCount","Status","PlanDetailID", "Eqbh", "EqName", "EqGGXH","EqDep","ord"};
	/**
	 * Columns of tb_EqInspectRecordDetailItems, reused as keys of each element in the items JSON
	 * array.
	 */
	private String[] str_item={"ModelID", "ItemName", "ItemLogMode", "ItemMax", "ItemMin", "ItemValue",
			"ItemTextValue", "SelItems", "PlanID", "RecordID","Remarks", "PlanItemID", "DefaulValue", "Unit","DetailID", "FaultTag"};
	private LinearLayout layout_fault;
	private TextView text_fault;
	/**
	 * Counters that the worker threads increment and the Handlers read for the result toast;
	 * loadRun resets faultnum, rightnum and imgfault before starting, and loadRun2 resets imgfault
	 * and imgright.
	 */
	private int faultnum=0;//上传失败
	private int rightnum=0;//上传成功
	private int imgfault=0;
	private int imgright=0;
	/**
	 * Picture files named by the LinkFile column are looked up here; uploadInspectImg appends the
	 * name directly, so the path ends with a slash.
	 */
	private String spath=MyApplication.PATH+"inspect_img/";
	/**
	 * Columns read from tb_EqInspectRecordPic; inside uploadInspectImg a local String of the same
	 * name holds the file name instead.
	 */
	private String[] img_name={"id","RecordID","WebRecordID","CreateTime","EqID","LinkFile"};//巡检记录图片上传字段

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_upload_inspect);
		// initControl must run before init, because showFault and setList write into the views
		// that initControl looks up.
		initControl();
		init();
	}
	private void initControl() {
		exlist=(ExpandableListView)findViewById(R.id.expandableListView);
		back=(ImageButton)findViewById(R.id.back);
		bt_upload=(Button)findViewById(R.id.bt_upload);
		bt_all=(Button)findViewById(R.id.bt_all);
		bt_no_all=(Button)findViewById(R.id.bt_no_all);
		bt_fault=(Button)findViewById(R.id.bt_fault);
		text_fault=(TextView)findViewById(R.id.text_fault);
		layout_fault=(LinearLayout)findViewById(R.id.layout_fault);
		ck_all=(CheckBox)findViewById(R.id.check_all);
		back.setOnClickListener(this);
		bt_upload.setOnClickListener(this);
		bt_all.setOnClickListener(this);
		bt_no_all.setOnClickListener(this);
		bt_fault.setOnClickListener(this);
		// Delegates to the adapter, which is only created in init; the listener fires on later
		// toggles, not when it is set.
		ck_all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				adapter.setAllChecked(isChecked);
			}
		});
	}
	private void init() {
		adapter=new InspectUploadListAdapter(this);
		exlist.setAdapter(adapter);
		showFault();
		setList();
	}
	/**
	 * Rebuilds groupArray, one entry per plan with records still at -1, and childArray, the
	 * matching records of each plan, then hands both to the adapter. Each map gains a "name" key
	 * for display and a "check" flag set to false. If no group is found, the adapter is given
	 * empty lists.
	 */
	private void setList(){
		List<Map<String, Object>> data=new ArrayList<>();
		groupArray=new ArrayList<>();
		childArray=new ArrayList<>();
		groupArray=dm.select_tb(new String[]{"id","Name","PlanID"}, " where UploadStatus=-1 and id in (select RecordID from tb_EqInspectRecordDetailItems where  ItemTextValue is not null and ItemTextValue !='' and ItemTextValue!='null' group by RecordID)"
				+ "group by PlanID", "tb_EqInspectRecord");
		if(groupArray!=null&&groupArray.size()!=0){
			// One writable database is opened for all per-group queries and closed after the loop,
			// through the select_tb overload that takes a db.
			SQLiteDatabase db=new DataBaseImport(this, "eqguantang.db", null, 1).getWritableDatabase();
			for(int i=0;i<groupArray.size();i++){
				groupArray.get(i).put("name", (String)groupArray.get(i).get("Name"));
				groupArray.get(i).put("check",false);
				// Children are added in the same order as groups, so childArray.get(i) always
				// belongs to groupArray.get(i); the onClick loops and loadRun rely on this
				// pairing.
				List<Map<String, Object>> list=dm.select_tb(new String[]{"id","Name","CreateTime"}, " where PlanID='"+groupArray.get(i).get("PlanID")+"' and UploadStatus=-1 and id in (select RecordID from tb_EqInspectRecordDetailItems where  ItemTextValue is not null and ItemTextValue !='' and ItemTextValue!='null' group by RecordID)",
						"tb_EqInspectRecord",db);
				for(int j=0;j<list.size();j++){
					list.get(j).put("name", list.get(j).get("CreateTime"));
					list.get(j).put("check", false);
				}
				childArray.add(list);
			}
			db.close();
			adapter.setData(groupArray, childArray);
		}else{
			groupArray=new ArrayList<>();
			adapter.setData(groupArray, childArray);
		}
		
	}
	/**
	 * Counts pictures still at UploadStatus -1 under the WebRecordID condition, then shows the
	 * banner with that count or hides it when there are none. It runs on the main thread from init
	 * and from both Handlers.
	 */
	private void showFault(){
		List<Map<String, Object>> data=dm.select_tb(img_name, " where (WebRecordID is not null or WebRecordID!='') and UploadStatus=-1", "tb_EqInspectRecordPic");
		if(data!=null&&data.size()!=0){
			layout_fault.setVisibility(View.VISIBLE);
			text_fault.setText("有"+data.size()+"张图片上传失败");
		}else{
			layout_fault.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:finish();break;
		// Sets every group and child flag to true in place, then redraws.
		case R.id.bt_all:
			if(groupArray!=null){
				for(int i=0;i<groupArray.size();i++){
					groupArray.get(i).put("check",true);
					for(int j=0;j<childArray.get(i).size();j++){
						childArray.get(i).get(j).put("check", true);
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// Flips each child's check flag and leaves the group flags unchanged.
		case R.id.bt_no_all:
			if(groupArray!=null){
				for(int i=0;i<groupArray.size();i++){
					for(int j=0;j<childArray.get(i).size();j++){
						// The cast relies on setList having stored a Boolean under "check" for
						// every child; a missing key would throw a NullPointerException on
						// unboxing.
						if((boolean)childArray.get(i).get(j).get("check")){
							childArray.get(i).get(j).put("check",false);
						}else{
							childArray.get(i).get(j).put("check", true);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.bt_upload:
			// Uploading needs both an open network and login flag 1; otherwise a toast names the
			// missing one, and the login message covers every case where the flag is not 1.
			if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
				faultnum=0;rightnum=0;imgfault=0;
				// The dialog stays open until mHandler dismisses it after the worker finishes.
				dialog=ProgressDialog.show(this, null, "正在同步");
				new Thread(loadRun).start();
			}else if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
				Toast.makeText(this, "网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_fault:
			if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
				imgfault=0;imgright=0;
				dialog=ProgressDialog.show(this, null, "正在同步");
				new Thread(loadRun2).start();
			}else if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
				Toast.makeText(this, "网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请先登录账号", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * Runs on a plain thread and touches only the database, the network and the fields, leaving
	 * all UI work to mHandler.
	 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun=new Runnable(){
		@Override
		public void run() {
			Message msg=new Message();
			// The lists are taken from the adapter, so the check flags reflect what the user
			// toggled.
			groupArray=adapter.getGroupArray();
			childArray=adapter.getChildArray();
			if(groupArray!=null){
				for(int i=0;i<groupArray.size();i++){
					for(int j=0;j<childArray.get(i).size();j++){
						if((boolean)childArray.get(i).get(j).get("check")){
							// A positive return is the server's record id; anything else counts as
							// a failure and leaves the record at -1, so it shows in the list
							// again.
							int state=WebserviceImport.AddInspectRecord(getRecordStr((String) childArray.get(i).get(j).get("id")), InspectUploadActivity.this);//生成json数据
							if(state>0){
								// The order matters: the record is marked uploaded and its
								// pictures receive the server id before they are sent, because
								// uploadInspectImg reads WebRecordID from the picture row.
								dm.update_record_status("1", (String)childArray.get(i).get(j).get("id"));
								dm.execSql("update tb_EqInspectRecordPic set WebRecordID='"+state+"' where RecordID='"+(String)childArray.get(i).get(j).get("id")+"'");
								// Only this record's pictures still at -1 are sent; each call sets
								// that picture's own status and the image counters.
								List<Map<String, Object>> data=dm.select_tb(img_name, " where RecordID='"+(String)childArray.get(i).get(j).get("id")+"' and UploadStatus=-1", "tb_EqInspectRecordPic");
								if(data!=null&&data.size()!=0){
									for(int z=0;z<data.size();z++){
										uploadInspectImg((String) data.get(z).get("id"));
										
									}
								}
								rightnum+=1;
							}else{
								faultnum+=1;
							}
						}
					}
				}
				//已上传的巡检记录只保留最近10条,其余删除
				dm.execSql("delete from tb_EqInspectRecordDetailItems where RecordID  in (select id from tb_EqInspectRecord where UploadStatus=1 and id not in (select id from tb_EqInspectRecord where UploadStatus=1  order by CreateTime desc limit 0,10))");
				dm.execSql("delete from tb_EqInspectRecordDetails where RecordID  in (select id from tb_EqInspectRecord where UploadStatus=1 and id not in (select id from tb_EqInspectRecord where UploadStatus=1  order by CreateTime desc limit 0,10))");
				// Parent rows are deleted after both child tables, because the child deletes find
				// their targets through these tb_EqInspectRecord rows. With 15 uploaded records,
				// the 5 oldest by CreateTime lose their details, their items and then themselves.
				dm.execSql("delete from tb_EqInspectRecord where UploadStatus=1 and id not in (select id from tb_EqInspectRecord where UploadStatus=1 order by CreateTime desc limit 0,10)");
			}
			// The message carries no data; mHandler reads the results from the counter fields.
			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
		
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Refreshing both the banner and the list removes uploaded records from view; the
			// picture failure count appears in the toast only when it is nonzero.
			dialog.dismiss();
			showFault();
			setList();
			Toast.makeText(InspectUploadActivity.this, "上传成功:"+rightnum+"条\n上传失败:"+faultnum+"条\n"+(imgfault==0?"":"图片上传失败:"+imgfault), Toast.LENGTH_LONG).show();
		}
	};
	@SuppressLint("HandlerLeak")
	Runnable loadRun2=new Runnable(){
		@Override
		public void run() {
			Message msg=new Message();
			// Retries every picture chosen by the same condition that showFault counts, so the
			// retry set matches the number on the banner.
			List<Map<String, Object>> data=dm.select_tb(img_name, " where (WebRecordID is not null or WebRecordID!='') and UploadStatus=-1", "tb_EqInspectRecordPic");
			if(data!=null&&data.size()!=0){
				for(int z=0;z<data.size();z++){
					uploadInspectImg((String) data.get(z).get("id"));
				}
			}
			msg.setTarget(mHandler2);
			mHandler2.sendMessage(msg);
		}
		
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler2=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The record list is not rebuilt here, since only picture statuses change.
			dialog.dismiss();
			showFault();
			Toast.makeText(InspectUploadActivity.this, "图片上传失败:"+imgfault+"张\n图片上传成功:"+imgright+"张", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Returns the service state, or -105 when the file cannot be decoded; both failure paths keep
	 * the picture at -1, so showFault and loadRun2 pick it up again.
	 */
	private int uploadInspectImg(String id) {// 上传一张巡检图片并更新其上传状态
		List<Map<String, Object>> data = dm.select_tb(img_name, " where id='" + id + "'",
				"tb_EqInspectRecordPic");
		// data.get(0) assumes the id exists; callers pass only ids they have just read from
		// tb_EqInspectRecordPic.
		String img_name = (String) data.get(0).get("LinkFile");
		String img_path = spath + img_name;
		File file = new File(img_path);
		// The byte count only chooses the decode scale; a missing file has length 0 and
		// decodeFile, which returns null for it, leads to the -105 path.
		long length = file.length();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, halving the memory used by the decode.
		opts.inPreferredConfig = Bitmap.Config.RGB_565; 
		// Files over 102400 bytes are subsampled by the square root of length/51200, truncated by
		// integer division and the int cast. 819200 bytes gives 16, so inSampleSize 4; 200000
		// bytes gives 3, whose root is about 1.73, so 1.
		if (length > 102400) {
			// 设置图片缩放倍数
			opts.inSampleSize = (int) Math.sqrt((length / 51200));
		} else {
			opts.inSampleSize = 1;
		}
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(img_path, opts);
		// 上传图片
		int state;
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Re-encoding as JPEG at quality 100 sends the decoded, possibly downscaled image, not
			// the bytes of the original file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			// 转换成base64
			String base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
			// img_name is the local file name here, and WebRecordID is the server id stamped by
			// loadRun or by an earlier upload.
			state = WebserviceImport.AddInspectImg(base64, img_name, (String)data.get(0).get("EqID"), (String)data.get(0).get("CreateTime"),(String)data.get(0).get("WebRecordID"),this);
			if (state > 0) {
				imgright += 1;
				dm.update_inspectimg_status(1,id);
			} else {
				imgfault += 1;
				dm.update_inspectimg_status(-1,id);
			}
		} else {
			state=-105;
			imgfault+=1;
			dm.update_inspectimg_status(-1,id);
		}
		return state;
	}
	/**
	 * 生成json数据
	 * */
	private String getRecordStr(String recordID){
		String result = "";
		List<Map<String,Object>> data_headline_text = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> data_headline_select = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> data_items_text = new ArrayList<Map<String,Object>>();
		JSONObject j = new JSONObject();  //将所有表放在一个json里
		JSONObject tb_EqInspectReOb = new JSONObject();
		JSONObject tb_Eq_headline_text_ob = new JSONObject();
		JSONObject tb_Eq_headline_select_ob = new JSONObject();
		JSONArray tb_Eq_headline_text_array = new JSONArray();
		JSONArray tb_Eq_headline_select_array = new JSONArray();
		data_headline_text = dm.select_tb(str_record, 
				" where id='"+recordID+"'", "tb_EqInspectRecord");//tb_EqInspectRecord表
		if(data_headline_text!=null&&data_headline_text.size()!=0){
			try{
				for(int i=0;i<str_record.length;i++){
					// Null header and detail columns are sent as empty strings so the key stays
					// present.
					String mystr=(String)data_headline_text.get(0).get(str_record[i]);
					if(mystr==null){
						mystr="";
					}
					tb_EqInspectReOb.put(str_record[i], mystr);
				}
				j.put("tb_EqInspectRecord", tb_EqInspectReOb);
				data_headline_select=dm.select_tb(str_details, 
						" where RecordID='"+recordID+"'", "tb_EqInspectRecordDetails");//tb_EqInspectRecordDetails表
				if(data_headline_select!=null&&data_headline_select.size()!=0){
					JSONArray tb_EqInspectReDeArr = new JSONArray();
					for(int p=0;p<data_headline_select.size();p++){
						JSONObject tb_EqInspectReDeOb = new JSONObject();
						for(int q=0;q<str_details.length;q++){
							String mystr = (String)data_headline_select.get(p).get(str_details[q]);
							if(mystr==null){
								mystr = "";
							}
							tb_EqInspectReDeOb.put(str_details[q], mystr);
						}
						tb_EqInspectReDeArr.put(tb_EqInspectReDeOb);
					}
					j.put("tb_EqInspectRecordDetails", tb_EqInspectReDeArr);
				}
				data_items_text=dm.select_tb(str_item, 
						" where RecordID='"+recordID+"'", "tb_EqInspectRecordDetailItems");//tb_EqInspectRecordDetailItems表
				if(data_items_text!=null&&data_items_text.size()!=0){
					JSONArray tb_EqInspectReDeIArr = new JSONArray();
					for(int a=0;a<data_items_text.size();a++){
						JSONObject tb_EqInspectReDeIOb = new JSONObject();
						for(int b=0;b<str_item.length;b++){
							String mystr = (String)data_items_text.get(a).get(str_item[b]);
							// Item values are put as they are; JSONObject.put with null removes
							// the key, so empty item columns are left out of the payload.
							tb_EqInspectReDeIOb.put(str_item[b],mystr);
						}
						tb_EqInspectReDeIArr.put(tb_EqInspectReDeIOb);
					}
					j.put("tb_EqInspectRecordDetailItems", tb_EqInspectReDeIArr);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			result=j.toString();
		}
		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly and still passes the event on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
