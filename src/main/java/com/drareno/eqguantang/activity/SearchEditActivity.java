/*
 * Lets the user type or pick a search term and returns it to the caller through result code 1 with
 * the extra "search". Terms are kept in the tb_HistorySearch table under the key sharedName, which
 * comes from the intent, so each caller keeps its own history. Typing swaps the history list for
 * the clear and search buttons. Three paths end the screen: the keyboard search action, the search
 * button and a tap on a history row. Each path saves the term with setHistorySearch, then sets the
 * result and finishes.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SearchEditActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageButton back, bt_del;
	private LinearLayout bt_search;
	private EditText ed;
	private ListView list;
	private TextView tv_name, tv_search;
	private DataBaseMethod dm = new DataBaseMethod(this);
	/**
	 * Separates this caller's history rows from those of other callers; set from the intent in
	 * init.
	 */
	private String sharedName = "";

	private SimpleDateFormat sdf;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_search);
		initControl();
		init();
	}

	private void initControl() {
		list = (ListView) findViewById(R.id.list);
		back = (ImageButton) findViewById(R.id.back);
		bt_del = (ImageButton) findViewById(R.id.bt_del);
		ed = (EditText) findViewById(R.id.edit_search);
		bt_search = (LinearLayout) findViewById(R.id.bt_search);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_search = (TextView) findViewById(R.id.tv_search);
		back.setOnClickListener(this);
		bt_del.setOnClickListener(this);
		bt_search.setOnClickListener(this);
		list.setOnItemClickListener(this);

		ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Fires for the keyboard search action or for Enter on key-up. event is null for
				// plain IME actions, hence the null check. Returning true consumes the action once
				// the term has been saved and returned.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event
								.getAction())) {
					String value = v.getText().toString().trim();
					setHistorySearch(
							sharedName,
							value,
							sdf.format(new Date(System.currentTimeMillis())));
					Intent intent = new Intent();
					intent.putExtra("search", value);
					setResult(1, intent);
					finish();
					return true;
				}
				return false;
			}
		});
		ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text shows the history list and hides the clear and search buttons; any
				// other text does the opposite. The trimmed text is echoed in tv_search in both
				// cases.
				if (s.toString().trim().equals("")) {
					bt_del.setVisibility(View.INVISIBLE);
					bt_search.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				} else {
					bt_del.setVisibility(View.VISIBLE);
					bt_search.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}
				tv_search.setText(s.toString().trim());
			}
		});
	}

	private void init() {
		// The fixed-width, zero-padded fields make LastTime strings sort in time order, which the
		// order by LastTime desc queries rely on.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Intent intent = getIntent();
		String hint = intent.getStringExtra("hint");
		if (hint != null && !hint.equals("")) {
			ed.setHint(hint);
		}
		String name = intent.getStringExtra("name");
		if (name != null && !name.equals("")) {
			tv_name.setText(name);
		}
		sharedName = intent.getStringExtra("sharedName");
		isShowList();
	}

	private void isShowList() {
		List<Map<String, Object>> dataList = getHistorySearch(sharedName);
		// The list is shown only when this name has at least one history row.
		if (dataList != null && dataList.size() > 0) {
			setAdapter(list, dataList);
			list.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.GONE);
		}
	}

	private void setAdapter(ListView li, List<Map<String, Object>> dataList) {
		SimpleAdapter adapter = new SimpleAdapter(this, dataList,
				R.layout.gteq_item_search, new String[] { "value" },
				new int[] { R.id.text_name });
		li.setAdapter(adapter);
	}

	// Doubles single quotes so the text can sit inside an SQL string literal
	private static String escapeSql(String text) {
		return text == null ? null : text.replace("'", "''");
	}

	private List<Map<String, Object>> getHistorySearch(String name) {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// Returns only the value column for rows of this name, newest first; onItemClick relies on
		// this order matching the list on screen.
		dataList = dm.select_tb(new String[] { "value" }, " where name='"
				+ escapeSql(name) + "' order by LastTime desc", "tb_HistorySearch");
		return dataList;
	}

	private void setHistorySearch(String name, String value, String LastTime) {
		if (value == null || value.equals("")) {
			return;
		}
		List<Map<String, Object>> dataList = getHistorySearch(name);
		// Starting from 10 stored rows, deletes every row of this name outside its newest 10;
		// rows under other names are kept.
		if (dataList != null && dataList.size() > 9) {
			dm.del_tb(
					"tb_HistorySearch",
					" where name='" + escapeSql(name)
							+ "' and id not in (select id from tb_HistorySearch where name='"
							+ escapeSql(name) + "' order by LastTime desc limit 10)");
		}
		// Deleting any row with the same term before inserting moves that term to the top with a
		// fresh time, so each term appears once. Example: with 10 rows and a new term, the trim
		// above deletes nothing and the insert leaves 11 rows. The next save trims back to 10 and
		// inserts again, so 11 rows remain.
		dm.del_tb("tb_HistorySearch", " where name='" + escapeSql(name)
				+ "' and value='" + escapeSql(value) + "'");
		dm.Insert_into("tb_HistorySearch", new String[] { "name", "value",
				"LastTime" }, new String[] { name, value, LastTime });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_del:
			ed.setText("");
			break;
		case R.id.bt_search:
			// The text stored in history here is not trimmed, while the returned search extra is.
			setHistorySearch(
					sharedName,
					ed.getText().toString(),
					sdf.format(new Date(System.currentTimeMillis())));
			Intent intent = new Intent();
			intent.putExtra("search", ed.getText().toString().trim());
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Re-queries the history and indexes it by position, so the value found is the tapped row
		// only while the stored order still matches the adapter's.
		List<Map<String, Object>> dataList = getHistorySearch(sharedName);
		String value = (String) dataList.get(position).get("value");
		setHistorySearch(sharedName, value,
				sdf.format(new Date(System.currentTimeMillis())));
		Intent intent = new Intent();
		intent.putExtra("search", value);
		setResult(1, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
