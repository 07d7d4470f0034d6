/*
 * Shows the picture records passed in the intent as a grid of thumbnails and keeps full-size
 * copies in a cache folder on external storage. When the network is open and the login flag is 1,
 * a cache missing any picture makes the grid start with loading placeholders. One task per record
 * then downloads the image, saves it as JPEG, decodes a scaled thumbnail into imageMaps at the
 * record's index and refreshes the grid. Otherwise every thumbnail is decoded straight from the
 * cache. imageMaps is shared by the adapter and the tasks, so tasks only replace entries and the
 * adapter redraws them.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.MyPicAdapter_upload;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

public class ImgListActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private MyPicAdapter_upload adapter;
	private GridView gridView;
	private List<Map<String, Object>> ls;
	/**
	 * Screen width in pixels; a third of it is the target thumbnail size used for subsampling.
	 */
	private int width;
	private Bitmap mbitmap = null;
	private String spath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/示例器材/ache/";
	/**
	 * Thumbnails keyed by list position, the same object the adapter displays.
	 */
	private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();
	/**
	 * A cached pool lets all download tasks run in parallel instead of on AsyncTask's serial
	 * default.
	 */
	private ExecutorService cacheThreadpool = Executors.newCachedThreadPool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_imglist);
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		gridView = (GridView) findViewById(R.id.gridView1);

		back.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("from", 1);
				// The cache file name of the tapped record is passed as "name", together with
				// "from" set to 1.
				intent.putExtra("name", ls.get(position).get("FilePath")
						.toString());
				intent.setClass(ImgListActivity.this, ImageViewActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init() {
		// 获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		Intent intent = getIntent();
		int flag = intent.getIntExtra("from", 0);
		// The list may be null or empty; then no adapter is set and the grid stays blank.
		ls = (List<Map<String, Object>>) intent.getSerializableExtra("list");
		if (flag == 0) {
			title.setText("故障图片");
		}
		if (ls != null && ls.size() > 0) {			
			if (WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {
				// The cache folder counts as stale when any picture of the list is missing from
				// it.
				new File(spath).mkdirs();
				boolean missing = false;
				// A single absent file makes every record be downloaded again, not just the
				// missing ones.
				for (int i = 0; i < ls.size(); i++) {
					if (!new File(spath + ls.get(i).get("FilePath").toString()).exists()) {
						missing = true;
					}
				}
				if (missing) {
					// 缓存的个数小于网络服务器上的个数需要重新下载
					for (int i = 0; i < ls.size(); i++) {
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.gteq_img_loading);
						imageMaps.put(i, bitmap);
					}
					setAdapter(imageMaps);
					for (int i = 0; i < ls.size(); i++) { // 多线程异步加载图片
						// Each task gets the record's repairName as the URL suffix, its list index
						// as a string and its FilePath as the cache file name.
						new LoadingBugImgAsyncTask().executeOnExecutor(
								cacheThreadpool,
								new String[] {
										ls.get(i).get("repairName").toString(),
										String.valueOf(i),
										ls.get(i).get("FilePath").toString() });
					}
				} else {
					for (int i = 0; i < ls.size(); i++) { // 直接读取本地缓存的图片
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeFile(
								spath
										+ ls.get(i).get("FilePath")
												.toString(), options);
						// For example, with a 1080-pixel-wide screen the cell is 360; a 1440x1920
						// image gives x = ceil(5.33) = 6 and y = 4, so inSampleSize is 6. If
						// either side fits in 360, no subsampling is set.
						double x = Math.ceil(options.outHeight / (width / 3f));
						double y = Math.ceil(options.outWidth / (width / 3f));
						if (x > 1 && y > 1) {
							if (x > y) {
								options.inSampleSize = (int) x;
							} else {
								options.inSampleSize = (int) y;
							}
						}
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = (Bitmap.Config.RGB_565);
						bmp = BitmapFactory.decodeFile(
								spath + (String) ls.get(i).get("FilePath"),
								options);
						imageMaps.put(i, bmp);
					}
					setAdapter(imageMaps);
				}
			} else if (!WebserviceHelper.isOpenNetwork(this)
					&& MyAppShared.getLoginFlag(this) == 1) {
				Toast.makeText(this, "网络连接不可用,请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void setAdapter(SparseArray<Bitmap> list) {
		adapter = new MyPicAdapter_upload(this, list, width);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	class LoadingBugImgAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String url = MyAppShared.getWebURL(ImgListActivity.this)
					+ "/EQImages/EQrepairImg/" + arg0[0];
			Bitmap bmp = null;
			try {
				bmp = FileHelper.getHttpGetBitmap(url);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed download falls back to the fault image, which is then written to the cache
			// under the record's name, so later opens read it as a present file.
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(ImgListActivity.this
						.getResources(), R.drawable.gteq_img_fault);
			}
			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(spath + arg0[2]);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (stream != null) {
				bmp.compress(format, 100, stream);
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 缩放
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first decode only reads the saved file's bounds so the sample size can be chosen
			// before allocating pixels.
			Bitmap bmp2 = BitmapFactory.decodeFile(spath + arg0[2], options);
			double x = Math.ceil(options.outHeight / (width / 3f));
			double y = Math.ceil(options.outWidth / (width / 3f));
			if (x > 1 && y > 1) {
				if (x > y) {
					options.inSampleSize = (int) x;
				} else {
					options.inSampleSize = (int) y;
				}

			}
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = (Bitmap.Config.RGB_565);
			bmp2 = BitmapFactory.decodeFile(spath + arg0[2], options);
			// Replaces the loading placeholder at this record's index; the grid shows it only
			// after onPostExecute refreshes the adapter.
			imageMaps.put(Integer.parseInt(arg0[1]), bmp2);
			return arg0[0];
		}

		// onPostExecute方用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread once per finished task; the adapter holds the same
			// SparseArray, so the new thumbnail appears on redraw.
			adapter.notifyDataSetChanged(); // 当后台任务完成后会更新UI
		}

	}
}
