/*
 * A full-screen zoomable viewer for one image named by the extra "name", kept in a local cache and
 * downloaded when missing. When from is 0 it uses the parts cache folder and the server's
 * /Content/HpImages/; any other value uses the ache folder on external storage and
 * /EQImages/EQrepairImg/. A cached file is decoded at once. Otherwise the progress bar shows while
 * LoadingImgAsyncTask fetches the bitmap and writes it as a JPEG into the cache. onPostExecute
 * then shows the cached file, the bitmap held in memory, or a bundled default image.
 */
package com.drareno.eqguantang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.polites.android.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class ImageViewActivity extends Activity {
    private GestureImageView img;
    private ProgressBar bar;
    /**
     * Cache folder chosen in init. The task both writes and reads here, so init must set it before
     * the task starts.
     */
    private String spath_ache = "";
    private String parts_ache = com.drareno.eqguantang.application.MyApplication.PATH + "parts_ache/";
    private String spath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例应用/ache/";
    /**
     * Selects both the cache folder and the server path; 0 means parts images.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_imgview);
        initControl();
        init();
    }

    private void initControl() {
        img = (GestureImageView) findViewById(R.id.img);
        bar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void init() {
        Intent intent = this.getIntent();
        String imgname = intent.getStringExtra("name");
        from = intent.getIntExtra("from", 0);
        if (from == 0) spath_ache = parts_ache;
        else spath_ache = spath;
        // The cached file name is the image name as given, with no extra extension.
        File file = new File(spath_ache + imgname);
        if (!file.exists()) {
            bar.setVisibility(View.VISIBLE);
            img.setVisibility(View.GONE);
            // The image view stays hidden until onPostExecute makes it visible again.
            new LoadingImgAsyncTask().execute(imgname);
        } else {
            img.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(spath_ache + imgname);
            img.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//点击返回键触发
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果是本页面点击的
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 异步加载图片类
     */
    class LoadingImgAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the downloaded bitmap, so it can still be shown if writing the cache file fails.
         */
        private Bitmap loaded = null;

        @Override
        protected String doInBackground(String... params) {//params[0]=图片名字
            // A failed download is only printed; bitmap stays null, nothing is written, and
            // onPostExecute falls back to the default image.
            Bitmap bitmap = null;
            String url = "";
            if (from == 0) {
                url = MyAppShared.getWebURL(ImageViewActivity.this) + "/Content/HpImages/" + params[0];
            } else {
                url = MyAppShared.getWebURL(ImageViewActivity.this) + "/EQImages/EQrepairImg/" + params[0];
            }
            try {
                bitmap = FileHelper.getHttpGetBitmap(url);
            } catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileOutputStream out = null;
            if (bitmap != null) {
                loaded = bitmap;
                // Creates the cache folder on first use; its result is ignored, and a failed open
                // leaves out null, which skips the write.
                new File(spath_ache).mkdirs();
                try {
                    out = new FileOutputStream(spath_ache + params[0]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (out != null) {
                    // Always re-encodes as JPEG at quality 100, whatever format the server sent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Returns the name rather than the bitmap; onPostExecute rebuilds the path from it.
            return params[0];
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once the background work ends, and swaps the progress bar for
            // the image.
            img.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
            Bitmap bitmap = null;
            File file = new File(spath_ache + result);
            // Only a file that exists is decoded; otherwise the downloaded bitmap, or failing that
            // the bundled fault image, is shown.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(spath_ache + result);
            } else if (loaded != null) {
                bitmap = loaded;
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gteq_img_fault);//没有图片就用默认替换
            }
            img.setImageBitmap(bitmap);
        }
    }
}
