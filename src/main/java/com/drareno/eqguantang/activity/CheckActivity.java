/*
 * Shows and edits the inspection items of one detail record, loaded from
 * tb_EqInspectRecordDetailItems by the DetailID passed in the intent and edited through
 * RecyclerCheckAdapter. On open it snapshots the stored results with saveCacheResult. It also
 * builds a tab-joined string of the detail's photo file names, kept both in ache_imgpath and in
 * the static AddInspectImageActivity.imgpath that the photo screen shares. Leaving through the
 * back button or back key asks to save only if the adapter reports edits or the shared photo
 * string differs from the snapshot. Saving writes the items, recomputes counts and rewrites photo
 * rows; not saving restores the snapshot and deletes photo files absent from the snapshot.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RecyclerCheckAdapter;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.dialog.Dialog_Edit;
import com.drareno.eqguantang.helper.DividerItemDecoration;
import com.drareno.eqguantang.helper.FileHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Columns read per item; each map in resultList is keyed by these names, and insertData later
	 * reads the ItemTextValue, FaultTag, ItemID and ItemLogMode keys from the adapter's data.
	 */
	private String[] data_name = new String[] { "ItemID", "ItemName",
			"ItemLogMode", "ItemMax", "ItemMin", "SelItems", "Unit",
			"DefaulValue" , "ItemTextValue" , "FaultTag"};

	private RecyclerView mRecyclerView;
	private RecyclerCheckAdapter adapter;
	
	private ImageButton bt_back;
	private Button bt_save;
	
	private LinearLayout bt_remark,bt_clear,bt_photo;
	
	private DataBaseMethod dataBaseMethod = new DataBaseMethod(this);
	private String detailID = "";
	private String eqname = "";
	private String recordID = "";
	private TextView text_eqname;
	private List<Map<String, Object>> resultList;
	/**
	 * Tab-separated photo names as stored when the screen opened; the baseline for detecting photo
	 * changes and for deciding which files dont_saveData keeps.
	 */
	private String ache_imgpath = "";
	
	/**
	 * Directory that photo names are resolved against when dont_saveData deletes files.
	 */
	private String spath = MyApplication.PATH + "inspect_img/";
	/**
	 * Column order of tb_EqInspectRecordPic, used for both the select in getImgpath and the insert
	 * in saveData, so the value array in saveData must follow this order.
	 */
	private String[] img_name = new String[] { "RecordID", "CreateTime",
			"EqID", "LinkFile", "UploadStatus", "DetailID" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_check_new);
		initControl();
		init();
	}
	
	private void initControl() {
		text_eqname = (TextView) findViewById(R.id.text_eqname);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		bt_back = (ImageButton) findViewById(R.id.back);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_remark = (LinearLayout) findViewById(R.id.bt_remark);
		bt_clear = (LinearLayout) findViewById(R.id.bt_clear);
		bt_photo = (LinearLayout) findViewById(R.id.bt_photo);
		
		bt_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		bt_remark.setOnClickListener(this);
		bt_clear.setOnClickListener(this);
		bt_photo.setOnClickListener(this);
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		//添加分割线
		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		//添加动画效果
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void init() {
		Intent intent = getIntent();
		// Missing extras stay null; sqlLiteral then turns a null id into the quoted text 'null'
		// rather than SQL NULL.
		detailID = intent.getStringExtra("detailID");
		recordID = intent.getStringExtra("recordID");
		eqname = intent.getStringExtra("EqName");

		text_eqname.setText(eqname);
		
		resultList = new ArrayList<Map<String, Object>>();
		resultList = dataBaseMethod.select_tb(data_name, " where DetailID="
				+ sqlLiteral(detailID), "tb_EqInspectRecordDetailItems");
		
		setAdapter(resultList);
		//临时保存结果，用于判断取消操作
		dataBaseMethod.saveCacheResult(detailID);
		ache_imgpath = getImgpath(recordID,String.valueOf(detailID));
		// Seeds the shared static; any later difference from ache_imgpath counts as an unsaved
		// photo change in onClick and onKeyDown.
		AddInspectImageActivity.imgpath = ache_imgpath;
	}
	
	/**
	 * String.valueOf maps null to "null", and sqlEscapeString wraps the text in single quotes and
	 * doubles inner quotes, so 12 becomes '12' and O'1 becomes 'O''1'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	private void setAdapter(List<Map<String, Object>> resultList) {
		// A fresh adapter is built each call, replacing the previous one together with its data.
		adapter = new RecyclerCheckAdapter(this, resultList);
		mRecyclerView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			// The save prompt appears only for item edits or a changed photo string; otherwise the
			// screen closes without setting a result.
			if(adapter.isMod()||!AddInspectImageActivity.imgpath.equals(ache_imgpath)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否保存结果？");
				builder.setPositiveButton("保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveData(detailID, recordID);
								Intent intent = new Intent();
								// Result code 1 tells the caller that data was saved; the "不保存"
								// branch finishes without any result.
								CheckActivity.this.setResult(1, intent);
								CheckActivity.this.finish();
							}
						});

				builder.setNegativeButton("不保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {	
									dont_saveData();
									CheckActivity.this.finish();
							}
						});
				AlertDialog aldialog = builder.create();
				aldialog.show();
			}else{
				CheckActivity.this.finish();
			}
			break;
		case R.id.bt_remark:
			final Dialog_Edit dialogedit = new Dialog_Edit(this);
			dialogedit.setTitle("添加备注");
			// The dialog is shown first and then filled, so the stored remark appears in its edit
			// field for editing.
			dialogedit.showdialog();
			/**
			 * 从数据库中提取备注信息，在弹出的dialog里显示以备编辑
			 */
			List<Map<String, Object>> list_xinxi = dataBaseMethod.select_tb(
					new String[] { "Actions" },
					" where id=" + sqlLiteral(detailID),
					"tb_EqInspectRecordDetails");
			// The detail row is matched on its id column, and only the first row's Actions value
			// is used.
			if (null != list_xinxi && 0 != list_xinxi.size()) {
				dialogedit.ed.setText((String) list_xinxi.get(0).get(
						"Actions"));
			}
			dialogedit
					.setOnClickPositiveButton(new Dialog_Edit.OnClickPositiveButton() {
						@Override
						public void onClick(String value) {
							// The remark is written straight to the detail row, independently of
							// the item save path.
							dataBaseMethod.update_eq_remark(
									dialogedit.ed.getText().toString(),
									detailID);
							dialogedit.dismiss();
						}
					});
			break;
		case R.id.bt_photo:
			// No extras are sent; the photo screen works with the static imgpath seeded in init.
			intent.setClass(this, AddInspectImageActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_clear:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认清空巡检结果？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing writes to the database at once; the list is then reloaded so the
					// new adapter shows the emptied values.
					clearResult(detailID);
					resultList = dataBaseMethod.select_tb(data_name, " where DetailID="+sqlLiteral(detailID), "tb_EqInspectRecordDetailItems");
					setAdapter(resultList);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
			break;
		case R.id.bt_save:
			// Saves without a prompt and returns result code 1 just as the dialog's save branch
			// does.
			saveData(detailID, recordID);
			CheckActivity.this.setResult(1, intent);
			CheckActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Joins the LinkFile of each matching picture row with tabs, e.g. rows a.jpg and b.jpg give
	 * "a.jpg\tb.jpg"; no rows give "".
	 */
	private String getImgpath(String recordID, String detailid) {
		String img_path = "";
		List<Map<String, Object>> img_list = dataBaseMethod.select_tb(
				img_name, " where RecordID=" + sqlLiteral(recordID) + " and DetailID="
						+ sqlLiteral(detailid), "tb_EqInspectRecordPic");
		if (null != img_list && 0 != img_list.size()) {
			for (int i = 0; i < img_list.size(); i++) {
				if (img_path.equals("")) {
					img_path = (String) img_list.get(i).get("LinkFile");
				} else {
					img_path = img_path + "\t"
							+ img_list.get(i).get("LinkFile");
				}
			}
		}
		return img_path;
	}
	
	/**
	 * Order matters: items are written first, then defaults are filled, then the detail counts are
	 * computed from those items, and the record counts after that.
	 */
	private void saveData(String detailID, String recordID) {
		insertData(adapter.getData());
		//塞入DefaulValue的值
		dataBaseMethod.setDefaulValue(detailID);
		//修改巡检结果小项各项值
		dataBaseMethod.setDetailsCount(dataBaseMethod.getDetailsFaultCount(detailID),
				dataBaseMethod.getDetailsMissCount(detailID),
				dataBaseMethod.getDetailsTotalCount(detailID), detailID);
		//修改巡检记录各项值
		dataBaseMethod.setRecordCount(dataBaseMethod.getRecordFaultCount(recordID),
				dataBaseMethod.getRecordMissCount(recordID), recordID);
		//清除原有的照片记录，  再重新将所拍的照片记录插入到数据库
		dataBaseMethod.del_tb("tb_EqInspectRecordPic", " where RecordID="
				+ sqlLiteral(recordID)+" and DetailID="+sqlLiteral(detailID));
		// Photo rows are replaced wholesale: all rows for this record and detail were deleted
		// above, then one row is inserted per non-blank name with UploadStatus "-1"; splitting ""
		// yields a single blank entry, which is skipped.
		String[] tempimgpath = AddInspectImageActivity.imgpath.split("\t");
		String eqid = dataBaseMethod.getInspectRecordDetail_EQID(detailID);
		String createtime = dataBaseMethod.getInspectRecordCreateTime(recordID);

		for (int i = 0; i < tempimgpath.length; i++) {
			if(!tempimgpath[i].trim().equals("")){
				//插入照片数据库
				dataBaseMethod.Insert_into("tb_EqInspectRecordPic", img_name,
						new String[] { recordID, createtime, eqid, tempimgpath[i],
								"-1",detailID });
			}
		}
		// The shared string is emptied once its names are stored in the database.
		AddInspectImageActivity.imgpath = "" ;
	}

	/**
	 * 更新巡检结果项
	 * @param list
	 */
	private void insertData(List<Map<String, Object>> list) {				
		// Opens its own handle on eqguantang.db, issues one update per item matched by ItemID, and
		// closes it; an empty or null list touches nothing.
		if(null != list && list.size()>0){
			DataBaseImport dataBase = new DataBaseImport(this,
					"eqguantang.db", null, 1);
			SQLiteDatabase sqldatabase = dataBase.getWritableDatabase();				
			for (int i = 0; i < list.size(); i++) {		
				String ItemTextValue = (String) list.get(i).get("ItemTextValue");
				// FaultTag is parsed to an int before being concatenated into the SQL, and a null
				// tag becomes 0; ItemLogMode must parse as an integer after trimming or this loop
				// throws.
				int FaultTag = Integer.parseInt(null==list.get(i).get("FaultTag")?"0":list.get(i).get("FaultTag").toString());
				String ItemID = (String) list.get(i).get("ItemID");
				int logMode = Integer.parseInt(((String) list.get(i).get("ItemLogMode")).trim());
				// a missing value is stored as the text "null"
				String textValue = String.valueOf(ItemTextValue);
				String itemIdValue = String.valueOf(ItemID);
				// Log mode 3 also copies the text into ItemValue, so an entry "OK" sets both
				// ItemTextValue and ItemValue to "OK"; other modes update ItemTextValue and
				// FaultTag only.
				if (logMode==3) {
					sqldatabase.execSQL("update  tb_EqInspectRecordDetailItems set "
							+ "ItemTextValue=?, FaultTag =" + FaultTag
							+ " , ItemValue=? where ItemID=?",
							new Object[] { textValue, textValue, itemIdValue });
				}else{
					sqldatabase.execSQL("update  tb_EqInspectRecordDetailItems set "
							+ "ItemTextValue=?, FaultTag =" + FaultTag
							+ " where ItemID=?",
							new Object[] { textValue, itemIdValue });
				}
			}
			sqldatabase.close();
		}		
	}	
	
	/**
	 * 清除巡检结果，
	 * 将所有数据库中个结果项为空
	 */
	private void clearResult(String detailID) {
		// Sets ItemValue, ItemTextValue and FaultTag to NULL for every item of the given detail
		// through a bound DetailID parameter.
		DataBaseImport dataBase = new DataBaseImport(this,
				"eqguantang.db", null, 1);
		SQLiteDatabase sqldatabase = dataBase.getWritableDatabase();		
		sqldatabase.execSQL("update  tb_EqInspectRecordDetailItems set "
				+ "ItemValue=null,ItemTextValue=null, FaultTag =null where DetailID=?",
				new Object[] { String.valueOf(detailID) });
		sqldatabase.close();
	}	

	/**
	 * 恢复临时缓存数据，清除无用照片
	 */
	private void dont_saveData() {
		// Restores the snapshot, then deletes each current photo file not in the snapshot: with
		// ache_imgpath "a.jpg" and imgpath "a.jpg\tb.jpg", only spath + "b.jpg" is deleted.
		dataBaseMethod.recoverCacheResult(detailID);
		String[] tempimgpath = AddInspectImageActivity.imgpath.split("\t");
		for (int i = 0; i < tempimgpath.length; i++) {
			if(!isExist_ache_imgpath(ache_imgpath,tempimgpath[i])){
				FileHelper.delFile(spath+tempimgpath[i]);
			}
		}
	}

	/**
	 * Exact, case-sensitive match of imgpath against each tab-separated name in ache_imgpath.
	 */
	private boolean isExist_ache_imgpath(String ache_imgpath,String imgpath){
		String[] _imgpath = ache_imgpath.split("\t");
		for (int i = 0; i < _imgpath.length; i++) {
			if(_imgpath[i].equals(imgpath)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button's logic and returns true so the system does not close the
		// activity while the dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(adapter.isMod()||!AddInspectImageActivity.imgpath.equals(ache_imgpath)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否保存结果？");
				builder.setPositiveButton("保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								saveData(detailID, recordID);
								Intent intent = new Intent();
								CheckActivity.this.setResult(1, intent);
								CheckActivity.this.finish();
							}
						});
				builder.setNegativeButton("不保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dont_saveData();
								CheckActivity.this.finish();
							}
						});
				AlertDialog aldialog = builder.create();
				aldialog.show();
			}else{
				CheckActivity.this.finish();
			}
			return true;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
}
