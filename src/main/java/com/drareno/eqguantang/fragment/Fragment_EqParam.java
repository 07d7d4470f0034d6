/*
 * Shows and edits the name/value parameters of one piece of equipment, whose id comes from the
 * hosting activity's callback. On first start with an open network and login flag 1, loadRun
 * fetches the rows and a type table on a worker thread, and mHandler binds them on the main
 * thread. Otherwise rows come from the local tb_EqParam table and adding is hidden. The buttons
 * toggle an edit panel: save either adds a row through saveloadRun and mSaveHandler or updates the
 * selected row through UpdateParamAsyncTask, and tapping a row offers edit or delete. A successful
 * add, update or delete reruns loadRun to refresh the list.
 */
package com.drareno.eqguantang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.callback.FragmentEqInfoCallback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.JsonHelper;
import com.drareno.eqguantang.helper.MyParam;
import com.drareno.eqguantang.helper.PopuWindows;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.view.DropEditText;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_EqParam extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView list;
	private Button bt_add, bt_save, bt_cancel;
	private LinearLayout layout1, layout_btn;
	private DropEditText dropedit_name, dropedit_value;
	private SimpleAdapter listItemAdapter;

	private View parentView;

	/**
	 * ls holds the rows shown in the list, keyed by str1; ls_type holds the type entries built by
	 * setJson, whose "name" and "lineValues" feed the two drop-downs.
	 */
	private List<Map<String, Object>> ls, ls_type;
	private DataBaseMethod dm;
	/**
	 * The same column list is used for the local query and for the web service, so rows from
	 * either source carry the same keys and setAdapter serves both.
	 */
	private String[] str1 = new String[] { "id", "eqid", "ParamName",
			"ParamValue" };
	/**
	 * Read once from the callback in onStart, then concatenated into both the local where clause
	 * and the remote filter.
	 */
	private int id = 0;
	/**
	 * Index into ls of the row being edited; only the popup's edit action sets it, and save reads
	 * it while the button says "修改".
	 */
	private int mPosition = -1;
	private ProgressDialog mDialog;
	private FragmentEqInfoCallback callback;
	/**
	 * Makes onStart load data only once per fragment instance, not on every restart.
	 */
	private boolean isInit = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated and wired only once and then reused; on later calls it is first
		// removed from its old parent, because a view that still has a parent cannot be added to a
		// new container.
		if (parentView == null) {
			parentView = inflater.inflate(R.layout.gteq_fragment_eqpara,
					container, false);
			list = (ListView) parentView.findViewById(R.id.list_eqparam);
			bt_add = (Button) parentView.findViewById(R.id.bt_add);
			bt_cancel = (Button) parentView.findViewById(R.id.bt_cancel);
			bt_save = (Button) parentView.findViewById(R.id.bt_save);
			layout1 = (LinearLayout) parentView.findViewById(R.id.layout1);
			layout_btn = (LinearLayout) parentView
					.findViewById(R.id.layout_btn);
			dropedit_name = (DropEditText) parentView
					.findViewById(R.id.drop_edit_name);
			dropedit_value = (DropEditText) parentView
					.findViewById(R.id.drop_edit_value);

			bt_add.setOnClickListener(this);
			bt_cancel.setOnClickListener(this);
			bt_save.setOnClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
			}
		}
		return parentView;
	}

	/**
	 * Returns the lineValues of the last entry whose name matches, or "" when the list is null,
	 * the name is empty or nothing matches. Callers split the result on newlines, so "A\nB\n"
	 * gives the suggestions A and B.
	 */
	private String getStrValues(String name, List<Map<String, Object>> mlist) {
		String strvalue = "";
		if (mlist != null && !name.equals("")) {
			for (Map<String, Object> map : mlist) {
				if (map.get("name").equals(name)) {
					strvalue = map.get("lineValues").toString();
				}
			}
		}
		return strvalue;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The hosting activity must implement FragmentEqInfoCallback, or this cast throws
		// ClassCastException.
		callback = (FragmentEqInfoCallback) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isInit) {
			isInit = false;
			id = callback.getId();
			
			dm = new DataBaseMethod(getActivity());
			ls = new ArrayList<Map<String, Object>>();
			ls_type = new ArrayList<Map<String, Object>>();
			// Item clicks, and so edit and delete, are enabled only on this online path.
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				new Thread(loadRun).start();
				list.setOnItemClickListener(this);
			} else {
				bt_add.setVisibility(View.GONE);
				ls = dm.select_tb(str1, " where eqid ='" + id + "'",
						"tb_EqParam");
				if (ls != null) {
					setAdapter();
				} else {
					Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
							.show();
				}
				// Only a logged-in user without network sees the offline notice; a logged-out user
				// just gets the local rows.
				if (!WebserviceHelper.isOpenNetwork(getActivity())
						&& MyAppShared.getLoginFlag(getActivity()) == 1) {
					Toast.makeText(getActivity(), "网络连接不可用,离线数据启用",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * A new adapter is built each time ls is replaced, binding ParamName and ParamValue to the
	 * item's two text views.
	 */
	private void setAdapter() {
		listItemAdapter = new SimpleAdapter(getActivity(), ls,
				R.layout.gteq_item_eqparam, new String[] { "ParamName",
						"ParamValue" }, new int[] { R.id.itemname_param,
						R.id.itemvalues_param });
		list.setAdapter(listItemAdapter);
	}

	// 把formValue[1]中的JSON数组按keys字段解析成列表
	private List<Map<String, Object>> setJson(String[] formValue) {
		String[] keys = new String[] { "ID", "name", "lev", "PID", "ord",
				"sindex", "fullName", "lineValues" };
		List<Map<String, Object>> lit = new ArrayList<Map<String, Object>>();
		// A status other than "1" returns an empty list and leaves the drop-downs untouched. A
		// parse error partway through returns the entries read so far without setting up the
		// drop-downs.
		if (formValue[0].equals("1")) {
			JSONArray mArray;
			try {
				mArray = new JSONArray(formValue[1]);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject json1 = (JSONObject) mArray.opt(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					String strform = "";
					// 把json1中的keys字段的值写入到map并与keys值对应
					for (int j = 0; j < keys.length; j++) {
						// getString throws if any key is missing, which ends parsing for all
						// remaining entries.
						strform = json1.getString(keys[j]);
						map.put(keys[j], strform);
					}
					lit.add(map);
				}

				// Name suggestions come from the parsed entries. Picking a name rebuilds the value
				// suggestions from that entry's lineValues, one per non-blank line.
				dropedit_name.setAdapter(new SimpleAdapter(getActivity(), lit,
						R.layout.gteq_item_name, new String[] { "name" },
						new int[] { R.id.text_name }));
				dropedit_name.setOnMyItemClickListener(new DropEditText.OnMyItemClickListener() {

					@Override
					public void onMyItemClick(String strname) {
						// ls_type is read at click time, after setJson has returned and the
						// handler has assigned it.
						String[] values = getStrValues(strname, ls_type)
								.split("\n");
						List<Map<String, Object>> lit1 = new ArrayList<Map<String, Object>>() {
							{
								for (String valueItem : values) {
									Map<String, Object> map = new HashMap<String, Object>();
									if (!valueItem.trim().equals("")) {
										map.put("name", valueItem);
										add(map);
									}
								}
							}
						};
						dropedit_value.setAdapter(new SimpleAdapter(
								getActivity(), lit1, R.layout.gteq_item_name,
								new String[] { "name" },
								new int[] { R.id.text_name }));
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lit;
	}

	/**
	 * Worker-thread load: fetches the rows filtered by eqid and the type table, then posts both to
	 * mHandler as {formtype, data}. It returns without posting if the fragment is detached.
	 */
	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			Message message = new Message();
			List<Map<String, Object>> data = WebserviceImport.Gt_bystr(" eqid='" + id + "'", "Gt_EqParam",
					str1, activity);
			String[] formtype = WebserviceImport.getEqParamType(activity);
			message.obj = new Object[] { formtype, data };
			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * creates the fragment, where the views may be touched. The type table is parsed even when
	 * data is null; null data keeps the old list and shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			Object[] result = (Object[]) msg.obj;
			String[] formvalue = (String[]) result[0];
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> data = (List<Map<String, Object>>) result[1];
			ls_type = setJson(formvalue);

			if (data != null) {
				ls = data;
				setAdapter();

			} else {
				Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		String title = "";
		switch (v.getId()) {
		// 新增
		case R.id.bt_add:
			// Opens the panel for a new entry; the label "保存" is what later makes bt_save add a
			// row rather than update one.
			bt_add.setVisibility(View.GONE);
			layout_btn.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.VISIBLE);
			bt_save.setText("保存");
			break;
		// 保存
		case R.id.bt_save:
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				// The button's current label chooses the action: "保存" posts a new row, and "修改"
				// updates the row at mPosition by its "id".
				title = bt_save.getText().toString();
				if (title.equals("保存")) {
					mDialog = ProgressDialog.show(getActivity(), null, "正在提交");
					new Thread(saveloadRun).start();
				} else if (title.equals("修改")) {
					mDialog = ProgressDialog.show(getActivity(), null, "删除中...");
					new UpdateParamAsyncTask().execute(ls.get(mPosition)
							.get("id").toString());
				}
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用,离线数据启用", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), "请重新登录", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// 取消
		case R.id.bt_cancel:
			// Cancel only hides the panel; typed text and the button label stay as they were.
			bt_add.setVisibility(View.VISIBLE);
			layout_btn.setVisibility(View.GONE);
			layout1.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Worker-thread add: sends the equipment id and both entered texts, then passes the returned
	 * array to mSaveHandler. The array is read as [0] status, where "1" means success, and [2]
	 * message.
	 */
	@SuppressLint("HandlerLeak")
	Runnable saveloadRun = new Runnable() {

		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			Message msg = new Message();
			String[] str = WebserviceImport.addEqParam(activity, id,
					dropedit_name.getText().toString(), dropedit_value.getText()
							.toString());
			msg.obj = str;
			msg.setTarget(mSaveHandler);
			mSaveHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mSaveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			mDialog.dismiss();
			String[] str1 = (String[]) msg.obj;
			// On success the list reloads and the inputs are cleared, but the panel stays open for
			// further entries.
			if (str1[0].equals("1")) {
				new Thread(loadRun).start();
				dropedit_name.setText("");
				dropedit_value.setText("");
				Toast.makeText(getActivity(), str1[2], Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), str1[2], Toast.LENGTH_SHORT)
						.show();
			}

		}
	};

	/**
	 * Deletes one row by id in the background. The result array travels from doInBackground to
	 * onPostExecute as a JSON string via JsonHelper and is read there as [0] status and [2]
	 * message.
	 */
	class DelParamAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			int id1 = -1;
			// A null or empty id sends -1, and a non-numeric id makes parseInt throw.
			if (params[0] != null && !params[0].equals("")) {
				id1 = Integer.parseInt(params[0]);
			}
			Activity activity = getActivity();
			if (activity == null) {
				return null;
			}
			String[] mstr = WebserviceImport.delEqParam(activity, id1);
			return JsonHelper.arrayToJsonstr(mstr);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || getActivity() == null) {
				return;
			}
			mDialog.dismiss();
			String[] str = JsonHelper.jsonstrToArray(result);
			if (str[0].equals("1")) {
				new Thread(loadRun).start();
			}
			Toast.makeText(getActivity(), str[2], Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Follows the same pattern as DelParamAsyncTask but sends the edited name and value for the
	 * row id. On success it also closes the panel and restores the add button.
	 */
	class UpdateParamAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			int id2 = -1;
			if (params[0] != null && !params[0].equals("")) {
				id2 = Integer.parseInt(params[0]);
			}
			Activity activity = getActivity();
			if (activity == null) {
				return null;
			}
			String[] mstr = WebserviceImport.updateEqParam(activity, id2,
					dropedit_name.getText().toString(), dropedit_value
							.getText().toString());
			return JsonHelper.arrayToJsonstr(mstr);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || getActivity() == null) {
				return;
			}
			mDialog.dismiss();
			String[] str = JsonHelper.jsonstrToArray(result);
			if (str[0].equals("1")) {
				new Thread(loadRun).start();
				bt_add.setVisibility(View.VISIBLE);
				layout_btn.setVisibility(View.GONE);
				layout1.setVisibility(View.GONE);
			}
			Toast.makeText(getActivity(), str[2], Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, final int position,
			long arg3) {
		// Edit and delete are offered only while the edit panel is shown; otherwise a tap does
		// nothing.
		if (layout1.isShown()) {
			final PopuWindows popu = new PopuWindows(v, MyParam.width,
					getActivity());
			popu.ShowWin();
			// Loads the tapped row into the panel in edit mode and rebuilds the value suggestions
			// from ls_type for that row's name, as the name drop-down does.
			popu.setb1(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popu.dismiss();
					bt_add.setVisibility(View.GONE);
					layout_btn.setVisibility(View.VISIBLE);
					layout1.setVisibility(View.VISIBLE);
					bt_save.setText("修改");
					mPosition = position;
					dropedit_name.setText(ls.get(position).get("ParamName")
							.toString());
					dropedit_value.setText(ls.get(position).get("ParamValue")
							.toString());

					String[] values = getStrValues(
							dropedit_name.getText().toString(), ls_type).split(
							"\n");
					List<Map<String, Object>> lit1 = new ArrayList<Map<String, Object>>() {
						{
							for (String valueItem : values) {
								Map<String, Object> map = new HashMap<String, Object>();
								if (!valueItem.trim().equals("")) {
									map.put("name", valueItem);
									add(map);
								}
							}
						}
					};
					dropedit_value.setAdapter(new SimpleAdapter(getActivity(),
							lit1, R.layout.gteq_item_name,
							new String[] { "name" },
							new int[] { R.id.text_name }));

				}
			});
			popu.setb2(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popu.dismiss();
					// Asks for confirmation, quoting the row's name and value, before deleting.
					AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
					build.setTitle("提示");
					build.setMessage("是否确认删除该条数据("
							+ ls.get(position).get("ParamName").toString() + "  "
							+ ls.get(position).get("ParamValue").toString()
							+ ")？");
					build.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Applies the same network and login checks as save, with the same
							// messages.
							if (WebserviceHelper.isOpenNetwork(getActivity())
									&& MyAppShared.getLoginFlag(getActivity()) == 1) {
								mDialog = ProgressDialog
										.show(getActivity(), null, "删除中...");
								new DelParamAsyncTask().execute(ls
										.get(position).get("id").toString());
							}else if(!WebserviceHelper.isOpenNetwork(getActivity())&& MyAppShared.getLoginFlag(getActivity()) == 1){
								Toast.makeText(getActivity(), "网络连接不可用,离线数据启用", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(getActivity(), "请重新登录",  Toast.LENGTH_SHORT).show();
							}
						}
					});
					build.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					AlertDialog alert = build.create();
					alert.show();
				}
			});
		}

	}

}
