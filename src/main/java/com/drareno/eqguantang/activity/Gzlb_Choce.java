/*
 * A picker that walks the tree of fault categories in table tb_FaultClass and hands the chosen one
 * back to its caller. init lists the rows whose PID is '0'. Tapping a row records its fullName,
 * name and sindex, and when that row has children (rows whose PID equals its ID) the list is
 * replaced by them. The up button climbs one level through the PID of the first row shown, so ls
 * always holds the level on screen. OK and the no-limit button finish with result code 1 and the
 * extras sgzlb and sgzlbindex.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Gzlb_Choce extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private ImageButton back;//返回按钮
	private Button ok;//确定按钮
	private Button up;//上级按钮
	private Button unlimit;//不限按钮
	private TextView text;//包头显示
	private TextView title;//标题
	private ListView list;
	/**
	 * Column list passed to every select_tb call; the maps in ls, ls2 and ls3 are read by these
	 * keys, mainly ID, PID, name, fullName and sindex.
	 */
	private String[] columns={"ID","name","lev","PID","ord","sindex","fullName","Code"};
	private List<Map<String, Object>>ls;//当前级别故障类别
	private List<Map<String, Object>>ls2;//下级故障类别
	private List<Map<String, Object>>ls3;//上级故障类别
	private SimpleAdapter listItemAdapter; //列表显示
	private DataBaseMethod dm=new DataBaseMethod(this);//数据库操作
	/**
	 * Name of the current selection, returned by OK as sgzlb; index below is its sindex, returned
	 * as sgzlbindex. Both go back to empty when up reaches the top level.
	 */
	private String lbname="";
	private String index="";
	/**
	 * onClick only handles 0, 1 and 2, and each of them returns the same extras; with any other
	 * value OK and no-limit do nothing.
	 */
	private int from=0;//接收过来的值，判断是从哪个页面传过来的
     @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
		    setContentView(R.layout.gteq_lb_choce);
	        initControl();
			init();

	    }
     /*******初始化控件*******/
	    private void initControl() {
	    	back=(ImageButton) findViewById(R.id.back);
	    	ok=(Button) findViewById(R.id.ok);
	    	up=(Button) findViewById(R.id.up);
	    	unlimit=(Button) findViewById(R.id.unlimit);
			text=(TextView) findViewById(R.id.chocetext);
			title=(TextView) findViewById(R.id.title);
			list=(ListView) findViewById(R.id.chocelist);
			title.setText("故障类别选择");
			text.setText("请选择类别");
			back.setOnClickListener(this);
			ok.setOnClickListener(this);
			up.setOnClickListener(this);
			unlimit.setOnClickListener(this);
			list.setOnItemClickListener(this);
	    }
	    /**
	     * Reads from, then shows the top level, whose rows have PID '0'.
	     */
	    private void init(){
	    	 Intent intent=this.getIntent();
	    	 from=intent.getIntExtra("from",0);
	    	 	ls=new ArrayList<Map<String, Object>>();
		    	ls2 =new ArrayList<Map<String, Object>>();
		    	ls3 =new ArrayList<Map<String, Object>>();
		    	ls=dm.select_tb(columns, " where PID='0'","tb_FaultClass"); 
		    	setAdapter(ls);
	    }
	    /**
	     * Builds a fresh SimpleAdapter on each level change that shows only the "name" key of each
	     * map in R.id.lbitem.
	     */
	    private void setAdapter(List<Map<String, Object>> ls){
	    	listItemAdapter=new SimpleAdapter(this, ls, R.layout.gteq_lbchoseitem,   
	                  new String[] {"name" },
	                  new int[] {R.id.lbitem});  
	                 list.setAdapter(listItemAdapter);  
	    }
	 @Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			
			break;
			case R.id.ok://确定
				// OK is ignored while the header still shows the initial prompt, which means no
				// row has been tapped yet or up has just returned to the top level.
				if(!text.getText().toString().equals("请选择类别")){
					
				switch (from) {
				case 0:
					intent.putExtra("sgzlb",lbname);
					intent.putExtra("sgzlbindex", index);
					this.setResult(1, intent);
					this.finish();
					break;
					case 1:
						intent.putExtra("sgzlb",lbname);
						intent.putExtra("sgzlbindex", index);
						this.setResult(1, intent);
						this.finish(); 
					break;
					case 2:
						intent.putExtra("sgzlb",lbname);
						intent.putExtra("sgzlbindex", index);
						this.setResult(1, intent);
						this.finish();
				default:
					break;
				}
				}
				break;
			case R.id.unlimit:
				switch (from) {
				case 0:
					// No-limit returns empty strings for both extras, so the caller receives no
					// category.
					intent.putExtra("sgzlb","");
					intent.putExtra("sgzlbindex", "");
					this.setResult(1, intent);
					this.finish();
					break;
					case 1:
						intent.putExtra("sgzlb","");
						intent.putExtra("sgzlbindex", "");
						this.setResult(1, intent);
						this.finish(); 
					break;
					case 2:
						intent.putExtra("sgzlb","");
						intent.putExtra("sgzlbindex", "");
						this.setResult(1, intent);
						this.finish();
					break;
				default:
					break;
				}
				break;
			case R.id.up:
				// The first row's PID names the parent of the level on screen; at the top level it
				// is '0' and nothing happens. Example: rows with PID '12' are shown, row ID '12'
				// is fetched, its PID '3' reloads the rows with PID '3', and row '3' becomes the
				// selection. If that PID were '0', the prompt and an empty selection would return
				// instead.
				if(ls!=null&&ls.size()!=0){
					String pid=(String)ls.get(0).get("PID");
					if(!pid.equals("0")){
								ls3=dm.select_tb(columns, " where ID='"+pid+"'", "tb_FaultClass");
								if(ls3!=null&&ls3.size()!=0){
									pid=(String)ls3.get(0).get("PID");
									ls=dm.select_tb(columns, " where PID='"+pid+"'", "tb_FaultClass");
									if(pid.equals("0")){
										text.setText("请选择类别");
										lbname="";
										index="";
									}else{
										// Fetches the grandparent row so that header and selection
										// name the category whose children are now listed.
										ls3=dm.select_tb(columns, " where ID='"+pid+"'", "tb_FaultClass");
										text.setText((String)ls3.get(0).get("fullName"));
										lbname=(String)ls3.get(0).get("name");
										index=(String)ls3.get(0).get("sindex");
									}
									setAdapter(ls);
								}

					}
				}
				break;
		default:
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tapped row becomes the selection even if it has no children; a null fullName
			// leaves the previous selection unchanged.
			String str=(String)ls.get(position).get("fullName");
			if(str!=null){
				text.setText(str);
				lbname=(String)ls.get(position).get("name");
				index=(String)ls.get(position).get("sindex");
			}
			String classId=(String)ls.get(position).get("ID");
			// Looks up the tapped row's children. If there are none, a toast appears and the list
			// stays as it is, so the tapped leaf remains selected.
			ls2=dm.select_tb(columns, " where PID='"+classId+"'","tb_FaultClass"); 
			if(ls2==null||ls2.size()==0){
				Toast.makeText(this, "没有下级了", Toast.LENGTH_SHORT).show();
			}else{
				// ls must track the list on screen, because this method indexes ls by position and
				// up reads ls.get(0).
				ls=ls2;
				setAdapter(ls2);
			}
			
			
		
	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击返回键触发
	    	// Finishes without setResult, so the caller gets the default cancelled result and no
	    	// extras.
	    	if(keyCode==KeyEvent.KEYCODE_BACK){//如果是本页面点击的 
	    		this.finish();
	    	}
	    	return super.onKeyDown(keyCode, event);
	    }
	 

}
