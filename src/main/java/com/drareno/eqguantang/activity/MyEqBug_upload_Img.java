/*
 * Shows a grid of repair images and downloads any that are not yet cached. It compares the number
 * of files in a local cache directory with the rows of MyEqBug_Upload_Info.ls2. When every row has
 * a file, init decodes each file at reduced size. Otherwise the grid first shows a placeholder for
 * every row and starts loadRun on a worker thread. loadRun fetches one image as Base64 text into a
 * shared field and posts a message. mHandler then writes that image to disk, puts it in the shared
 * SparseArray and refreshes the adapter. Tapping a cell opens the cached file in an external image
 * viewer.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.MyPicAdapter_upload;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MyEqBug_upload_Img extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	// 前景view
	private GridView gridView;

	private ImageButton back;

	private Button del;

	// 缓存图片
	private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();

	// 图片存放地址
	private String spath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例设备/ache/";

	// 宽度
	private int width = 0;

	/**
	 * Written by loadRun on the worker thread and read by mHandler on the main thread, so it
	 * carries each fetched image from one to the other.
	 */
	private String stringbase64;

	/**
	 * Replaced on every setAdapter call; mHandler calls notifyDataSetChanged on it, which works
	 * because init sets the adapter before starting loadRun.
	 */
	private MyPicAdapter_upload adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gteq_myeqbugimg);
		// initControl must run first, because init uses gridView through setAdapter and divides by
		// width when it computes sample sizes.
		initControl();
		init();
	}

	private void initControl() {
		back = (ImageButton) findViewById(R.id.back);
		del = (Button) findViewById(R.id.bt_del);
		gridView = (GridView) findViewById(R.id.gridView1);
		back.setOnClickListener(this);
		del.setVisibility(View.INVISIBLE);
		gridView.setOnItemClickListener(this);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen width in pixels; a third of it is the target cell size used for sampling, and it
		// is also passed to the adapter.
		width = metric.widthPixels;
	}

	private void init() {

		// The number of files here is compared with the row count of ls2 to decide whether
		// downloads are still needed.
		File[] files = new File(spath).listFiles();

		// With fewer files than rows, every row gets the loading placeholder and the missing
		// images are fetched in the background; otherwise every row is decoded from disk.
		if (files.length < MyEqBug_Upload_Info.ls2.size()) {
			
			for (int i = 0; i < MyEqBug_Upload_Info.ls2.size(); i++) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gteq_img_loading);
				imageMaps.put(i, bitmap);
			}
			setAdapter(imageMaps);
			new Thread(loadRun).start();
		} else {
			for (int i = 0; i < MyEqBug_Upload_Info.ls2.size(); i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the image dimensions, without allocating pixels.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(spath + MyEqBug_Upload_Info.ls2.get(i).get("FilePath"), options);

				// Sample factor relative to a third of the screen width. For example, a 3000 px
				// tall image on a 1080 px screen gives ceil(3000/360) = 9.
				int h = (int) Math.ceil(options.outHeight / (width / 3f));
				int w = (int) Math.ceil(options.outWidth / (width / 3f));

				// Sampling applies only when both ratios exceed 1, and the larger ratio wins. For
				// example, 4000x3000 on a 1080 px screen gives w=12 and h=9, so the size is 12,
				// while 500x300 gives w=2 and h=1 and stays at full size.
				if (h > 1 && w > 1) {
					options.inSampleSize = h > w ? h : w;
				}
				options.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel and has no alpha channel, which halves memory
				// compared with ARGB_8888.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(spath + MyEqBug_Upload_Info.ls2.get(i).get("FilePath"),
						options);
				imageMaps.put(i, bitmap);
			}
			setAdapter(imageMaps);
		}
	}

	@SuppressLint("HandlerLeak")
	Runnable loadRun = new Runnable() {

		@Override
		public void run() {
			Message message = new Message();

			File[] files = new File(spath).listFiles();

			if (files.length < MyEqBug_Upload_Info.ls2.size()) {
				stringbase64 = WebserviceImport.GetImage((String)MyEqBug_Upload_Info.ls2.get(files.length).get("repairName"), "GetImage",
						MyEqBug_upload_Img.this);
			}

			message.setTarget(mHandler);
			mHandler.sendMessage(message);
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// This count matches the one loadRun saw, because this row's file is only written
			// below; files.length is the index of the row being handled.
			File[] files = new File(spath).listFiles();

			FileOutputStream fileOutputStream = null;
			Bitmap bitmap = null;
			try {

				byte[] decode = null;
				// Any exception in this block is caught below. Whatever bitmap holds at that
				// point, possibly null, is still stored in the slot.
				decode = Base64.decode(stringbase64, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

				// decodeByteArray returns null for bytes that are not an image. The fault drawable
				// is then written as PNG under the row's file name, so the file count still
				// advances.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gteq_img_fault);

					Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
					int quality = 100;
					try {

						fileOutputStream = new FileOutputStream(
								spath + MyEqBug_Upload_Info.ls2.get(files.length).get("FilePath"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (fileOutputStream != null) {
						bitmap.compress(format, quality, fileOutputStream);
						fileOutputStream.close();
					}

				} else {
					// The image is written to the cache as JPEG at quality 100, then read back
					// with the same sampling as init, so the grid holds a small copy.
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					int quality = 100;
					try {
						fileOutputStream = new FileOutputStream(
								spath + MyEqBug_Upload_Info.ls2.get(files.length).get("FilePath"));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// 将bitmap压缩成指定格式的图片
					if (fileOutputStream != null) {
						bitmap.compress(format, quality, fileOutputStream);
						fileOutputStream.close();
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// A bounds-only decode returns null; bitmap is set again by the full decode
					// below.
					bitmap = BitmapFactory.decodeFile(spath + MyEqBug_Upload_Info.ls2.get(files.length).get("FilePath"),
							options);

					int h = (int) Math.ceil(options.outHeight / (width / 3f));
					int w = (int) Math.ceil(options.outWidth / (width / 3f));

					if (h > 1 && w > 1) {
						options.inSampleSize = h > w ? h : w;
					}
					options.inJustDecodeBounds = false;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeFile(spath + MyEqBug_Upload_Info.ls2.get(files.length).get("FilePath"),
							options);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Replaces the placeholder at the row's index; the adapter reads the same SparseArray.
			imageMaps.put(files.length, bitmap);
			adapter.notifyDataSetChanged();
			// Counts the files again after the write. One more fetch starts while rows remain and
			// this row's file was written, so downloads run in sequence, one thread at a time, and
			// stop at a row that could not be fetched or cached.
			File[] written = new File(spath).listFiles();
			if (written.length > files.length && written.length < MyEqBug_Upload_Info.ls2.size()) {
				new Thread(loadRun).start();
			}
		}

	};

	/**
	 * Each call builds a new adapter over the given map, so later puts into imageMaps appear after
	 * notifyDataSetChanged.
	 */
	public void setAdapter(SparseArray<Bitmap> imageMaps2) {
		adapter = new MyPicAdapter_upload(this, imageMaps2,width);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the row's file has not been written yet, the tap does nothing.
		File file = new File(spath + MyEqBug_Upload_Info.ls2.get(position).get("FilePath"));
		if (file.exists()) {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(Build.VERSION.SDK_INT >= 24
					? FileProvider.getUriForFile(this, "com.drareno.eqguantang.fileprovider", file)
					: Uri.fromFile(file), "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "请安装图片浏览器", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called and the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
