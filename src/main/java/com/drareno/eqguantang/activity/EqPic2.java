/*
 * Shows a grid of the pictures linked to one equipment record, taking the record id from the
 * launching intent and the picture rows from tb_EqPic. When the network is up and the login flag
 * is 1, pictures come from a per-id cache folder. If that folder holds fewer files than there are
 * rows, placeholders are shown and a worker thread downloads one picture per run; it hands the
 * picture to the main-thread handler, which saves it, updates its tile and starts the next run. In
 * any other case pictures are decoded from the shared picture folder. Decodes from disk are
 * subsampled toward a third of the screen width, and grid positions match row indexes in ls.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.ImageHelper;
import com.drareno.eqguantang.helper.MyPicAdapter;
import com.drareno.eqguantang.helper.MyPicAdapter_upload;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements both click listeners itself: onClick handles the back and add buttons, and
 * onItemClick opens a tapped tile.
 */
public class EqPic2 extends Activity implements OnClickListener,OnItemClickListener {
	private GridView gridView;
	private MyPicAdapter_upload  adapter;
	private MyPicAdapter        adapter_edit;


	private ImageButton back;
	private Button del;
	private TextView title;
	/**
	 * Picture rows for this record from tb_EqPic; row i's LinkFile names the file shown at grid
	 * position i and the i-th file to download.
	 */
	private List<Map<String, Object>> ls;
	private DataBaseMethod dm;

	/**
	 * Static, so it outlives this instance; holds file names joined by tabs, grown in
	 * onActivityResult and read by setImg.
	 */
	public static String imgpath = "";
	public static String sfilename = "";

	/**
	 * Bitmaps keyed by row index and handed to the adapters, so filling a key and calling
	 * notifyDataSetChanged updates that one tile.
	 */
	private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();

	
	/**
	 * Shared picture folder, written by the download handler and read when offline and by setImg.
	 */
	private String spath1 = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SampleEq/EqPic/";
	/**
	 * Cache root; init appends the record id, so init must run only once per instance or the id
	 * would be appended twice.
	 */
	private String spath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/SampleEq/ache/";
	/**
	 * Screen width in pixels, set in initControl before init uses it for the sample size; a tile
	 * is taken as a third of it.
	 */
	private int width;



	/**
	 * Written by the download thread and read by mHandler on the main thread; sending the message
	 * is what orders the two.
	 */
	private Bitmap mbitmap = null;


