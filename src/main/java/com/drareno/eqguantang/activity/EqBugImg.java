/*
 * Builds a list of equipment pictures, shown in a grid, by taking photos with the camera or
 * copying gallery images into a local folder. It then either uploads them as Base64 JPEG to a web
 * service on a background thread, or records them as rows in the local tb_EqPic table. The static
 * imgpath string, a tab-separated list of file names relative to spath, is the shared state. Every
 * add, delete, upload and cache step rewrites it, and setImg rebuilds the bitmaps and the grid
 * adapter from it. The from extra picks the title, the storage folder and which buttons show, and
 * camera and gallery results return through onActivityResult with request codes 2 and 3.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.database.DataBaseMethod;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.ImageHelper;
import com.drareno.eqguantang.helper.MyPicAdapter;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 设备图片预览界面
 *
 */

public class EqBugImg extends Activity implements View.OnClickListener{

    /* 图片路径 */
    public static String imgpath = "";
    /* 上次拍照图片名称 */
    public static String sfilename = "";


    /**
     * The button row holding del, save and bt_photo is made visible only when from is 0, 1 or 3;
     * del switches the grid between viewing and delete mode through flag.
     */
    private Button del;
    private Button save;
    private Button bt_photo;
    private ImageButton back;

    private TextView title;

    private GridView gridView;

    /**
     * Created in init and used to name both camera and gallery files, so any path that names a new
     * file must run after init.
     */
    private SimpleDateFormat formatter;

    /* 从什么地方跳到本界面 */
    private int from = 0;

    /* 图片数量上限 */
    private final int IMG_AMOUNT = 10;

    /* 设备故障图片存储路径 */
    private String spath = MyApplication.PATH + "img/";

    /* 保存图片 */
    private SparseArray<Bitmap> imageMaps = new SparseArray<Bitmap>();

    /* 是否可编辑图片 */
    private boolean flag = false;

    /**
     * Screen width in pixels, read in initControl; init decodes pictures toward a third of it,
     * while setImg decodes toward the full width.
     */
    private int width;

    private LinearLayout btnLayout;

    /**
     * Used only by the offline cache branch, to get the next picture row id and insert rows into
     * tb_EqPic.
     */
    private DataBaseMethod dm = new DataBaseMethod(this);

    /**
     * Column names for tb_EqPic, in the same order as the three slots of StrData filled by the
     * offline cache handler.
     */
    private String[] str = { "id", "EqID", "LinkFile" };

    /* 设备编号 */
    private int id = 0;

