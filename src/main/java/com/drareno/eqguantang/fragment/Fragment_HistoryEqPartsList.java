/*
 * Lists the spare-parts history of one piece of equipment, whose id comes from the hosting
 * activity's callback, and opens a details screen for a tapped row. On first start with an open
 * network and login flag 1, loadRun fetches and parses the history on a worker thread into ls,
 * then signals mHandler with a code in msg.what. mHandler shows the list for positive codes and a
 * message text otherwise. Without network or login, only a toast appears.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.HistoryEqPartsDetailsActivity;
import com.drareno.eqguantang.callback.FragmentEqInfoCallback;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_HistoryEqPartsList extends Fragment implements
		AdapterView.OnItemClickListener {

	private View parentView;
	private ProgressDialog dialog;
	private ListView list;
	private TextView tv;
	private SimpleAdapter listItemAdapter;

	private FragmentEqInfoCallback callback;
	private int id = 0;
	private List<Map<String, Object>> ls;
	/**
	 * Fields read from each JSON row; the same keys fill the list maps and the Bundle passed to
	 * the details screen.
	 */
	private String[] str = new String[] { "id", "pjName", "wxdh", "WxTimeBegin", "sl",
			"pjxh", "typename", "ghzq", "pjdw" };
	/**
	 * Makes onStart load the history only once per fragment instance.
	 */
	private boolean isInit = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused; on later calls it is detached from its old parent before being
		// returned.
		if (parentView == null) {
			parentView = inflater.inflate(
					R.layout.gteq_fragment_history_eqparts, container, false);
			list = (ListView) parentView.findViewById(R.id.list_info);
			tv = (TextView) parentView.findViewById(R.id.tv);
			list.setOnItemClickListener(this);
		} else {
			ViewGroup parent = (ViewGroup) parentView.getParent();
			if (parent != null) {
				parent.removeView(parentView);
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
		if (isInit) {
			isInit = false;
			id = callback.getId();
			
			ls = new ArrayList<Map<String, Object>>();
			if (WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				new Thread(loadRun).start();
			} else if (!WebserviceHelper.isOpenNetwork(getActivity())
					&& MyAppShared.getLoginFlag(getActivity()) == 1) {
				Toast.makeText(getActivity(), "网络连接不可用,请检查网络设置",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "请先登录账号", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void setAdapter() {
		listItemAdapter = new SimpleAdapter(getActivity(), ls,
				R.layout.gteq_item_history_eqparts_list, new String[] {
						"pjName", "wxdh", "WxTimeBegin", "sl", "pjdw" },
				new int[] { R.id.item_name, R.id.item_dh, R.id.item_time,
						R.id.item_sl, R.id.item_dw });
		list.setAdapter(listItemAdapter);
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			String strreturn[] = WebserviceImport.getEqHistoryEqPartsList(id,
					getActivity());
			// The response array is read as [0] status, where "1" means success, [1] the JSON
			// payload and [2] the error message.
			if (strreturn[0].equals("1")) {

				// An empty payload gives code 2, which shows an empty list rather than the message
				// view.
				if (strreturn[1].equals("")) {
					msg.what = 2;
				} else {
					try {
						JSONObject JO = new JSONObject(strreturn[1]);
						// A payload without "ds" still counts as success, with no rows.
						if (JO.has("ds")) {
							String strdes = JO.getString("ds");

							JSONArray JS = new JSONArray(strdes);
							for (int i = 0; i < JS.length(); i++) {
								JSONObject JO1 = (JSONObject) JS.opt(i);

								HashMap<String, Object> map = new HashMap<String, Object>();
								String strparts = "";
								for (int j = 0; j < str.length; j++) {
									strparts = JO1.getString(str[j]);
									if (str[j].equals("WxTimeBegin")) {
										// Replaces the "T" between the date and time parts with a
										// space for display.
										strparts = strparts.replace("T", " ");
									}
									// getString returns the text "null" for a JSON null, so such
									// values are shown blank.
									if (strparts.equals("null")) {
										strparts = "";
									}
									map.put(str[j], strparts);
								}
								ls.add(map);
							}
						}
						msg.what = 1;
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error gives -1 with no msg.obj, so the text view shows an empty
						// string.
						msg.what = -1;
					}
				}

			} else {
				msg.what = -1;
				msg.obj = strreturn[2];
			}

			msg.setTarget(mHandler);
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			// Codes 1 and 2 show the list; -1 hides it and shows msg.obj, or blank when it is
			// null.
			if (msg.what > 0) {
				setAdapter();
				list.setVisibility(View.VISIBLE);
				tv.setVisibility(View.GONE);
			} else {
				list.setVisibility(View.GONE);
				tv.setVisibility(View.VISIBLE);
				tv.setText(msg.obj != null ? msg.obj.toString() : "");
			}
		}
	};

	/**
	 * Copies each str key of the chosen row into the Bundle; loadRun stores only Strings, so the
	 * cast holds.
	 */
	private Bundle getBundel(int position, List<Map<String, Object>> lit) {
		Bundle bl = new Bundle();
		for (int i = 0; i < str.length; i++) {
			bl.putString(str[i], (String) lit.get(position).get(str[i]));
		}
		return bl;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), HistoryEqPartsDetailsActivity.class);
		// The details activity receives the whole row under the "info" extra.
		intent.putExtra("info", getBundel(position, ls));
		startActivity(intent);
	}

}
