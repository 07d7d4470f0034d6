/*
 * Lets the user tick equipment markers, the tb_Conf rows in the marker group, and returns them as
 * a bitmask. Each row's ord names bit ord-1. The incoming ms extra is the current mask and sets
 * which rows start ticked. Saving sends back the mask and the ticked names under result code 1.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.Adapter_check_multi;
import com.drareno.eqguantang.helper.DecimalsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Eq_sign_Chose extends Activity implements OnClickListener,OnItemClickListener{
	private ListView list;
	private Button back, save;
	private DataBaseMethod dm = new DataBaseMethod(this);
	private List<Map<String, Object>> ls;
    private String[] columns ={"id", "GID", "ItemID", "ItemV", "ord"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_eq_sign_chose);
		initControl();
		init();
	}

	private void initControl() {
		back = (Button)this.findViewById(R.id.back);
		save = (Button)this.findViewById(R.id.bt_save);
		list = (ListView)this.findViewById(R.id.list);


		back.setOnClickListener(this);
		save.setOnClickListener(this);

		list.setOnItemClickListener(this);

	}
	private void init() {
		Intent intent = getIntent();
		// ms is the current mask as a decimal string; a null or non-numeric value leaves every row
		// unticked.
		String ms = intent.getStringExtra("ms");

        ls = new ArrayList<Map<String,Object>>();
        ls =dm.select_tb(columns, " where GID='设备标识'", "tb_Conf");
        if(ls!=null && ls.size()!=0){
        	for(int i=0;i<ls.size();i++){
        		// name mirrors ItemV and is what the save step joins into sign_ms.
        		ls.get(i).put("name", ls.get(i).get("ItemV"));
        		String ord=(String)ls.get(i).get("ord");
        		// Rows with an empty ord start unchecked.
        		if(ord!=null&&!ord.equals(""))
        		ls.get(i).put("check", isCheck(Integer.parseInt(ord), ms));
        		else
        		ls.get(i).put("check", false);
        	}
        	setAdapter(ls);
        }

	}
	private void setAdapter(List<Map<String,Object>> list){
    	Adapter_check_multi a =new Adapter_check_multi(this, list);
    	this.list.setAdapter(a);
    }
	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
        switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_save:
			// With no rows the screen closes without setResult, so the caller gets no result code
			// 1.
			if(ls!=null&&ls.size()!=0){
				String ms="";
				int sign =0;
				for(int i=0;i<ls.size();i++){
					if((Boolean)ls.get(i).get("check")){
					String ord=(String)ls.get(i).get("ord");
					if(ord==null||ord.equals("")){
						// A checked row with no ord stops the save; nothing is returned and the
						// screen stays open.
						Toast.makeText(this, "设备标识数据有误", Toast.LENGTH_SHORT).show();
						return;
					}else
					sign=sign|(int) Math.pow(2.0,Integer.parseInt(ord)-1) ;
					if(ms.equals(""))
						ms=ms+(String)ls.get(i).get("name");
					else
						ms=ms+","+(String)ls.get(i).get("name");
					}
				}
                intent.putExtra("sign_ms", ms);
                intent.putExtra("sign", String.valueOf(sign));

				setResult(1, intent);
			}
			finish();
			break;
		}
	}
	/**
	 * Tests bit ord-1 by OR-ing it into the mask and checking that the mask is unchanged. With
	 * mask 5, ord 3 gives 4|5 = 5, so it is ticked; ord 2 gives 2|5 = 7, so it is not.
	 */
	private boolean isCheck(int ord,String sign){
		if(sign!=null&&DecimalsHelper.isNumeric(sign)){
			int signs=Integer.parseInt(sign);
			int s=(int) Math.pow(2.0,(ord-1)) ;
			int ss= s|signs;
			if(ss==signs)
				return true;
			else
				return false;
		}else
			return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adp, View view, int position, long id) {
        	  // Toggles the row's own checkbox and copies its state into the row map, which is
        	  // what the save step reads.
        	  CheckBox c =(CheckBox)view.findViewById(R.id.item_check);
        	  if(c!=null){
        		  c.toggle();
            	  ls.get(position).put("check", c.isChecked());
            	  }
          }
        

    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
           if (keyCode == KeyEvent.KEYCODE_BACK) 
                finish();
           return super.onKeyDown(keyCode, event);
  }

}
