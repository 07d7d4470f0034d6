/*
 * Shows the details of one piece of equipment in six fragment tabs, kept in step through
 * FragmentTabHost, a ViewPager driven by RepairTabsAdapter, and a RadioGroup menu. The equipment
 * id comes from the intent and reaches the fragments through getId from FragmentEqInfoCallback.
 * Any attached fragment that implements FragmentEqInfoDataCallback becomes the callback, which
 * supplies row data for a fault report and is told to reload after an edit returns. The options
 * button opens a popup whose actions add or edit equipment, file a fault report, or write the
 * equipment code to an NFC tag; add and edit need the login flag to be 1.
 */
package com.drareno.eqguantang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RepairTabsAdapter;
import com.drareno.eqguantang.callback.FragmentEqInfoCallback;
import com.drareno.eqguantang.callback.FragmentEqInfoDataCallback;
import com.drareno.eqguantang.dialog.EqInfoOpPopuWindow;
import com.drareno.eqguantang.fragment.Fragment_EqInfo;
import com.drareno.eqguantang.fragment.Fragment_EqPJ;
import com.drareno.eqguantang.fragment.Fragment_EqParam;
import com.drareno.eqguantang.fragment.Fragment_HistoryEqPartsList;
import com.drareno.eqguantang.fragment.Fragment_HistoryRepairList;
import com.drareno.eqguantang.fragment.Fragment_HistoryUpKeepList;
import com.drareno.eqguantang.nfc.NfcWriteActivity;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EqInfoActivity extends FragmentActivity implements FragmentEqInfoCallback,View.OnClickListener{
	private ImageButton back;
	private ImageButton bt_op;
	private FragmentTabHost mTabHost;
	private RadioGroup mTabRg;
	private ViewPager mViewPage;
	/**
	 * Equipment id from the "id" extra; 0 when absent. Returned by getId and passed on to the edit
	 * screen.
	 */
	private int id=0;
	private String code="";
	/**
	 * Set from the "isAddEq" extra; without it the add action only shows a no-permission toast.
	 */
	private boolean isAdd = false;
    private FragmentEqInfoDataCallback callback;
    private List<Map<String,Object>> ls;
	/**
	 * Tab order: the index of each class is its tab tag and the target of the matching radio
	 * button.
	 */
	private final Class fragments[]={Fragment_EqInfo.class,Fragment_EqPJ.class,Fragment_EqParam.class,
			Fragment_HistoryRepairList.class,Fragment_HistoryUpKeepList.class,Fragment_HistoryEqPartsList.class};
	RepairTabsAdapter mTabsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_activity_eqinfo);
		initControl();
		init();
	}
	private void initControl()
	{
		back=(ImageButton)findViewById(R.id.back);
		bt_op=(ImageButton)findViewById(R.id.bt_op);
		mTabHost=(FragmentTabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup(this,getSupportFragmentManager());
		mViewPage=(ViewPager)findViewById(R.id.pager);
		mTabRg=(RadioGroup)findViewById(R.id.tab_rg_menu);
		// With six pages, a limit of 5 keeps every other page alive, so switching tabs does not
		// recreate fragments.
		mViewPage.setOffscreenPageLimit(5);
		back.setOnClickListener(this);
		bt_op.setOnClickListener(this);
	}
	private void init()
	{
		Intent intent=getIntent();
		isAdd=intent.getBooleanExtra("isAddEq", false);
		id=intent.getIntExtra("id", 0);
		code=intent.getStringExtra("code");
		ls=new ArrayList<Map<String,Object>>();
		setFragment();
	}
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		try{
			// Each fragment that implements the data callback replaces the previous one, so
			// callback ends up as the last such fragment attached; other fragments fail the cast
			// and the exception is ignored.
			callback = (FragmentEqInfoDataCallback) fragment;   
		}catch(Exception e)
        {
        	
        }
	}
	 private void setFragment(){
		 	mTabsAdapter=new RepairTabsAdapter(this, mTabHost, mViewPage, mTabRg);
		 	// Every class is registered twice with tags "0" to "5": once on the tab host and once
		 	// on the pager adapter, which is how the two stay in step.
		 	for(int i=0;i<fragments.length;i++){  
	           mTabHost.addTab(mTabHost.newTabSpec(""+i).setIndicator(""+i), fragments[i], null);  
	           mTabsAdapter.addTab(mTabHost.newTabSpec(""+i).setIndicator(""+i),fragments[i],null);
	       } 
	    	

	     mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
	          
	         @Override  
	         public void onCheckedChanged(RadioGroup group, int checkedId) {  
	             // Maps each radio button to a tab index, tab_rb_1 to 0 through tab_rb_6 to 5;
	             // other ids change nothing.
	             switch (checkedId) {  
	             case R.id.tab_rb_1:  
	                 mTabHost.setCurrentTab(0);  
	                 break;  
	             case R.id.tab_rb_2:  
	                 mTabHost.setCurrentTab(1);  
	                 break;  
	             case R.id.tab_rb_3:  
	                 mTabHost.setCurrentTab(2);   
	                 break;  
	             case R.id.tab_rb_4:  
	                 mTabHost.setCurrentTab(3);   
	                 break;  
	             case R.id.tab_rb_5:  
	                 mTabHost.setCurrentTab(4);   
	                 break;    
	             case R.id.tab_rb_6:  
	                 mTabHost.setCurrentTab(5);   
	                 break;   
	             default:  
	                 break;  
	             }  
	         }  
	     }); 
	 }
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.bt_op:
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The screen width in pixels is passed to the popup along with the clicked button.
				int scree_x = dm.widthPixels;
				EqInfoOpPopuWindow pop = new EqInfoOpPopuWindow(v, EqInfoActivity.this, scree_x);
				pop.setOnClickListenerAdd(new EqInfoOpPopuWindow.OnPopuClickListener() {
					
					@Override
					public void onClick() {
						if(MyAppShared.getLoginFlag(EqInfoActivity.this)==1)
						{
							if(isAdd)
							{
								Intent intent=new Intent();
								EqBugImg.imgpath="";
								// "from" is 0 here and 1 in the edit path; the edit path also
								// sends the id and waits for a result.
								intent.putExtra("from", 0);
								intent.setClass(EqInfoActivity.this, Add_Eq.class);
								startActivity(intent);
							}
							else
							{
								Toast.makeText(EqInfoActivity.this,"对不起，没有操作权限",Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(EqInfoActivity.this,"离线模式不能添加设备",Toast.LENGTH_SHORT).show();
						}
					}
				});
				pop.setOnClickListenerEdit(new EqInfoOpPopuWindow.OnPopuClickListener() {
					
					@Override
					public void onClick() {
						if(MyAppShared.getLoginFlag(EqInfoActivity.this)==1)
						{
							Intent intent=new Intent();
							EqBugImg.imgpath="";
							intent.putExtra("from", 1);
							intent.putExtra("id", id);
							intent.setClass(EqInfoActivity.this, Add_Eq.class);
							// Request code 1 ties this launch to the check in onActivityResult.
							startActivityForResult(intent, 1);
						}
						else
						{
							Toast.makeText(EqInfoActivity.this,"离线模式不能修改设备",Toast.LENGTH_SHORT).show();
						}
					}
				});
				pop.setOnClickListenerAddBug(new EqInfoOpPopuWindow.OnPopuClickListener() {
					
					@Override
					public void onClick() {
						// The first row of the callback data supplies the equipment fields for the
						// fault report, so nothing is opened while the list is empty.
						ls=callback.getData();
						if(ls==null||ls.isEmpty())
							return;
						Intent intent=new Intent();
						intent.putExtra("from", 2);
						intent.putExtra("isinfo",true);
						intent.putExtra("seqname",(String)ls.get(0).get("EqName"));
						intent.putExtra("seqid",(String)ls.get(0).get("id"));
						intent.putExtra("seqbar",(String)ls.get(0).get("Eqbh"));
						intent.putExtra("seqgg",(String)ls.get(0).get("ggxh"));
						intent.putExtra("seqdep",(String)ls.get(0).get("sydwName"));
						intent.putExtra("sdepindex",(String)ls.get(0).get("sydwIndex"));
						intent.setClass(EqInfoActivity.this, Add_EqBug.class);
						startActivity(intent);
					}
				});
				pop.setOnClickListenerNFC(new EqInfoOpPopuWindow.OnPopuClickListener() {
					
					@Override
					public void onClick() {
						// The "code" extra from the incoming intent is passed unchanged as "data"
						// to the NFC writer.
						Intent intent=new Intent();
						intent.putExtra("data", code);
						intent.setClass(EqInfoActivity.this, NfcWriteActivity.class);
						startActivity(intent);
					}
				});
				pop.ShowWin();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an edit launched with request 1 that returns result 1 triggers a reload; callback
		// must have been set by an attached fragment by then.
		if(requestCode==1&&resultCode==1)
		{
			callback.setData();
		}
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key ends the activity; the event is still passed on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
			this.finish();
		return super.onKeyDown(keyCode, event);
	}
}
