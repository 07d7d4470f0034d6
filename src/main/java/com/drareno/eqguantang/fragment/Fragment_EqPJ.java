/*
 * Shows the spare parts of one equipment item and lets the user filter them by name, code or spec.
 * On first start it reads the equipment id from the host activity. If there is a network and the
 * login flag is 1, it fetches rows through the web service on a worker thread and hands them to a
 * handler on the UI thread. Otherwise it queries the local tables directly. The inline search
 * button and the separate search screen both rebuild the shared sql filter and rerun the same load
 * path. Tapping a row opens the detail screen for that part's id.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.activity.PJInfoActivity;
import com.drareno.eqguantang.activity.SearchEditActivity;
import com.drareno.eqguantang.callback.FragmentEqInfoCallback;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.DecimalsHelper;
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

public class Fragment_EqPJ extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * Kept across onCreateView calls so the fragment's widgets and list survive view recreation.
     */
    private View parentView; // 缓存Fragment view 

    private ListView list;
    private TextView tv;
    private Button search;
    private List<Map<String,Object>> ls;
    private SimpleAdapter listItemAdapter;
    /**
     * Used both as JSON keys and as local columns. The id field is never displayed; only
     * onItemClick reads it.
     */
    private String[] selectColumns={"id","HPMC","HPBM","GGXH","CurrKc","JLDW"};
	/**
	 * Order must match the four view ids passed in setAdapter: name, code, spec, stock.
	 */
	private String[] adapterFrom = new String[] { "HPMC", "HPBM", "GGXH","CurrKc"};
	private DataBaseMethod dm;
	private ProgressDialog dialog;
	private RelativeLayout layout_search;
	private EditText ed_search;
	/**
	 * An extra AND clause appended to both the remote request and the local where clause. Empty
	 * means no filter.
	 */
	private String sql="";
	private int id=0;
	private FragmentEqInfoCallback callback;
	private boolean isInit=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (null == parentView) {
        	parentView = inflater.inflate(R.layout.gteq_fragment_eqpj, container, false);
        	list = (ListView) parentView.findViewById(R.id.list);
        	search=(Button) parentView.findViewById(R.id.bt_search);
        	tv=(TextView) parentView.findViewById(R.id.tv);
        	ed_search=(EditText) parentView.findViewById(R.id.ed_search);
        	layout_search=(RelativeLayout) parentView.findViewById(R.id.layout_search);
        	search.setOnClickListener(this);
        	list.setOnItemClickListener(this);
    		layout_search.setOnClickListener(this);
        } else {
            // The reused view may still be attached to the old container, and adding a view that
            // already has a parent throws, so it is detached first.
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
    	// The host activity must implement FragmentEqInfoCallback, otherwise this cast throws
    	// ClassCastException.
    	callback=(FragmentEqInfoCallback) activity;
    }
    @Override
    public void onStart() {
    	super.onStart();
    	// Loads only on the first start. Later starts keep the list and filter already shown.
    	if(isInit){
    		isInit=false;
    		id=callback.getId();
    		dm=new DataBaseMethod(getActivity());
    		ls = new ArrayList<Map<String,Object>>();
    		sql="";
    		if(WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1)
    		{
    			new Thread(loadRun).start();
    		}else
    		{
    			// Local fallback: tb_hp rows whose id appears as pjid in tb_EqParts for this
    			// equipment id.
    			ls = dm.select_tb(selectColumns, " where id in (select pjid from tb_EqParts where EqID='"+id+"')", "tb_hp");
    			setAdapter();
    			// The toast appears only for a logged-in user without network. A user who is not
    			// logged in gets local data silently.
    			if(!WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
    				Toast.makeText(getActivity(), "网络连接不可用,离线数据启用", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    	
    }

private void setAdapter(){
	listItemAdapter = new SimpleAdapter(getActivity(),ls,R.layout.gteq_item_eqpj,adapterFrom,
			new int[] { R.id.itemname,R.id.itembar,R.id.itemgg,R.id.itemnum });
	list.setAdapter(listItemAdapter);
}

	// Doubles single quotes so search text cannot break out of the SQL string literal
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun= new Runnable() {
		@Override
		public void run() {
			Message m=new Message();
			Map<String, Object> map;
			List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
			// s[0] is the status, with "1" meaning success. s[1] carries the JSON array and s[2]
			// the message shown on failure.
			String[] s=WebserviceImport.getEqPJ(sql, String.valueOf(id), getActivity());
			if (s[0].equals("1")) {
				try {
					JSONArray json = new JSONArray(s[1]);
					JSONObject jb;
					// This runs on the worker thread and fills a new list. The handler swaps it into
					// ls and rebuilds the adapter only afterwards, on the UI thread.
					rows.clear();
					for(int i=0;i<json.length();i++){
						jb = (JSONObject) json.opt(i);
						map = new HashMap<String, Object>();
						for(int k=0;k<selectColumns.length;k++){
							// getString throws JSONException when a key is missing, so one
							// incomplete row fails the whole load through the catch below.
							String val=jb.getString(selectColumns[k]);
							// Stock is shown only when numeric. For example, "12.5" is kept, while
							// "null" or "abc" becomes an empty string.
							if(selectColumns[k].equals("CurrKc"))
							{
								if(DecimalsHelper.isNumeric(val))
									map.put(selectColumns[k], val);
								else
									map.put(selectColumns[k], "");
							}else
							map.put(selectColumns[k], val);
						}
						rows.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					rows.clear();
					// Rewriting the status makes the handler hide the list and show the parse
					// error text instead.
					s[0]="-101";
					s[2]="解析数据异常";
				}
			}
			m.obj=new Object[]{s, rows};
			m.setTarget(mHandler);		
			mHandler.sendMessage(m);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fragment may have been detached while the worker ran. Touching views then would
			// fail, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Object[] o=(Object[]) msg.obj;
			String[] s=(String[]) o[0];
			if (s[0].equals("1")) {
				list.setVisibility(View.VISIBLE);		
				tv.setVisibility(View.GONE);
				// ls is replaced together with the adapter, so row positions in onItemClick always
				// index the list being displayed.
				ls = (List<Map<String,Object>>) o[1];
				setAdapter();
			} else {
				list.setVisibility(View.GONE);		
				tv.setVisibility(View.VISIBLE);
				tv.setText(s[2]);
			}
		}
	};
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.bt_search:
			String edstr=escapeSql(ed_search.getText().toString());
			// For example, the input a'b becomes a''b after escaping, giving " and (HPMC like
			// '%a''b%' or HPBM like '%a''b%' or GGXH like '%a''b%') ".
			sql=" and  (HPMC like '%"+edstr+"%' or "+" HPBM like '%"+edstr+"%' or "+" GGXH like '%"+edstr+"%' ) ";
			if(WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1)
			{
				// Only searches show a progress dialog. The initial load in onStart runs without
				// one, which is why the handler checks for null.
				dialog = ProgressDialog.show(getActivity(), null, "正在加载");
				new Thread(loadRun).start();
			}else
			{
				ls = dm.select_tb(selectColumns," where id in (select pjid from tb_EqParts where EqID='"+id+"') "+sql, "tb_hp");
				setAdapter();
				if(!WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1){
					Toast.makeText(getActivity(), "网络连接不可用,离线数据启用", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.layout_search:
			i.putExtra("hint", "输入编码、名称、规格型号");
			i.putExtra("name", "搜索配件:");
			i.putExtra("sharedName", "search_eqpj");
			i.setClass(getActivity(), SearchEditActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(i, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Result code 1 is taken to mean the search screen returned text in the "search"
			// extra. Any other result leaves the current list unchanged.
			if (resultCode == 1) {
				String query = escapeSql(data.getStringExtra("search"));
				sql=" and   (HPMC like '%"+query+"%' or "+" HPBM like '%"+query+"%' or "+" GGXH like '%"+query+"%' ) ";
				if(WebserviceHelper.isOpenNetwork(getActivity())&&MyAppShared.getLoginFlag(getActivity())==1)
				{
					dialog = ProgressDialog.show(getActivity(), null, "正在加载");
					new Thread(loadRun).start();
				}else
				{
					// Same filter as the button path, but no offline toast is shown here.
					String where=" where id in (select pjid from tb_EqParts where EqID='"+id+"') "+sql;
					ls = dm.select_tb(selectColumns, where, "tb_hp");
					setAdapter();
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		i.setClass(getActivity(), PJInfoActivity.class);
		// The position maps into ls, which is the same list backing the adapter.
		i.putExtra("id", (String) ls.get(position).get("id"));
		startActivity(i);
	}

}