	private boolean flag = false;
	private final int IMG_AMOUNT = 10;
	private int id=0;
	private String[] columns = { "id", "EqID", "LinkFile" };


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_myeqbugimg);
		initControl();
		init();
	}


	private void initControl() {
		back = (ImageButton) this.findViewById(R.id.back);
		del = (Button) this.findViewById(R.id.bt_del);
		title = (TextView) this.findViewById(R.id.title);
		gridView = (GridView) this.findViewById(R.id.gridView1);

		back.setOnClickListener(this);
		del.setText("添加图片");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		gridView.setOnItemClickListener(this);
		del.setOnClickListener(this);
		title.setText("相关图片");
	}


	private void init() {
		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);
		spath = spath + id + "/";

		ls = new ArrayList<Map<String, Object>>();
		dm = new DataBaseMethod(this);
		// The row filter is built by concatenating the integer id; a missing extra gives id 0.
		ls = dm.select_tb(columns, " where EqID='" + id + "'", "tb_EqPic");


		File file = new File(spath1);
		if (!file.exists()) {
			file.mkdirs();
		}
		new File(spath).mkdirs();


		// Online and logged in: use the per-id cache, downloading if it is incomplete. Every other
		// case reads the shared folder.
		if(WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
			// Completeness is judged by file count, not by names, so the cache folder must hold
			// only files written by mHandler.
			if( new File(spath).listFiles().length<ls.size()){

				for (int i = 0; i < ls.size(); i++) {
					// One loading bitmap per row, so every position has a tile before the
					// downloads replace them one at a time.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gteq_img_loading);
					imageMaps.put(i, bitmap);
				}

				setAdapter(imageMaps);
				//下载图片
				new Thread(loadRun).start();
			}else {

				for (int i = 0; i < ls.size(); i++) {


					Options options = new Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(spath+ls.get(i).get("LinkFile"), options);//只读取尺寸,此时返回为空
					// The sample factor is the ceiling of each side over the tile size. With width
					// 1080 the tile is 360: a 3000-high, 4000-wide image gives 9 and 12, so
					// inSampleSize is 12. If either factor is 1 or less, the image is decoded at
					// full size.
					int BCH = (int) Math.ceil(options.outHeight / (width / 3.0F));
					int BCW = (int) Math.ceil(options.outWidth / (width / 3.0F));
					if (BCH > 1 && BCW > 1) {
						if (BCH <= BCW) {
							BCH = BCW;
						}
						options.inSampleSize = BCH;
					}
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory.decodeFile(spath+ls.get(i).get("LinkFile"), options);
					imageMaps.put(i, bitmap);
				}
				setAdapter(imageMaps);
			}

		}else {

			// Offline, or not logged in: decode from the shared folder with the same sampling; a
			// missing file gets no sample size and decodes to null at its index.
			for (int i = 0; i < ls.size(); i++) {
				Options options = new Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(spath1+ls.get(i).get("LinkFile"), options);//只读取尺寸,此时返回为空
				int BCH = (int) Math.ceil(options.outHeight / (width / 3.0F));
				int BCW = (int) Math.ceil(options.outWidth / (width / 3.0F));
				if (BCH > 1 && BCW > 1) {
					if (BCH <= BCW) {
						BCH = BCW;
					}
					options.inSampleSize = BCH;
				}
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(spath1+ls.get(i).get("LinkFile"), options);
				imageMaps.put(i, bitmap);
			}
			setAdapter(imageMaps);

			if(!WebserviceHelper.isOpenNetwork(this)&&MyAppShared.getLoginFlag(this)==1){
				Toast.makeText(this, "网络连接不可用,离线数据启用", Toast.LENGTH_SHORT).show();
			}
		}


	}

	/**
	 * Installs the upload-style adapter over the given map; each branch of init calls it once,
	 * after the map is filled.
	 */
	public void setAdapter(SparseArray<Bitmap> imageMaps) {
		adapter = new MyPicAdapter_upload(this, imageMaps, width);
		gridView.setAdapter(adapter);
	}


	/**
	 * Switches the grid to MyPicAdapter, built from the imageMaps field and flag.
	 */
	public void setAdapter_Edit(SparseArray<Bitmap>imageMaps) {
		adapter_edit = new MyPicAdapter(this, this.imageMaps, flag, width);
		gridView.setAdapter(adapter_edit);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Opens EqBugImg with from=3 and this record id; nothing here reloads the grid on return.
		case R.id.bt_del:
			intent.putExtra("from", 3);
			intent.putExtra("id", id);
			intent.setClass(this, EqBugImg.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adp, View view, int position, long id) {
		// Opens only files present in the per-id cache folder; a tile decoded from the shared
		// folder does nothing unless a file of the same name is also cached.
		File file = new File(spath + (String)ls.get(position).get("LinkFile"));
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android N, a file URI passed to another app throws, so a FileProvider content
			// URI with a read grant is used; its authority must match the provider the app
			// declares.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				Uri contentUri =FileProvider.getUriForFile(this,"com.drareno.eqguantang.fileprovider",file);
				intent.setDataAndType(contentUri, "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setDataAndType(Uri.fromFile(file), "image/*");
			}

			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "请安装图片浏览器", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode ==RESULT_OK) {
			// Request 2 appends sfilename to the tab-separated list, but only while
			// ImageHelper.Img(imgpath) returns below 10. Starting empty, a.jpg gives "a.jpg"; a
			// later b.jpg gives "a.jpg", a tab, then "b.jpg".
			if (requestCode == 2) {
				String filename = sfilename;
				if (ImageHelper.Img(imgpath) < 10) {
					if (imgpath.equals("")) {
						imgpath = filename;
					} else {
						imgpath = imgpath + "\t" + filename;
					}
				}

			}}
	}

	public void setImg() {
		// Splitting an empty string yields one empty name, which is why the loop is guarded; files
		// are read from the shared folder and keyed by their order in the list.
		String[] plist = imgpath.split("\t");
		imageMaps.clear();
		if (!imgpath.equals("")) {
			Bitmap bm = null;
			for (int i = 0; i < plist.length; i++) {
				Options options = new Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(spath1 + plist[i], options);// 只读取尺寸,此时返回为空
				int BCH = (int) Math.ceil(options.outHeight / (width / 3.0F));
				int BCW = (int) Math.ceil(options.outWidth / (width / 3.0F));
				if (BCH > 1 && BCW > 1) {
					if (BCH <= BCW) {
						BCH = BCW;
					}
					options.inSampleSize = BCH;
				}
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bm = BitmapFactory.decodeFile(spath1 + plist[i], options);
				imageMaps.put(i, bm);
			}
		}
		// Unlike init, the rebuilt grid uses MyPicAdapter with flag.
		gridView.setAdapter(new MyPicAdapter(this, imageMaps, flag, width));

	}

	   // 缓存目录中已有的文件数即下一张要下载的图片序号
	   Runnable loadRun = new Runnable() {
                @SuppressLint("HandlerLeak")
                @Override
                public void run() {
                    // what stays 0 when no request is made or the status is not 200, and the
                    // handler then takes its failure branch because mbitmap is null.
                    Message message = new Message();
                    mbitmap = null;

                    File file = new File(spath);
                    File files[] = file.listFiles();
                    if( files.length<ls.size()) {
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        // Removes the length of the service path from the end of the stored URL,
                        // then adds the picture folder and file name. The cut is by length only,
                        // so the stored URL must end with that path.
                        int cut =MyAppShared.getURL(EqPic2.this).length()-"/MyEqService.asmx".length();
                    // The next index is the cached file count: with 5 rows and 2 cached files, row
                    // 2 is fetched.
                    String webServerURL = MyAppShared.getURL(EqPic2.this).substring(0, cut) + "/EQImages/" + ls.get(files.length).get("LinkFile");
                        HttpGet httpGet = new HttpGet(webServerURL);
                        try {
                            HttpResponse resp = httpClient.execute(httpGet);
                            if (HttpStatus.SC_OK == resp.getStatusLine().getStatusCode()) {
                                HttpEntity entity = resp.getEntity();
                                InputStream is = entity.getContent();
                                mbitmap = BitmapFactory.decodeStream(is);
                                message.what = 1;
                            }
                        } catch (Exception e) {
                            //  文件下载异常
                            message.what = -1;
                            e.printStackTrace();
                            final String err = e.getMessage();
                            // The error text goes to the window title on the main thread, since
                            // views must not be touched from this worker.
                            EqPic2.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EqPic2.this.setTitle(err);
                                }
                            });
                        } finally {
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                    // A message is sent on every run, so the handler runs once per thread even
                    // when nothing was fetched.
                    message.setTarget(mHandler);
                    mHandler.sendMessage(message);

                }
            };

    /**
     * Created in a field initializer, so it binds to the main looper and handleMessage runs on the
     * UI thread.
     */
    private Handler mHandler = new Handler() {
                @SuppressLint("HandlerLeak")
                @Override
                public void handleMessage(Message msg) {     //处理消息

							Bitmap bm=null;
                           File file=new File(spath);
                            // Recounting gives the same index the worker used, since no file is
                            // written between the two.
                            File files[] =file.listFiles();
                            try{
                                bm = mbitmap;
                                if(mbitmap!=null&&msg.what!=-1){
                                    CompressFormat format = Bitmap.CompressFormat.JPEG;
                                    FileOutputStream stream = null;
                                    FileOutputStream stream1 = null;
                                    try {
                                        // A good download is saved as JPEG at quality 100 into
                                        // both the cache and the shared folder, which keeps
                                        // offline mode in step.
                                        stream =  new FileOutputStream(spath + ls.get(files.length).get("LinkFile"));
                                        stream1 =  new FileOutputStream(spath1 + ls.get(files.length).get("LinkFile"));
                                    } catch (FileNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        mbitmap.compress(format, 100, stream);
                                        mbitmap.compress(format, 100, stream1);
                                    } finally {
                                        if (stream != null) stream.close();
                                        if (stream1 != null) stream1.close();
                                    }
                                    Options options = new Options();
                                    options.inJustDecodeBounds = true;
                                    // The saved file is decoded back with sampling, so the tile
                                    // shows a scaled copy rather than the full download.
                                    bm = BitmapFactory.decodeFile(spath+ls.get(files.length).get("LinkFile"), options);
                                    int BCH = (int) Math.ceil(options.outHeight / (width / 3.0F));
                                    int BCW = (int) Math.ceil(options.outWidth / (width / 3.0F));
                                    if (BCH > 1 && BCW > 1) {
                                        if (BCH <= BCW) {
                                            BCH = BCW;
                                        }
                                        options.inSampleSize = BCH;
                                    }
                                    options.inJustDecodeBounds = false;
                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                    bm=BitmapFactory.decodeFile(spath+ls.get(files.length).get("LinkFile"), options);
                                } else{
                                    // On failure the fault image is saved as PNG under the row's
                                    // name, so the count still advances and the chain moves on;
                                    // that row then counts as cached, and init does not fetch it
                                    // again.
                                    bm = BitmapFactory.decodeResource(getResources(), R.drawable.gteq_img_fault);
                                    CompressFormat format = Bitmap.CompressFormat.PNG;
                                    FileOutputStream stream = null;
                                    try {
                                        stream =  new FileOutputStream(spath + ls.get(files.length).get("LinkFile"));
                                    } catch (FileNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        bm.compress(format, 100, stream);
                                    } finally {
                                        if (stream != null) stream.close();
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

							// Replaces the placeholder at the row's index; adapter is the upload
							// adapter set in init.
							imageMaps.put(files.length, bm);
							adapter.notifyDataSetChanged();//刷新

							File file2=new File(spath);
							File files2[] =file2.listFiles();

							// Chains the next download until every row has a cached file, as long
							// as this row's file was written.
							if(files2.length>files.length&&files2.length<ls.size()){
								new Thread(loadRun).start();
							}

                }
            };




	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The static strings and flag are saved under fixed keys, and onRestoreInstanceState reads
		// back the same keys.
		outState.putCharSequence("1", imgpath);
		outState.putCharSequence("2", sfilename);
		outState.putBoolean("49", flag);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imgpath = savedInstanceState.getString("1");
		sfilename = savedInstanceState.getString("2");
		flag = savedInstanceState.getBoolean("49");
	}



}
