/*
 * Hosts the app's five-tab main screen and, after an online login whose server URL differs from
 * the one last synced, refreshes four local reference tables from the web service. onCreate binds
 * the views, builds tabs in a FragmentTabHost and a ViewPager adapter kept in step by a
 * RadioGroup, then either shows a notice dialog (when the "istry" extra is set) or goes straight
 * to loadData. Syncing runs on two threads: a producer fetches each data set and queues it as a
 * JSON wrapper followed by an "over" marker, while a consumer writes each set into SQLite. The
 * consumer then posts to a main-thread Handler, which reports the per-table counts kept in shared
 * fields.
 */
package com.drareno.eqguantang.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.adapter.RepairTabsAdapter;
import com.drareno.eqguantang.database.DataBaseImport;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.fragment.Fragment_main_eq;
import com.drareno.eqguantang.fragment.Fragment_main_mine;
import com.drareno.eqguantang.fragment.Fragment_main_order;
import com.drareno.eqguantang.fragment.Fragment_main_pj;
import com.drareno.eqguantang.fragment.Fragment_main_plan;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.sharedpreferences.MySynDataShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.text.SimpleDateFormat;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity  extends FragmentActivity
implements View.OnClickListener{
	/**
	 * Helper for the delete and insert calls that insertData makes; the same instance serves every
	 * table.
	 */
	private DataBaseMethod dataBaseMethod = new DataBaseMethod(this);
	private FragmentTabHost mTabHost;
	private ViewPager mViewPage;
	private ImageButton bt_scan;
	private RadioGroup mTabRg;
	private TextView title;
	 RepairTabsAdapter mTabsAdapter;
	 private SimpleDateFormat formatter;
	 //类名数组
		private final Class fragments[] = { 
				Fragment_main_order.class,
				Fragment_main_eq.class,
				Fragment_main_pj.class,
				Fragment_main_plan.class,
				Fragment_main_mine.class
			};
	
		 /**
		  * Created in loadData and dismissed by mHandler, which only receives a message after
		  * loadData has started a sync.
		  */
		 private ProgressDialog mDialog;
		 
		 /**
		  * Per-run counts of rows written for each table, set by setData on the consumer thread
		  * and read on the main thread by mHandler and getResultStr; zero means the table was not
		  * fetched, was empty, or its import failed.
		  */
		 private int num_lb=0;	//设备类别数目
 		private int num_dep=0;	//部门数目
 		private int num_conf=0;	//参数数目
 		private int num_gzlb=0;	//故障类别数目
 		/**
 		 * Last database opened by insertData, kept as a field so the consumer can close it once
 		 * the "over" marker arrives.
 		 */
 		private SQLiteDatabase db;
 	
 		
 		
 		@Override
 		protected void onCreate(Bundle savedInstanceState) {
 			super.onCreate(savedInstanceState);
 	
 			setContentView(R.layout.gteq_activity_main_new);
 			//控件定义
 			initControl();
 			
 			//初始化系统默认信息
 			init();
 			
 		}
 		private void initControl(){
 			// setup must run before setFragment adds any tab.
 			mTabHost=(FragmentTabHost)findViewById(android.R.id.tabhost);
 			mTabHost.setup(this, getSupportFragmentManager());
 			mViewPage=(ViewPager)findViewById(R.id.pager);
 			mTabRg=(RadioGroup)findViewById(R.id.tab_rg_menu);
 			title=(TextView)findViewById(R.id.title);
 			bt_scan=(ImageButton)findViewById(R.id.bt_scan);
 		
 			// A limit of 4 keeps all five pages in memory, so switching tabs does not recreate the
 			// fragments.
 			mViewPage.setOffscreenPageLimit(4);
 			
 			// Only a login flag of 1 counts as online; any other value shows the offline label in
 			// grey.
 			if(MyAppShared.getLoginFlag(this)==1){

 				//在线登录时显示用户名
 				title.setText(MyAppShared.getRegName(this));
 				title.setTextColor(this.getResources().getColor(R.color.white));
 			
 			}else{
 				title.setText("离线登录");
 				title.setTextColor(this.getResources().getColor(R.color.grey_light));
 			}
 			
 			bt_scan.setOnClickListener(this);
 			
 		}
 		private void init(){
 			 // Created before any sync starts, because setData formats the sync timestamps with
 			 // it.
 			 formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 			setFragment();
 		
 			
 			// With the "istry" extra set, sync waits for the dialog: only the negative button
 			// calls loadData, while the positive one opens About and skips the sync for this
 			// launch.
 			if(getIntent().getBooleanExtra("istry", false)){
 				AlertDialog.Builder builder = new AlertDialog.Builder(this);
 				builder.setMessage("您现在登录的是体验账号,如需更好体验,可联系我们开通单独试用服务器或购买正式版。\n网页端网址为:\n"+MyAppShared.getWebURL(this));
 				builder.setPositiveButton("联系我们", new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						dialog.dismiss();
 						//跳转到关于界面
 						Intent intent=new Intent();
 						intent.setClass(NewMainActivity.this,About.class);
 						startActivity(intent);
 					}
 				});
 				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						dialog.dismiss();
 						
 						//判断是否需要同步数据
 						loadData();
 						
 					}
 				});
 				builder.create().show();
 				
 				
 			}else{
 				//判断是否需要同步数据
 				loadData();
 			}
 		
 		}
 		
 		private void loadData(){
 			if(MyAppShared.getLoginFlag(NewMainActivity.this)==1){
 				//如果登录成功的话，才进行如下操作
 				String preurl=MyAppShared.getPreWebURL(NewMainActivity.this);
 				String weburl=MyAppShared.getWebURL(NewMainActivity.this);
 				// The stored previous URL marks a completed sync. Equal URLs mean this server's
 				// tables are already local, so nothing is fetched. For example, after the server
 				// address is changed the two differ and all four tables are requested again.
 				if(!weburl.equals(preurl)){
 					mDialog = ProgressDialog.show(NewMainActivity.this,
 							null, "正在同步参数");
 					// Counters are cleared first so the result dialog reports only this run.
 					setZoreNum();
 					// The unbounded queue carries at most four data elements plus the "over"
 					// marker; the consumer blocks on take until each one arrives.
 					BlockingQueue<String> sharedQueue = new LinkedBlockingQueue<String>();
 					Thread prodThread = new Thread(new DataProducer(sharedQueue));
 					Thread consThread = new Thread(new DataConsumer(sharedQueue));
 					prodThread.start();
 					consThread.start();
 				
 				}
 					
 				
 			}

 			
 		}
 		
 		
 		/**
 		 * Created on the main thread without a Looper argument, so it binds to the main looper and
 		 * handleMessage runs on the UI thread, where dialogs may be shown.
 		 */
 		private Handler mHandler = new Handler() {

 			public void handleMessage(Message msg) {

 				mDialog.dismiss();
 				
 				// The current URL is saved as the synced one only after all four tables have been
 				// processed and at least one of them was updated. Until then, loadData keeps treating
 				// the server as changed.
 				if(num_conf+num_lb+num_dep+num_gzlb>0){
 					MyAppShared.setPreWebURL(NewMainActivity.this, MyAppShared.getWebURL(NewMainActivity.this));
 				}
 				
 				
 				AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
 				// The summary is shown whatever the counts are, including all zeros.
 				builder.setMessage(getResultStr());
 				builder.setCancelable(false);
 				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
 					public void onClick(DialogInterface dialog, int which) {
 						dialog.dismiss();

 					}
 				});
 				builder.create().show();
 				Toast.makeText(NewMainActivity.this, "信息更新完毕", Toast.LENGTH_SHORT).show();
 			


 			}
 		};
 		private String getResultStr(){
 			// Example: counts lb=12, dep=3, conf=0, gzlb=5 give four lines in that order, reading
 			// 12条, 3条, 0条 and 5条.
 			String numStr="设备类别更新："+String.valueOf(num_lb)+"条"
 						+"\n部门信息更新："+String.valueOf(num_dep)+"条"
 						+"\n参数信息更新："+String.valueOf(num_conf)+"条"
 						+"\n故障类别更新："+String.valueOf(num_gzlb)+"条";
 			
 			return numStr;
 		}
 		
 		/**
 		 * Maps a queue tag to its table and column list, imports the data, and on a non-zero
 		 * result records the count and the current time under that table's key. Tags must match
 		 * the producer's exactly; an unknown tag does nothing.
 		 */
 		private void setData(String dbname,String data){
 			//参数列表
 			String[] str_conf={"id","GID","ItemID","ItemV","ord"};
 			//部门列表
 			String[] str_dep={"ID","name","dwlevel","PID","dwOrder","py","dwIndex","fullName","Code"};
 			//设备类别列表
 			String[] str_lb={"ID","name","lev","PID","ord","sindex","fullName"};
 			//故障类别列表
 			String[] str_gzlb={"ID","name","lev","PID","ord","sindex","fullName","Code","py"};
 			
 			int record = 0;
 			if(dbname.equals("conf")){
 				//参数
 				 record =insertData(data,str_conf,"tb_Conf");
 				// A zero result leaves both the counter and the stored date untouched, so a failed
 				// import keeps the previous sync time.
 				if(record>0){
 					num_conf=record;
 					MySynDataShared.setDate(this, "dt_conf",formatter.format(new java.util.Date(System.currentTimeMillis())));
 				}
 			}
 			if(dbname.equals("lb")){
 				//设备类别
 				 record =insertData(data,str_lb,"tb_EqTypeTree");
 				if(record>0){
 					num_lb=record;
 					MySynDataShared.setDate(this, "dt_lb",formatter.format(new java.util.Date(System.currentTimeMillis())));
 				}
 			
 			}
 			if(dbname.equals("dep")){
 				//部门
 				record =insertData(data,str_dep,"tb_DepTree");
 				if(record>0){
 					num_dep=record;
 					MySynDataShared.setDate(this, "dt_dep",formatter.format(new java.util.Date(System.currentTimeMillis())));
 				}
 			
 			}
 			if(dbname.equals("gzlb")){
 				//故障类别
 				record =insertData(data,str_gzlb,"tb_FaultClass");
 				if(record>0){
 					num_gzlb=record;
 					MySynDataShared.setDate(this, "dt_gzlb",formatter.format(new java.util.Date(System.currentTimeMillis())));
 				}
 			
 			}
 			
 		}
 		
 	   /**
 	    * Returns the number of rows imported, or 0 when data is empty, is not valid JSON, is an
 	    * empty array, or any row fails; in the last case the transaction is never marked
 	    * successful.
 	    */
 	   private int  insertData(String data,String[] str_columns,String table){
 			int recordnum=0;
 			
 			if(!data.equals("")){
 				JSONArray jsonArray;
 				try {
 					jsonArray = new JSONArray(data);
 					// An empty array opens no database, so existing rows are kept rather than
 					// cleared.
 					if(jsonArray.length()>0){
 						DataBaseImport dbopenhelper=new DataBaseImport(
 								this, "eqguantang.db",
 								null, 1);
 						db=dbopenhelper.getWritableDatabase();
 						db.beginTransaction();
 						try {	
 							//先清空原有数据
 							dataBaseMethod.del_tb_sw(table, "",db);
 							int i,j;
 							String[] str_values = null;
 							JSONObject obj;
 							// One value array is reused for every row; each pass overwrites all
 							// its slots before the insert.
 							str_values=new String[str_columns.length];
 							for(i=0;i<jsonArray.length();i++){
 								obj = (JSONObject)jsonArray.opt(i);
 						
 								for(j=0;j<str_columns.length;j++){
 									// getString throws when a key is absent, which jumps to the
 									// catch below.
 									str_values[j]=obj.getString(str_columns[j]);
 								}
 						
 								recordnum++;
 								dataBaseMethod.Insert_into_sw(table,str_columns,str_values,db);
 						
 							}
 							// Marking success only after the loop makes the clear and all inserts
 							// commit together; endTransaction without this call rolls them back.
 							db.setTransactionSuccessful();
 						} catch (Exception e) {
 							//事务未提交，不计入更新条数
 							recordnum=0;
 						}finally {
 							db.endTransaction();
 						}
 						
 						db.close();
 					}
 					
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 				
 			}
 			return recordnum;
 		}
 		
 		/**
 		 * Wraps a tag and its raw payload into one JSON string so both travel through the queue as
 		 * a single element; the consumer splits them again before calling setData.
 		 */
 		private String getJsonstr(String name,String data){
 			JSONObject jsonObj=new JSONObject();
 			try {
 				jsonObj.put("name", name);
 				jsonObj.put("data", data);
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
 			
 			return jsonObj.toString();
 		}
 		/**
 		 * Runs on its own thread because the four web service calls block.
 		 */
 		class DataProducer implements Runnable {// 生产者
 			private final BlockingQueue<String> sharedQueue;

 			public DataProducer(BlockingQueue<String> sharedQueue) {
 				this.sharedQueue = sharedQueue;
 			}

 			public void run() {
 				
 				// Calls run one after another in the order conf, lb, dep, gzlb. Only a result
 				// whose first element is "1" gets its second element queued; any other status
 				// means that table is not queued.
 				String resultConf[]=WebserviceImport.getSynData("", "getStrConf", NewMainActivity.this);//参数
		 		if(resultConf[0].equals("1")){
		 			sharedQueue.add(getJsonstr("conf", resultConf[1]));//参数
		 		}
 				String resultLb[]=WebserviceImport.getSynData("", "getStrEqTypeTree", NewMainActivity.this);//类别
		 		if(resultLb[0].equals("1")){
		 			sharedQueue.add(getJsonstr("lb", resultLb[1]));//类别
		 		}
 				String resultDep[]=WebserviceImport.getSynData("", "getStrDeptree", NewMainActivity.this);//部门
		 		if(resultDep[0].equals("1")){
		 			sharedQueue.add(getJsonstr("dep", resultDep[1]));//部门
		 		}
 				String resultGzlb[]=WebserviceImport.getSynData("", "getStrFaultClass", NewMainActivity.this);//故障类别
		 		if(resultGzlb[0].equals("1")){
		 			sharedQueue.add(getJsonstr("gzlb", resultGzlb[1]));//故障类别
		 		}
		 		
		 		// The marker is queued even when no call succeeded, so the consumer still stops
		 		// and posts its message when nothing was fetched.
		 		sharedQueue.add("over");
 				
 			}
 		}

 		/**
 		 * Drains the queue on a second thread, so the database writes in setData run off the UI
 		 * thread, one table at a time in arrival order.
 		 */
 		class DataConsumer implements Runnable {// 消费者
 			private final BlockingQueue<String> sharedQueue;

 			public DataConsumer(BlockingQueue<String> sharedQueue) {
 				this.sharedQueue = sharedQueue;
 			}

 			public void run() {
 				JSONObject jsonObj;

 				Message message = new Message();
 				String data_qr;

 				while (true) {
 					try {

 						// take blocks until an element is available, so the loop waits for the
 						// producer rather than spinning.
 						data_qr = sharedQueue.take();
 						if (data_qr != null) {
 							// Data elements are JSON object strings, so they never equal the plain
 							// "over" marker.
 							if(data_qr.equals("over")){
 								//完成了，退出
 								
 								//关闭数据库
 								if(db!=null){
 									if(db.isOpen())
 										db.close();
 								}
 								
 								// The message carries no data; mHandler reads the results from the
 								// counter fields.
 								message.setTarget(mHandler);
 				 				mHandler.sendMessage(message);
 				 				break;
 						
 							
 							}else{
 							
	 							// A parse or import exception is swallowed by the empty catch
	 							// below and the loop continues with the next element.
	 							jsonObj = new JSONObject(data_qr);
	 							String name=jsonObj.getString("name");
	 							String data=jsonObj.getString("data");
	 							setData(name, data);
	 							
	 							
 							}
 						
 						}
 					} catch (Exception e) {

 					}
 				}
 			}
 		}
 		private void setZoreNum(){
 			 num_lb=0;	//设备类别数目
 			 num_dep=0;	//部门数目
 			 num_conf=0;	//参数数目
 			 num_gzlb=0;	//故障类别数目
 		}
    /**
     * Registers the five fragments with both the tab host and the pager adapter under the tags "0"
     * to "4", so tab index i refers to fragments[i].
     */
    private void setFragment()
        {
            mTabsAdapter=new RepairTabsAdapter(this,mTabHost,mViewPage,mTabRg);
            for (int i=0; i<fragments.length;i++){
            	TabHost.TabSpec spec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
                mTabHost.addTab(spec, fragments[i], null);
                mTabsAdapter.addTab(mTabHost.newTabSpec(i + "").setIndicator(i + ""), fragments[i], null);
            }
            //绑定监听器
            mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Radio buttons 1 to 5 select tab indices 0 to 4; any other id leaves the
                    // current tab unchanged.
                    switch (checkedId)
                    {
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
                    default:
                        break;
                    }
                }
            });
      
            // The start tab depends on a static flag in WebserviceHelper: index 0 when it is set,
            // otherwise index 1.
            if(WebserviceHelper.isRepairMan){
            	 mTabHost.setCurrentTab(0);	//维修人员
            }else{
            	mTabHost.setCurrentTab(1);	//操作人员
            }
            

        }
	@Override
	public void onClick(View view) {
		Intent intent=new Intent();
		 switch (view.getId())
         {
		 	case R.id.bt_scan:
		 		// The scanner is started with the "from" extra set to 4; the switch handles only
		 		// the scan button, so other views do nothing.
		 		intent.putExtra("from", 4);
             	intent.setClass(NewMainActivity.this, CaptureActivity.class);
             	startActivity(intent);
             	break;
		 			
         }
	}
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Returning true consumes the back press, so the activity closes only through the
	        // dialog's "是" button; other keys get the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {

	        	AlertDialog.Builder builder = new AlertDialog.Builder(NewMainActivity.this);
                builder.setMessage("是否退出程序？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    	NewMainActivity.this.finish();
                        

                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
	        
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
