/*
 * Lets the user photograph inspection images with the camera, keeps them as JPEG files under
 * MyApplication.PATH + "inspect_img/", and shows them in a grid with an add tile at position 0.
 * The static imgpath holds the stored file names joined by tabs and outlives the activity. Grid
 * position n ≥ 1 maps to entry n-1 of imgpath. The bt_del button toggles delete mode (flag): in
 * that mode a tap deletes the file and its entry, otherwise a tap opens the image in a viewer.
 * After each change, setImg decodes the list again into imageMaps and sets a new MyPicAdapter.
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
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.ImageHelper;
import com.drareno.eqguantang.helper.MyPicAdapter;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddInspectImageActivity extends Activity implements View.OnClickListener {
    private ImageButton back;

    private GridView gridView;
    /**
     * Holds scaled-down bitmaps keyed by each file's index in imgpath.
     */
    private SparseArray<Bitmap> imageMaps;
    /**
     * Screen width in pixels, set in initControl and used for sampling and by the adapter.
     */
    private int width = 0;
    /**
     * Tab-separated file names relative to spath; the empty string means no images.
     */
    public static String imgpath = "";
    /**
     * Name of the photo the camera is writing, kept until onActivityResult adds it to imgpath.
     */
    public static String sfilename = "";
    private SimpleDateFormat formatter;
    private Button del;
    /**
     * True while delete mode is on; it is passed to every new adapter.
     */
    private boolean flag = false;
    /**
     * The cap is checked against ImageHelper.Img(imgpath) both before launching the camera and
     * before storing its result.
     */
    private final int IMG_AMOUNT = 10;// 图片数量限制
    private String spath = MyApplication.PATH + "inspect_img/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_inspect_image);
        initControl();
        init();
    }

    private void initControl() {
        back = (ImageButton) findViewById(R.id.back);
        del = (Button) findViewById(R.id.bt_del);
        gridView = (GridView) findViewById(R.id.gridView1);
        back.setOnClickListener(this);
        del.setOnClickListener(this);
        // 获取窗口管理器
        WindowManager wm = getWindowManager();
        // 获取屏幕的默认分辨率
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        width = metric.widthPixels;// 屏幕宽度
    }

    private void init() {
        imageMaps = new SparseArray<Bitmap>();
        formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        if (!imgpath.equals("")) {
            String[] strpath = imgpath.split("\t");
            for (int i = 0; i < strpath.length; i++) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(spath + strpath[i], opts);
                // The bounds-only decode gives the photo size, which is divided by one third of
                // the screen width and rounded up. For example, with a 1080 px screen and a
                // 3000x4000 photo, the tile is 360, so bh = ceil(4000/360) = 12 and bw =
                // ceil(3000/360) = 9, giving inSampleSize 12. When either ratio is 1 or less, the
                // image is decoded at full size.
                int bh = (int) Math.ceil(opts.outHeight / ((float) width / 3));
                int bw = (int) Math.ceil(opts.outWidth / ((float) width / 3));
                if (bh > 1 && bw > 1) {
                    if (bh > bw) {
                        opts.inSampleSize = bh;
                    } else {
                        opts.inSampleSize = bw;
                    }
                }
                opts.inJustDecodeBounds = false;
                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha, which
                // halves bitmap memory.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeFile(spath + strpath[i], opts);
                imageMaps.put(i, bmp);
            }

        }
        gridView.setAdapter(new MyPicAdapter(this, imageMaps, flag, width));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (ImageHelper.Img(imgpath) < IMG_AMOUNT) {
                        // The folder must exist before the camera app tries to write the file.
                        isFile(spath);
                        // The name has the form <user>_yyyyMMdd_HHmmss.jpg, built from the stored
                        // user name and the current time.
                        String filename = MyAppShared.getUserName(AddInspectImageActivity.this)
                                + "_" + formatter.format(new Date(System.currentTimeMillis()))
                                + ".jpg";
                        sfilename = filename;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation", 0);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri fileUri = FileProvider.getUriForFile(AddInspectImageActivity.this, "com.drareno.eqguantang.fileprovider", new File(spath + filename));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    fileUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(spath + filename)));
                        }
                        // Request code 2 is the one onActivityResult matches for a finished
                        // capture.
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(AddInspectImageActivity.this, "图片已达上限", Toast.LENGTH_SHORT).show();
                    }
                } else if (flag) {
                    // Delete mode removes the file, blanks its entry and rejoins the non-empty
                    // entries with tabs. For example, "a\tb\tc" with position 2 tapped deletes b
                    // and leaves "a\tc".
                    String[] strpngs = imgpath.split("\t");
                    FileHelper.delFile(spath + strpngs[position - 1]);
                    strpngs[position - 1] = "";
                    imgpath = "";
                    for (int i = 0; i < strpngs.length; i++) {
                        if (!strpngs[i].equals("")) {
                            if (imgpath.equals("")) {
                                imgpath = strpngs[i];
                            } else {
                                imgpath = imgpath + "\t" + strpngs[i];
                            }
                        }
                    }
                    setImg();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String[] strpngs = imgpath.split("\t");
                    File imgFile = new File(spath + strpngs[position - 1]);
                    Uri imgUri = Build.VERSION.SDK_INT >= 24
                            ? FileProvider.getUriForFile(AddInspectImageActivity.this, "com.drareno.eqguantang.fileprovider", imgFile)
                            : Uri.fromFile(imgFile);
                    intent.setDataAndType(imgUri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AddInspectImageActivity.this, "请安装图片浏览器", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    // 文件夹不存在时创建
    private void isFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Decodes imgpath again from disk and replaces the adapter. Here the ratio uses the full
     * screen width, not one third: with a 1080 px screen and a 3000x4000 photo, bh =
     * ceil(4000/1080) = 4 and bw = 3, so inSampleSize is 4.
     */
    public void setImg() {
        String[] strpngs = imgpath.split("\t");
        imageMaps.clear();
        // "".split("\t") gives one empty element, so the guard keeps an empty list from decoding
        // the bare folder path.
        if (!imgpath.equals("")) {
            for (int i = 0; i < strpngs.length; i++) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(spath + strpngs[i], opts);
                int bh = (int) Math.ceil((float) opts.outHeight / (float) width);
                int bw = (int) Math.ceil((float) opts.outWidth / (float) width);
                if (bh > 1 && bw > 1) {
                    if (bh > bw) {
                        opts.inSampleSize = bh;
                    } else {
                        opts.inSampleSize = bw;
                    }
                }
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bmp = BitmapFactory.decodeFile(spath + strpngs[i], opts);
                imageMaps.put(i, bmp);
            }
        }
        gridView.setAdapter(new MyPicAdapter(this, imageMaps, flag, width));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture returns a result other than RESULT_OK, so imgpath stays unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:// 拍摄照片
                    String filename = sfilename;
                    if (ImageHelper.Img(imgpath) < IMG_AMOUNT) {
                        // The new name is appended with a tab separator, or becomes the whole list
                        // when imgpath is empty.
                        if (imgpath.equals("")) {
                            imgpath = filename;
                        } else {
                            imgpath = imgpath + "\t" + filename;
                        }
                        setImg();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            // Switches delete mode, changing the label between 删除 and 取消. A new adapter is set so
            // the grid redraws with the new flag.
            case R.id.bt_del:
                if (flag) {
                    flag = false;
                    del.setText("删除");
                } else {
                    del.setText("取消");
                    flag = true;
                }
                gridView.setAdapter(new MyPicAdapter(this, imageMaps, flag, width));
                break;
            default:
                break;
        }
    }

    /**
     * The back key finishes the activity; imgpath keeps its value because it is static.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