    /**
     * Shown before the upload thread starts and dismissed by mHandler, which relies on it having
     * been set first.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_eqbugimg);
        // initControl reads the from extra and may replace spath, so it must run before init,
        // which decodes files under spath.
        initControl();
        init();

    }

    private void initControl() {

        btnLayout = (LinearLayout) super.findViewById(R.id.btnLayout);

        back = (ImageButton) super.findViewById(R.id.back);

        del = (Button) super.findViewById(R.id.bt_del);
        bt_photo = (Button) super.findViewById(R.id.bt_photo);
        save = (Button) super.findViewById(R.id.bt_save);

        title = (TextView) super.findViewById(R.id.title);

        gridView = (GridView) super.findViewById(R.id.gridView1);

        back.setOnClickListener(this);

        del.setOnClickListener(this);

        save.setOnClickListener(this);

        bt_photo.setOnClickListener(this);

        // This local DisplayMetrics named dm shadows the database field of the same name inside
        // this method only.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;// 获取宽度

        Intent intent = getIntent();

        // Both extras default to 0 when absent, so an intent without from opens the fault-picture
        // mode with the save button hidden.
        from = intent.getIntExtra("from", 0);
        id = intent.getIntExtra("id", 0);

        // Modes 1 and 3 keep pictures in a folder on external storage; every other mode uses
        // MyApplication.PATH plus img/.
        if (from == 1 || from == 3) {
            title.setText("添加设备图片");
            btnLayout.setVisibility(View.VISIBLE);
            spath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/冠唐设备/EqPic/";
        }

        // Mode 0 can add, view and delete pictures, but with save hidden it cannot upload or cache
        // them from this screen.
        if (from == 0) {
            title.setText("故障图片");
            btnLayout.setVisibility(View.VISIBLE);
            save.setVisibility(Button.GONE);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {

        formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // Skipped when empty because splitting an empty string still yields one empty name, which
        // would be decoded as the folder itself.
        if (!imgpath.equals("")) {

            String[] paths = imgpath.split("	");

            for (int i = 0; i < paths.length; i++) {
                BitmapFactory.Options op = new BitmapFactory.Options();

                // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight
                // and returns no bitmap.
                op.inJustDecodeBounds = true;

                Bitmap bitmap = BitmapFactory.decodeFile(spath + paths[i], op);

                // The target is a third of the width; for a 1080 pixel screen and a 4000x3000
                // photo, 3000/360 rounds up to 9 and 4000/360 rounds up to 12, so inSampleSize
                // becomes 12.
                int widthScale = (int) Math.ceil(op.outHeight
                        / (width / 3.0F));

                int heightScale = (int) Math.ceil(op.outWidth
                        / (width / 3.0F));

                // Sampling applies only when both ratios exceed 1; a 300x2000 picture on the same
                // screen gives 1 and 6, so it is decoded at full size.
                if (widthScale > 1 && heightScale > 1) {
                    if (widthScale > heightScale) {
                        op.inSampleSize = widthScale;
                    } else {
                        op.inSampleSize = heightScale;
                    }
                }

                op.inJustDecodeBounds = false;
                // RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
                // ARGB_8888.
                op.inPreferredConfig = Bitmap.Config.RGB_565;

                // Only this local copy gets the full path; imgpath keeps the relative names that
                // other methods prefix with spath.
                paths[i] = spath + paths[i];

                bitmap = BitmapFactory.decodeFile(paths[i], op);

                // Keys 0 to n-1 follow the order of names in imgpath, which the click handler
                // relies on through position - 1.
                imageMaps.put(i, bitmap);
            }
        }

        // The adapter receives flag when it is built, so a change of flag only shows after a new
        // adapter is set, as bt_del does.
        gridView.setAdapter(new MyPicAdapter(EqBugImg.this, imageMaps,
                flag, width));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                // Position 0 launches the camera; every other position maps to the name at
                // position - 1 in imgpath.
                if (position == 0) {
                    if (ImageHelper.Img(imgpath) < 10) {
                        isFile(spath);
                        // The name is stored in the static sfilename before launching, because
                        // onActivityResult gets no file name back and needs this one to append to
                        // imgpath.
                        final String saveto = formatter.format(new Date(System
                                .currentTimeMillis()))
                                + ".jpg";
                        sfilename = saveto;
                        final Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra("orientation", 0);
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri fileUri = FileProvider.getUriForFile(EqBugImg.this, "com.drareno.eqguantang.fileprovider", new File (spath + saveto));
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }else {
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(spath + saveto)));
                        }
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(EqBugImg.this, "图片已达上限",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // In delete mode the tapped file is removed and imgpath rebuilt without it;
                    // for a.jpg, b.jpg, c.jpg and position 2, b.jpg is deleted and imgpath becomes
                    // a.jpg and c.jpg joined by a tab.
                    if (flag == true) {

                        String[] splits = imgpath.split("	");
                        FileHelper.delFile(spath + splits[position - 1]);
                        splits[position - 1] = "";
                        imgpath = "";
                        for (int i = 0; i < splits.length; i++) {
                            if (!splits[i].equals("")) {
                                if (imgpath.equals("")) {
                                    imgpath = splits[i];
                                } else {
                                    imgpath = imgpath + "	" + splits[i];
                                }
                            }
                        }

                        setImg();
                    } else {

                        // In view mode the picture opens in an external viewer, built with the
                        // same URI choice per API level as the camera branch.
                        Intent intent = new Intent("android.intent.action.VIEW");

                        String[] paths = imgpath.split("	");

                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(EqBugImg.this, "com.drareno.eqguantang.fileprovider", new File(spath + paths[position - 1]));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(new File(spath
                                    + paths[position - 1]));
                        }

                        intent.setDataAndType(uri, "image/*");

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(EqBugImg.this, "请安装图片浏览器",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK, so a cancelled camera or gallery leaves imgpath unchanged.
        if (resultCode == -1) {
            if (requestCode == 2) {// 拍照返回
                String saveto = sfilename;
                // The limit is checked again on return, as imgpath may have grown while the camera
                // was open.
                if (ImageHelper.Img(imgpath) < 10) {

                    if (imgpath.equals("")) {
                        imgpath = saveto;
                    } else {
                        imgpath = imgpath + "	" + saveto;
                    }

                    setImg();
                }

            } else if (requestCode == 3) {// 选择相册返回

                Uri selectedImage = data.getData();

                if (selectedImage != null) {

                    String[] filePathColumns = {
                            MediaStore.Images.Media.DATA
                    };
                    // The MediaStore DATA column gives the picked image's file path; the cursor is
                    // closed in both the found and the empty case.
                    Cursor c = getContentResolver().query(selectedImage,
                            filePathColumns, null, null, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            String picturePath = c.getString(columnIndex);
                            c.close();

                            // The last dot segment becomes the extension: for a path ending in
                            // a.b.jpg the copy is named with the timestamp plus .jpg. With no dot,
                            // temp stays empty, the copy target is the spath folder itself,
                            // opening it for output fails and CopyFile returns -1.
                            String[] split = picturePath.split("\\.");

                            String temp = "";
                            if (split.length > 1) {
                                temp = formatter.format(new Date(System
                                        .currentTimeMillis()))
                                        + "."
                                        + split[split.length - 1];
                            }

                            // The picture is copied into spath so that later deletes and uploads
                            // work only on files under that folder, not on the gallery original.
                            int result = CopyFile(picturePath, spath + temp);

                            if (result == 0) {
                                if (!temp.equals("")) {
                                    if (new File(spath + temp).exists()) {
                                        if (imgpath.equals("")) {
                                            imgpath = temp;
                                        } else {
                                            imgpath = imgpath + "	" + temp;
                                        }

                                        setImg();
                                    }else{
                                        Toast.makeText(this, "图片选取失败",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(this, "图片选取失败",
                                            Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(this, "图片选取失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            c.close();
                        }
                    }
                }else{
                    Toast.makeText(this, "图片选取失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /* 刷新图片界面 */
    public void setImg() {

        // The map is cleared first so removed pictures disappear; when imgpath is empty the grid
        // gets an empty map.
        String[] paths = imgpath.split("	");
        imageMaps.clear();

        if (!imgpath.equals("")) {
            for (int i = 0; i < paths.length; i++) {
                BitmapFactory.Options op = new BitmapFactory.Options();

                op.inJustDecodeBounds = true;

                Bitmap bitmap = BitmapFactory.decodeFile(spath + paths[i], op);

                // The target here is the full width, so the same 4000x3000 photo on a 1080 pixel
                // screen gets ratios 3 and 4 and inSampleSize 4, a finer image than init's 12.
                int widthScale = (int) Math.ceil((float) op.outHeight
                        / (float) width);
                int heightScale = (int) Math.ceil((float) op.outWidth
                        / (float) width);

                if (widthScale > 1 && heightScale > 1) {
                    if (widthScale > heightScale) {
                        op.inSampleSize = widthScale;
                    } else {
                        op.inSampleSize = heightScale;
                    }
                }

                op.inJustDecodeBounds = false;
                op.inPreferredConfig = Bitmap.Config.RGB_565;

                paths[i] = spath + paths[i];

                bitmap = BitmapFactory.decodeFile(paths[i], op);

                imageMaps.put(i, bitmap);
            }

        }
        gridView.setAdapter(new MyPicAdapter(EqBugImg.this, imageMaps,
                flag, width));
    }

