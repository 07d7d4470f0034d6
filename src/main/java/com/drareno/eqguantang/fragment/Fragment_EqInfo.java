/*
 * Shows the detail fields of one equipment record, whose id comes from the host activity through
 * FragmentEqInfoCallback, as name/value rows, and shows a count of its pictures. On the first
 * onStart, and again after setData, labels for the custom fields may be overridden from the local
 * tb_Conf table. Data then comes either from the local tb_Eq and tb_EqPic tables, when there is no
 * network or the login flag is not 1, or from the web service on a background thread. The web
 * result is written back into those local tables, and a Handler builds the rows on the UI thread.
 * setAdapter filters out empty custom rows before binding.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.EqBugImg;
import com.drareno.eqguantang.activity.EqPic2;
import com.drareno.eqguantang.callback.FragmentEqInfoCallback;
import com.drareno.eqguantang.callback.FragmentEqInfoDataCallback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_EqInfo extends Fragment implements View.OnClickListener,FragmentEqInfoDataCallback {

	private List<Map<String, Object>> ls;
	private List<Map<String, Object>> ls2;
	private List<Map<String, Object>> ls3;
	private List<Map<String, Object>> ls4;
	private SimpleAdapter listItemAdapter;
	private ListView list;
	private TextView num_img;
	private LinearLayout bt_img;
	private View parentView;
	private ProgressDialog dialog;

	private FragmentEqInfoCallback callback;

	/**
	 * Column keys, index-aligned with the display labels in str2, so str1[i] supplies the value
	 * for the row labelled str2[i].
	 */
	private String[] str1 = { "EqName", "Eqbh", "ggxh", "sblb", "sblbMs",
			"sydwName", "azdd", "Eqzt", "gly", "sccs", "gys", "resS1",
			"resS2", "resS3", "resS4", "resS5", "resS6", "resS7", "resS8",
			"resS9", "resS10", "resF", "resDt", "bz" };
	private String[] str2 = { "设备名称", "设备编号", "规格型号", "设备类别", "设备标记", "使用部门",
			"安装地点", "使用状况", "操作人员", "生产厂商", "供应商", "文本型1", "文本型2", "文本型3",
			"文本型4", "文本型5", "文本型6", "文本型7", "文本型8", "文本型9", "文本型10", "数字型1", "时间型1",
			"备注" };
	private String[] str3 = { "GID", "ItemID", "ItemV" };
	private String[] str4 = { "设备文本型1", "设备文本型2", "设备文本型3", "设备文本型4", "设备文本型5",
			"设备文本型6", "设备文本型7", "设备文本型8", "设备文本型9", "设备文本型10", "设备数字型1",
			"设备时间型1" };
	/**
	 * Columns requested from the service and stored in tb_Eq. The order matters because the cache
	 * insert pairs names and values by index.
	 */
	private String[] str5 = { "id", "EqName", "Eqbh", "ggxh", "sblb", "sblbMs",
			"sydwName", "azdd", "Eqzt", "gly", "sccs", "gys", "bz", "resS1",
			"resS2", "resS3", "resS4", "resS5", "resS6", "resS7", "resS8",
			"resS9", "resS10", "resF", "resDt", "sydwid", "sydwIndex", "sblbid",
			"sblbIndex", "sblbM" };
	private String[] str6 = { "id", "EqID", "LinkFile" };

	private int id = 0;
	private boolean isInit = true;

	private DataBaseMethod dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileHelper.clearAche();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused across view recreations. It is detached from any
		// previous parent first, since a view that still has a parent cannot be added to another.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.gteq_fragment_eqinfo,
					container, false);
			list = (ListView) parentView.findViewById(R.id.list_info);

			bt_img = (LinearLayout) parentView.findViewById(R.id.bt_img);
			num_img = (TextView) parentView.findViewById(R.id.num_img);
			bt_img.setVisibility(View.VISIBLE);
			bt_img.setOnClickListener(this);
		} else {
			ViewGroup viewGroup = (ViewGroup) parentView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(parentView);
			}
		}
		return parentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (FragmentEqInfoCallback) activity;
	}

	@Override
	public void onStart() {
		super.onStart();

		// isInit makes loading run once, and setData sets it again to force a reload.
		if (isInit) {
			isInit = false;
			id = callback.getId();

			ls = new ArrayList<Map<String, Object>>();
			ls2 = new ArrayList<Map<String, Object>>();
			ls3 = new ArrayList<Map<String, Object>>();
			ls4 = new ArrayList<Map<String, Object>>();
			dm = new DataBaseMethod(getActivity());

			// custom field labels configured in tb_Conf replace the default ones
			for (int i = 0; i < str4.length; i++) {
				ls3.clear();
				// Looks up one configured label per custom field, keyed by the default field name
				// in str4.
				ls3 = dm.select_tb(str3, " where GID='自定义' and ItemID='" + str4[i]
						+ "'", "tb_Conf");
				if (ls3 == null || ls3.size() == 0) {
					continue;
				}
				// A blank configured value keeps the default label.
				if (((String) ls3.get(0).get("ItemV")).trim().equals("")) {
					continue;
				}
				// Maps str4 index i onto the custom-field slots of str2: i=0 gives 24-12+0-1=11,
				// the "文本型1" label, and i=11 gives 22, "时间型1", leaving "备注" at 23 untouched.
				int index = str2.length - str4.length + i - 1;
				str2[index] = (String) ls3.get(0).get("ItemV");
			}

			// The local path is taken when the device is offline or the login flag is anything but
			// 1. The toast below fires only for the offline-but-logged-in case.
			if (!WebserviceHelper.isOpenNetwork(getActivity())
					|| MyAppShared.getLoginFlag(getActivity()) != 1) {
				ls = dm.select_tb(str5, " where id='" + id + "'", "tb_Eq");
				ls4 = dm.select_tb(str6, " where EqID='" + id + "'",
						"tb_EqPic");
				num_img.setText((ls4 == null ? 0 : ls4.size()) + "张");
				ls2.clear();
				if (ls != null && ls.size() != 0) {
					// The offline path shows all entries, as the online path does.
					for (int i = 0; i < str1.length; i++) {
						if (!str2[i].equals("")) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							if (str2[i] == null)
								str2[i] = "";
							map.put("name", str2[i]);
							// Only the first matching row is shown.
							map.put("values", ls.get(0).get(str1[i]));
							ls2.add(map);
						}
					}
					setAdapter(ls2);
				} else {
					Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
							.show();
				}
				if (!WebserviceHelper.isOpenNetwork(getActivity())
						&& MyAppShared.getLoginFlag(getActivity()) == 1) {
					Toast.makeText(getActivity(), "网络连接不可用,离线数据启用",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The dialog is shown before the thread starts and is dismissed by mHandler when
				// loading ends.
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(loadRun).start();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			// Runs off the UI thread and writes the shared fields ls, ls4 and ls2, which mHandler
			// reads once the message arrives.
			ls = WebserviceImport.GtEqInfo(id, str5, getActivity());
			ls4 = WebserviceImport.Gt_bystr(" EqID='" + id + "'", "Gt_EqPic",
					str6, getActivity());

			ls2.clear();
			// With no record returned, every labelled row still gets an empty value, and
			// setAdapter will then hide the custom ones, and what=-1 triggers the failure toast.
			if (ls == null || ls.size() == 0) {
				for (int i = 0; i < str1.length; i++) {
					if (!str2[i].equals("")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (str2[i] == null)
							str2[i] = "";
						map.put("name", str2[i]);
						map.put("values", "");
						ls2.add(map);
					}
				}
				msg.what = -1;
			} else {
				for (int i = 0; i < str1.length; i++) {
					if (!str2[i].equals("")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						if (str2[i] == null)
							str2[i] = "";
						map.put("name", str2[i]);
						map.put("values", ls.get(0).get(str1[i]));
						ls2.add(map);
					}
				}
				String[] str = new String[str5.length];
				for (int j = 0; j < str5.length; j++) {
					// Values are taken in str5 order so that Insert_into pairs each one with its
					// column name.
					str[j] = (String) ls.get(0).get(str5[j]);
				}
				// Deleting before inserting makes the cached tb_Eq row a replacement rather than a
				// duplicate.
				dm.del_tb("tb_Eq", " where id='" + id + "'");
				dm.Insert_into("tb_Eq", str5, str);
				// 插入图片本地库
				dm.del_tb("tb_EqPic", " where EqID='" + id + "'");

				if (ls4 != null && ls4.size() != 0) {
					// One array is refilled for each picture row and inserted before the next row
					// overwrites it.
					String[] str_pic = new String[str6.length];
					for (int i = 0; i < ls4.size(); i++) {
						for (int j = 0; j < str6.length; j++) {
							str_pic[j] = (String) ls4.get(i).get(str6[j]);
						}
						dm.Insert_into("tb_EqPic", str6, str_pic);
					}
				} else {
					dm.del_tb("tb_EqPic", " where EqID='" + id + "'");
				}
				msg.what = 1;
			}

			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// If the fragment has been detached by the time loading finishes, no UI is touched.
			if (getActivity() == null) {
				return;
			}
			dialog.dismiss();
			switch (msg.what) {
			case 1:
				setAdapter(ls2);
				break;
			case -1:
				setAdapter(ls2);
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// A null or empty picture list shows a zero count.
			if (ls4 == null || ls4.size() == 0) {
				num_img.setText("0张");
			} else {
				num_img.setText(ls4.size() + "张");
			}
		}
	};

	private void setAdapter(List<Map<String, Object>> ls) {
		List<Map<String, Object>> ls_adapter = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : ls) {
			// Each map is appended and popped again if it fails the check, so the surviving rows
			// keep the input order.
			ls_adapter.add(map);
			// Custom text, number and date rows are hidden when their value is null, blank or the
			// literal "null". The date check matches "时间型1", the label in str2.
			if (map.get("name").toString().contains("文本型")
					|| map.get("name").toString().equals("数字型1")
					|| map.get("name").toString().equals("时间型1")) {
				if (map.get("values") == null
						|| map.get("values").toString().trim().equals("")
						|| map.get("values").toString().trim().equals("null")) {
					ls_adapter.remove(ls_adapter.size() - 1);
				}
			}
		}

		// Binds each map's "name" and "values" entries to the two text views of the item layout.
		listItemAdapter = new SimpleAdapter(getActivity(), ls_adapter,
				R.layout.gteq_item_eqinfo, new String[] { "name", "values" },
				new int[] { R.id.text_name, R.id.text_value });
		list.setAdapter(listItemAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		intent = new Intent();
		if (v.getId() == R.id.bt_img) {
			// The static image path on EqBugImg is reset before the picture screen is opened for
			// this equipment id.
			EqBugImg.imgpath = "";
			intent.putExtra("id", id);
			intent.setClass(getActivity(), EqPic2.class);
			startActivity(intent);
		}
	}

	@Override
	public List<Map<String, Object>> getData() {
		// Returns the raw record rows from the last load. This may be null if the query or web
		// call returned null, and it may be replaced by the loader thread while a load is running.
		return ls;
	}

	@Override
	public void setData() {
		// Calling onStart directly with isInit set repeats the label lookup and the full load,
		// local or remote, for the id the host reports at that moment.
		isInit = true;
		onStart();
	}
}
