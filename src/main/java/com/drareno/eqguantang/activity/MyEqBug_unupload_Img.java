/*
 * Shows the stored repair images of one bug as a thumbnail grid. init reads the "id" and "from"
 * extras and selects the tb_RepairImage rows for that eqBugId: status 1 when from is 0 (titled as
 * uploaded) or status -1 when from is 1 (titled as not uploaded). Each file under
 * MyApplication.PATH + "img/" is decoded at reduced size into a SparseArray keyed by row index.
 * onItemClick uses the grid position as that same row index to open the full file in an external
 * viewer.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.MyPicAdapter_upload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyEqBug_unupload_Img extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener 
{
	private ImageButton back;
	private GridView gridView;
	private TextView title;
	private Button del;
	private MyPicAdapter_upload adapter;
	/**
	 * Keyed by the index in rows; onItemClick relies on grid position equalling that index.
	 */
	private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();
	private String imageDir=MyApplication.PATH+"img/";
	private int from;
	private DataBaseMethod dbMethod=new DataBaseMethod(this);
	private List<Map<String, Object>> rows ;	
	private String[] columns = { "id","Eqid","eqBugId","RepairId","repairName","imagePath","FilePath","webId","status" };
	private String id="";
	/**
	 * Screen width in pixels, read in initControl before init uses it to size the thumbnails.
	 */
	private int width=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_myeqbugimg);
		initControl();
		init();
	}
	private void  initControl(){
		back=(ImageButton) this.findViewById(R.id.back);
		del=(Button) this.findViewById(R.id.bt_del);
		title=(TextView) this.findViewById(R.id.title);
		gridView=(GridView) this.findViewById(R.id.gridView1);
		back.setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		del.setVisibility(View.INVISIBLE);
		gridView.setOnItemClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        width= dm.widthPixels;
	}
	private void init(){
		Intent in=getIntent();
		from=in.getIntExtra("from", 0);
		switch(from){
		case 0:
			title.setText("故障图片(已上传)");
			break;
		case 1:
			title.setText("故障图片(未上传)");
			break;
		}
		id=in.getStringExtra("id");
		// String.valueOf turns a missing id into the text "null", and doubling single quotes keeps
		// the value inside the SQL string literal.
		String safeId=String.valueOf(id).replace("'", "''");
		// Stays empty for any other from value, which gives an empty grid.
		rows=new ArrayList<Map<String,Object>>();
		switch(from){
		case 0:
			rows=dbMethod.select_tb(columns," where eqBugId='"+safeId+"' and status=1","tb_RepairImage");
			break;
		case 1:
			rows=dbMethod.select_tb(columns," where eqBugId='"+safeId+"' and status=-1","tb_RepairImage");
			break;
		}
		//压缩加载图片
		for(int i=0;i<rows.size();i++){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true; // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
			Bitmap bitmap = BitmapFactory.decodeFile(imageDir+rows.get(i).get("FilePath"), opts);
			int outHeight = opts.outHeight;
			int outWidth = opts.outWidth;
			// The target cell is a third of the screen width: a width of 1080 gives 360, so a
			// 4000×3000 image yields sampleWidth 12 and sampleHeight 9, and the larger value, 12,
			// becomes inSampleSize.
			int sampleHeight = (int) Math.ceil(outHeight / (width / 3.0F));
			int sampleWidth = (int) Math.ceil(outWidth / (width / 3.0F));
			// Subsampling applies only when both sides exceed the cell; if either side fits, the
			// image is decoded at full size.
			if (sampleHeight > 1 && sampleWidth > 1) {
				opts.inSampleSize=sampleWidth>sampleHeight?sampleWidth:sampleHeight;
			}
			opts.inJustDecodeBounds = false;//设为 false
            // 解码位图
            opts.inPreferredConfig =Bitmap.Config.RGB_565;
            bitmap=BitmapFactory.decodeFile(imageDir+rows.get(i).get("FilePath"), opts);
			imageMaps.put(i, bitmap);
		}
		setAdapter(imageMaps);
	}
	public void setAdapter(SparseArray<Bitmap> imageMaps) 
	{
		adapter = new MyPicAdapter_upload(this, imageMaps,width);
		gridView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//查看大图
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The image is opened through the FileProvider on Android 7 and later. If no viewer app is
		// installed, the ActivityNotFoundException is caught and a toast is shown instead.
		File imgFile = new File(imageDir+rows.get(position).get("FilePath"));
		intent.setDataAndType(Build.VERSION.SDK_INT >= 24
				? FileProvider.getUriForFile(this, "com.drareno.eqguantang.fileprovider", imgFile)
				: Uri.fromFile(imgFile), "image/*");
		// Lets the receiving viewer read the content URI handed over by FileProvider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(MyEqBug_unupload_Img.this, "请安装图片浏览器", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
