/*
 * Lists repair reports held in the local tb_EqBug table, filtered by default to TJStatus<0. The
 * list is reloaded and a new adapter set on every start, whenever a parent calls setData with
 * another where clause, and when the detail screen returns result 1. Tapping a row opens that
 * report's detail screen with its id.
 */
package com.drareno.eqguantang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.MyEqBug_unupload_Info;
import com.drareno.eqguantang.callback.FragmentMyEqbug_UnUpload;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.Myadapter_unupload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 未上传报修
 * 
 * 
 */
public class Fragment_myeqbug_unupload extends Fragment implements FragmentMyEqbug_UnUpload,
		AdapterView.OnItemClickListener {
	/** 数据库连接实体类 */
	private DataBaseMethod dm;
	/** 需要赋值的数据库字段 */
	private String[] columns = new String[] { "id", "EqID", "FindTime", "LogTime", "BugDesc", "BugLev", "LogMan",
			"BugSN", "DepIndex", "Gzlb", "DepName", "RePairGroup", "FaultClassIndex", "TJStatus", "EqNameX", "EqbhX",
			"ggxhX" };
	/** 列表数据 */
	private List<Map<String, Object>> ls;
	/** 列表 */
	private ListView list;
	/** 默认数据库搜索语句 */
	private String sql = "  where TJStatus<0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database object is built once per fragment instance here, so onStart and setData can
		// query it later.
		ls = new ArrayList<Map<String, Object>>();
		dm = new DataBaseMethod(getActivity());
	}

	/** 界面创建时 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 使用fragment_myeqbug布局
		View view = inflater.inflate(R.layout.gteq_fragment_myeqbug, container, false);
		list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		//获取数据
		ls = dm.select_tb(columns, sql, "tb_EqBug");
		//显示界面
		setAdapter(ls, list);
	}

	/** 给ListView赋值 */
	public void setAdapter(List<Map<String, Object>> ls, ListView list) {
		// A new adapter wraps the given list each time, replacing whatever the ListView showed
		// before.
		Myadapter_unupload adapter = new Myadapter_unupload(getActivity(), ls);
		list.setAdapter(adapter);
	}

	/** 改变查询语句(父类指令) */
	@Override
	public void setData(String sql) {
		// The clause given here is used for this query only; the sql field keeps the default, so
		// the next onStart or detail return reloads with TJStatus<0 again.
		ls = dm.select_tb(columns, sql, "tb_EqBug");
		setAdapter(ls, list);
	}

	/** 点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores taps when the list is null or the position lies past its end.
		if (ls != null && position < ls.size()) {
			// 查看详情
			Intent in = new Intent();
			in.putExtra("id", (String) (ls.get(position).get("id")));
			in.setClass(getActivity(), MyEqBug_unupload_Info.class);
			// Request code 1 lets onActivityResult recognise the return from this screen.
			startActivityForResult(in, 1);
		}
	}

	/** 详情页返回1时刷新列表 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when both the request code and the result code are 1; any other result
		// leaves the list as shown.
		if (requestCode == 1 && resultCode == 1) {
			ls = dm.select_tb(columns, sql, "tb_EqBug");
			setAdapter(ls, list);
		}
	}

}