    /* 判断是否存在 */
    private void isFile(String Path) {

        // mkdirs also creates missing parent folders, which must exist before the camera can write
        // its output file into spath.
        File file = new File(Path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                // Modes 0 and 1 close at once and leave imgpath and the files as they are; unknown
                // modes ignore the back button.
                switch (from) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        finish();
                        break;
                    case 3:
                        if (imgpath.equals("")) {
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EqBugImg.this);
                            builder.setMessage("图片未提交，是否仍要返回？");
                            builder.setPositiveButton("不保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing not to save deletes every listed file and clears
                                    // imgpath; because imgpath is static it would otherwise still
                                    // hold these names the next time the screen opens.
                                    String[] splits = imgpath.split("\t");
                                    for (int i = 0; i < splits.length; i++) {
                                        FileHelper.delFile(spath + splits[i]);
                                    }
                                    dialog.dismiss();
                                    imgpath = "";
                                    finish();
                                }

                            });
                            // Closing the dialog keeps the activity and the pictures as they are.
                            builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        break;

                    default:
                        break;
                }
                break;
            case R.id.bt_save:
                AlertDialog.Builder builder = new AlertDialog.Builder(EqBugImg.this);
                builder.setMessage("是否立即提交到服务器？");
                builder.setPositiveButton("立即提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An upload needs both an open network and a login flag of 1; the progress
                        // dialog is shown before the thread starts so mHandler can dismiss it.
                        if (WebserviceHelper.isOpenNetwork(EqBugImg.this) == true && MyAppShared.getLoginFlag(EqBugImg.this) == 1) {
                            EqBugImg.this.dialog = ProgressDialog.show(EqBugImg.this, null, "正在提交图片");
                            new Thread(loadRun).start();
                        } else {
                            Toast.makeText(EqBugImg.this, "请先联网登陆账号", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("离线缓存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] splits = imgpath.split("	");
                        String[] StrData = new String[str.length];
                        // The imgpath check stops an empty list from inserting one row with an
                        // empty file name, since the split still returns one element.
                        for (int i = 0; !imgpath.equals("") && i < splits.length; i++) {
                            // A fresh id is requested for each row; each row links the picture
                            // name to the equipment id from the intent.
                            StrData[0] = String.valueOf(dm.getEqPicID());
                            StrData[1] = String.valueOf(id);
                            StrData[2] = splits[i];
                            dm.Insert_into("tb_EqPic", str, StrData);
                        }
                        Toast.makeText(EqBugImg.this, "缓存成功", Toast.LENGTH_SHORT).show();
                        // After caching, imgpath is cleared but the files stay in spath, where the
                        // inserted rows refer to them.
                        imgpath = "";
                        finish();

                    }
                });
                final android.app.AlertDialog aDialog = builder.create();
                aDialog.show();
                break;

            case R.id.bt_photo:
                // Picking from the gallery is held to the same ImageHelper.Img check against 10 as
                // the camera.
                if (ImageHelper.Img(imgpath) < 10) {
                    showChooser();
                } else {
                    Toast.makeText(EqBugImg.this, "图片已达上限", Toast.LENGTH_SHORT)
                            .show();

                }

                break;
            case R.id.bt_del:

                // Each tap flips between delete mode, labelled 取消, and view mode, labelled 删除,
                // then rebuilds the adapter so it sees the new flag.
                if (flag) {
                    flag = false;
                    del.setText("删除");
                } else {
                    del.setText("取消");
                    flag = true;
                }

                gridView.setAdapter(new MyPicAdapter(EqBugImg.this, imageMaps,
                        flag, width));
                break;
        }
    }

    private void showChooser() {
        // 从相册选取图片
        Intent target = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result returns to onActivityResult with request code 3; with no activity able to
        // pick, a toast is shown instead.
        target.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(target, 3);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "请安装图片浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread, uploading each listed file in order, and reports one combined
     * result to mHandler.
     */
    Runnable loadRun = new Runnable() {

        public void run() {

            Message msg = new Message();
            int result = 1;

            String[] split = imgpath.split("\t");

            for (int i = 0; i < split.length; i++) {

                File file = new File(spath + split[i]);

                // A missing file has size 0, and the file is decoded unscaled.
                long lengt = file.length();

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inPreferredConfig = Bitmap.Config.RGB_565;

                int scale = 1;

                // Files over 100 KB are sampled by the square root of their size in 50 KB units,
                // using integer division: an 800 KB file gives 16 and scale 4, while a 120 KB file
                // gives 2 and scale 1.
                if (lengt > 100 * 1024) {
                    scale = (int) Math.sqrt(lengt / (50 * 1024));
                } else {
                    scale = 1;
                }

                options.inSampleSize = scale;

                options.inPurgeable = true;
                options.inInputShareable = true;

                Bitmap bitmap = BitmapFactory.decodeFile(spath + split[i],
                        options);

                if (bitmap != null) {

                    ByteArrayOutputStream output = new ByteArrayOutputStream();

                    int qulity = 100;

                    // Every picture is re-encoded as JPEG at quality 100, whatever its source
                    // format; the name sent with it keeps its original extension.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, qulity, output);

                    String files = Base64.encodeToString(output.toByteArray(),
                            Base64.DEFAULT);

                    // AddEqPic gets the Base64 text, the file name and the equipment id; a
                    // negative return is treated as a failed upload.
                    result = WebserviceImport.AddEqPic(files, split[i], id, EqBugImg.this);

                    // A negative server result stops the loop. Once a file has failed, msg.what
                    // stays -1, so a later success does not overwrite that failure.
                    if (result < 0) {
                        msg.what = -1;
                        break;
                    } else if (msg.what >= 0) {
                        msg.what = 1;
                    }
                } else {
                    // A file that cannot be decoded marks the batch as failed but does not stop
                    // the loop.
                    msg.what = -1;
                }
            }

            // The message goes to mHandler, which runs on the main thread, since dialogs and
            // toasts cannot be touched from this worker thread.
            msg.setTarget(mHandler);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages on the main looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            dialog.dismiss();

            // A new Message starts with what at 0, so only a run that set 1 counts as success.
            // Success clears imgpath but does not call setImg or delete the files.
            if (msg.what > 0) {
                imgpath = "";
                Toast.makeText(EqBugImg.this, "提交成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(EqBugImg.this, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return int 成功返回0，失败返回-1
     */
    @SuppressWarnings("resource")
    public int CopyFile(String oldPath, String newPath) {
        // Copies in 1 KB chunks and maps any exception, including a source or target that cannot
        // be opened, to -1. Both streams are closed in finally whether or not the copy finished.
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(oldPath); // 读入原文件
            os = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /* 监听键盘事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the back button: modes 0 and 1 finish, and mode 3 with pictures
        // asks before discarding them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            switch (from) {
                case 0:
                    finish();
                    break;
                case 1:
                    finish();
                    break;
                case 3:
                    if (imgpath.equals("")) {
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EqBugImg.this);
                        builder.setMessage("图片未提交，是否仍要返回？");
                        builder.setPositiveButton("不保存", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String[] splits = imgpath.split("	");
                                for (int i = 0; i < splits.length; i++) {
                                    FileHelper.delFile(spath + splits[i]);
                                }
                                dialog.dismiss();
                                imgpath = "";
                                finish();
                            }

                        });
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        // Returning true consumes the key, so the activity stays open until the
                        // dialog choice decides.
                        return true;
                    }
                    break;

                default:
                    break;
            }
        }
        // The back key is still passed to super after the switch, except for from == 3 with
        // pictures, where the dialog decides whether the activity closes.
        return super.onKeyDown(keyCode, event);
    }

    /* 保存实例信息 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys 1, 2 and 49 must match those read in onRestoreInstanceState. Saving the static
        // fields lets them survive recreation after the process is killed, for example while the
        // camera is open.
        outState.putCharSequence("1", imgpath);
        outState.putCharSequence("2", sfilename);

        outState.putInt("49", from);

    }

    /* 恢复到实例效果 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imgpath = savedInstanceState.getString("1");
        sfilename = savedInstanceState.getString("2");

        // from is restored but id is not; id is set again from the intent when initControl runs in
        // onCreate.
        from = savedInstanceState.getInt("49");

    }
}
