/*
 * Shows the photos of one part in a grid and lets the user add a photo with the camera or delete
 * one on the server. The part id and a cached JSON description arrive in the launching intent;
 * thumbnails are then decoded from the local thumbnail folder, or downloaded into it when the
 * folder is empty. imageMaps (index to bitmap) and str_path (index to file name) are kept in step,
 * and grid position p shows entry p-1 because position 0 opens the camera. A camera shot is
 * compressed, Base64-encoded and uploaded on a plain thread, and mHandler then appends it and
 * queues its thumbnail download. Leaving returns result code 1 with the current image count.
 */
package com.drareno.eqguantang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.drareno.eqguantang.R;
import com.drareno.eqguantang.helper.FileHelper;
import com.drareno.eqguantang.helper.MyPicAdapter;
import com.drareno.eqguantang.sharedpreferences.MyAppShared;
import com.drareno.eqguantang.webservice.WebserviceHelper;
import com.drareno.eqguantang.webservice.WebserviceImport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 元器件图片界面查看
 */
public class PartsImgActivity extends Activity implements View.OnClickListener {
    private GridView gridView;
    private MyPicAdapter adapter_edit;
    private SimpleDateFormat formatter;
    /**
     * ss[0] equal to "1" means cached data is present, and ss[1] then holds a JSON object with
     * right, count and data.
     */
    private String[] ss; //缓存数据
    /**
     * Downloaded thumbnails are written here and read back on later opens.
     */
    private String spath_ache = com.drareno.eqguantang.application.MyApplication.PATH + "parts_ache/HpThumbImages/";
    /**
     * Camera shots are saved here before upload.
     */
    private String spath = com.drareno.eqguantang.application.MyApplication.PATH + "parts_ache/";
    /**
     * Screen width in pixels; thumbnails are decoded at about a third of it.
     */
    private int width = 0;
    /**
     * Keys are expected to run 0..size-1, since removeImagesMaps reads them by index.
     */
    private SparseArray<Bitmap> imageMaps = new SparseArray<>();
    // One thread for the loads and deletes, so they change imageMaps and str_path one at a time, in order.
    private ExecutorService cacheThreadpool = Executors.newSingleThreadExecutor(); //缓存列表线程池
    private ExecutorService cacheUploadThreadpool = Executors.newCachedThreadPool(); //新增图片上传线程池
    /**
     * Holds the name for the bitmap at the same index in imageMaps, so both lists must change
     * together.
     */
    private ArrayList<String> str_path = new ArrayList<>();//设备图片对应数组
    /**
     * Parsed to int for each web service call, so it must be numeric.
     */
    private String id = ""; //器件id值
    private ProgressDialog dialog; //加载框
    /**
     * Timestamped name of the shot in progress; loadRun reads it from another thread.
     */
    private String saveFile = ""; //拍照保存的文件名


    /**
     * Its label also records the mode: "删除" means normal viewing, "取消" means delete mode.
     */
    private Button bt_del;//删除按钮
    private ImageButton back;//返回

    /**
     * initControl must run before init, because init uses gridView and bt_del.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gteq_activity_pj_img);
        //初始化控件
        initControl();
        init();
    }

    //初始化控件
    private void initControl() {
        back = findViewById(R.id.back);
        gridView = findViewById(R.id.gridView1);
        bt_del = findViewById(R.id.bt_del);
        //监听
        back.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        // Shown again by init only when the cached JSON grants the delete right.
        bt_del.setVisibility(View.GONE);//隐藏删除

        //网格监听
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long rowId) {
                // Position 0 is the capture cell; any other position maps to index position-1 in
                // str_path.
                if (position == 0) {
                    saveFile = formatter.format(new Date(System.currentTimeMillis()))+ ".jpg";//设置缓存图片名称
                    // Stored in shared preferences as well, so onActivityResult can recover the
                    // name if this activity is recreated while the camera is open.
                    MyAppShared.setImgName(PartsImgActivity.this, saveFile);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra("orientation", 0);
                    //存储位置
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(PartsImgActivity.this, "com.drareno.eqguantang.fileprovider", new File(spath + saveFile)));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(spath + saveFile)));
                    }

                    // Request code 2 is the one onActivityResult checks.
                    startActivityForResult(intent, 2);
                } else {
                    // In normal mode a tap opens the full image view by name; in delete mode it
                    // asks for confirmation.
                    if (bt_del.getText().toString().equals("删除")) {
                        //传递数据到大图界面
                        Intent intent = new Intent();
                        intent.putExtra("name", str_path.get(position - 1));
                        intent.setClass(PartsImgActivity.this, ImageViewActivity.class);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PartsImgActivity.this);
                        //设置标签
                        builder.setMessage("确认删除该张照片?");
                        //处理
                        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                //显示
                                dialog = ProgressDialog.show(
                                        PartsImgActivity.this, null, "正在删除");
                                // Index and name are read at confirmation time; the task runs on
                                // the single cache thread, so it waits for any queued thumbnail
                                // loads.
                                new DelImgAsyncTask().executeOnExecutor(
                                        cacheThreadpool, id,
                                        String.valueOf(position - 1),
                                        str_path.get(position - 1));
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        //显示
                        builder.create().show();
                    }

                }
            }
        });
    }

    //初始化数据
    private void init() {
        // Must be set before the first camera tap, which formats the file name.
        formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        //创建文件夹
        File dir = new File(spath_ache);
        if (!dir.exists()) {
            // On failure only a toast is shown, and the activity goes on.
            if (!dir.mkdirs())
                Toast.makeText(PartsImgActivity.this, "创建文件夹失败", Toast.LENGTH_SHORT).show();
        }
        Intent intent = getIntent();
        ss = intent.getStringArrayExtra("ss");//读取图片缓存数据
        id = intent.getStringExtra("id"); //读取器件id
        DisplayMetrics disPlay = new DisplayMetrics();
        // 获取相应的数据
        getWindowManager().getDefaultDisplay().getMetrics(disPlay);
        width = disPlay.widthPixels;
        //设置适配器
        setAdapter_Edit(imageMaps, false);
        // With no cache data the grid gets no images from this method.
        if (ss != null && ss[0].equals("1")) {
            try {
                JSONObject obj1 = new JSONObject(ss[1]);
                if (obj1.getBoolean("right")) {
                    bt_del.setVisibility(View.VISIBLE);// 显示删除按钮
                }//判断是否有删除权限
                int count = obj1.getInt("count");//获取图片缓存数量
                //读取图片
                File[] file = dir.listFiles();
                // Local thumbnails take priority: when any exist, count and data are not read and
                // nothing is downloaded.
                if (file.length > 0) {
                    for (int i = 0; i < file.length; i++) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file[i].getPath());
                        imageMaps.put(i, bitmap);
                        str_path.add(file[i].getName());
                    }
                } else {
                    //读取缓存列表内容
                    for (int i = 0; i < count; i++) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.gteq_img_loading);
                        imageMaps.put(i, bitmap);
                    }
                    //读取缓存数据
                    String str = obj1.getString("data");
                    // 转成字符串，加载到图片中
                    JSONArray ja3 = new JSONArray(str);
                    for (int j = 0; j < ja3.length(); j++) {
                        JSONObject b = (JSONObject) ja3.get(j);
                        String url = b.get("ImageURL").toString();
                        //异步下载
                        new LoadingImgAsyncTask().executeOnExecutor(cacheThreadpool, url, String.valueOf(j));
                        // The name is appended in the same order as the indices given to the
                        // tasks, keeping both lists aligned.
                        str_path.add(url);
                    }
                }
                adapter_edit.notifyDataSetChanged();
            } catch (JSONException e1) { //加载图片错误,不提示
                e1.printStackTrace();
            }
        }
    }

    //设置适配器
    public void setAdapter_Edit(SparseArray<Bitmap> imageMaps, boolean bo) {
        // The adapter is built from the field, not the argument, so after imageMaps is reassigned
        // a new adapter is needed to show it.
        adapter_edit = new MyPicAdapter(this, this.imageMaps, bo, width);
        gridView.setAdapter(adapter_edit);
    }
    /**
     * 监听事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回
                Intent intent0 = new Intent();
                // The caller receives the image count after any adds or deletes.
                intent0.putExtra("num", imageMaps.size());
                setResult(1, intent0);
                finish();
                break;
            case R.id.bt_del: // 切换到删除操作
                // Rebuilding the adapter with true or false switches every cell between view and
                // delete display.
                if (bt_del.getText().toString().equals("删除")) {
                    setAdapter_Edit(imageMaps, true);
                    bt_del.setText("取消");
                } else {
                    setAdapter_Edit(imageMaps, false);
                    bt_del.setText("删除");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理拍照返回
        if ((resultCode == -1) && (requestCode == 2)) {
            //验证是否登陆
            if (MyAppShared.getLoginFlag(this) == 1) {
                //是否联网
                if (WebserviceHelper.isOpenNetwork(this)) {
                    // Read back from preferences, because the field may have been reset if the
                    // activity was recreated.
                    saveFile = MyAppShared.getImgName(this);
                    //异步上传指定文件名图片,处理后的数据添加到缓存列表，下载
                    new UploadImgAsyncTask().executeOnExecutor(cacheUploadThreadpool,
                            saveFile);
                } else {
                    Toast.makeText(PartsImgActivity.this, "网络连接不可用,请检查网络配置",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PartsImgActivity.this, "请先联网登录账号", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent0 = new Intent();
            intent0.putExtra("num", imageMaps.size());
            setResult(1, intent0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //判断文件名是否位于指定文件夹内
    private static boolean isInsideDir(String base, String name) {
        // Canonical paths resolve ".." and symbolic links, so a name such as "../x.jpg" resolves
        // outside base and the check fails.
        try {
            String basePath = new File(base).getCanonicalPath();
            String path = new File(base, name).getCanonicalPath();
            // Adding the separator keeps a sibling such as "parts_ache2" from matching
            // "parts_ache", and a name that resolves to base itself gives false.
            return path.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //删除图片
    private SparseArray<Bitmap> removeImagesMaps(SparseArray<Bitmap> iMaps,
                                                 int position) {
        // Returns a new array with keys closed up: keys 0,1,2,3 with position 1 removed become
        // 0→old0, 1→old2, 2→old3.
        SparseArray<Bitmap> tmpSA = new SparseArray<>();
        if (iMaps != null) {
            // Reads keys 0..size-1, so a gap in the keys would copy null.
            for (int i = 0; i < iMaps.size(); i++) {
                if (i != position) { // 不等于删除的序号，重新添加
                    tmpSA.put(tmpSA.size(), iMaps.get(i));
                }
            }
        }
        return tmpSA;
    }

    // 异步添加加载图片
    class LoadingImgAsyncTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            // params[0] is the file name and params[1] the slot index; a null name or one that
            // resolves outside the thumbnail folder gets the fault image and no download.
            if (params[0] == null || !isInsideDir(spath_ache, params[0])) {
                imageMaps.put(Integer.parseInt(params[1]), BitmapFactory.decodeResource(
                        PartsImgActivity.this.getResources(), R.drawable.gteq_img_fault));
                return params[0];
            }
            String url = MyAppShared.getWebURL(PartsImgActivity.this)
                    + "/Content/HpImages/HpThumbImages/" + params[0];
            Bitmap bitmap = null;
            try {
                // Each failure here leaves bitmap null, which the next step replaces with the
                // fault image.
                bitmap = FileHelper.getHttpGetBitmap(url);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(PartsImgActivity.this.getResources(), R.drawable.gteq_img_fault);
            }
            //保存到文件中
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            FileOutputStream stream = null;
            try {
                // Stored as JPEG at quality 100 under the same name, so init finds it on the next
                // open.
                stream = new FileOutputStream(spath_ache + params[0]);
                bitmap.compress(format, 100, stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //压缩到合适大小
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the full image is not loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(spath_ache + params[0], options);
            // Example: width 1080 gives 360; a 1600x1200 image gives ratios ceil(4.44)=5 and
            // ceil(3.33)=4, so inSampleSize becomes 5. If either ratio is 1 or less, the image is
            // decoded at full size.
            float width_i = width / (float) 3;
            int heightRatio = (int) Math.ceil(options.outHeight / width_i);
            int widthRatio = (int) Math.ceil(options.outWidth / width_i);
            if (heightRatio > 1 && widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }
            options.inJustDecodeBounds = false;
            // RGB_565 takes two bytes per pixel, half of the default ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(spath_ache + params[0], options);
            imageMaps.put(Integer.parseInt(params[1]), bitmap);
            return params[0];
        }

        protected void onPostExecute(String result) {
            // Runs on the UI thread after each load, so the grid shows the new bitmap in its slot.
            adapter_edit.notifyDataSetChanged();
        }
    }

    // 异步上传图片
    class UploadImgAsyncTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            // The returned value is not used; the real work starts in onPostExecute.
            return "-1";
        }
        protected void onPostExecute(String result) {
            dialog = ProgressDialog.show(PartsImgActivity.this, null,
                    "正在提交图片");
            // The upload runs on its own thread, and its result comes back through mHandler.
            new Thread(loadRun).start();

        }
    }

    // 异步删除图片
    class DelImgAsyncTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            //上传到服务器删除
            String[] mess_sc = WebserviceImport.delPartsPic(
                    Integer.parseInt(params[0]), params[2],
                    PartsImgActivity.this);
            // The reply array uses [0] equal to "1" for success and [2] for a message to show.
            if (mess_sc[0].equals("1")) {
                //删除图片缓存图片
                imageMaps = removeImagesMaps(imageMaps,
                        Integer.parseInt(params[1]));
                String name = str_path.get(Integer.parseInt(params[1]));
                if (name != null && isInsideDir(spath, name)) {
                    // The file is removed from both folders, each only if the name stays inside
                    // that folder.
                    FileHelper.delFile(spath + name);
                }
                if (name != null && isInsideDir(spath_ache, name)) {
                    FileHelper.delFile(spath_ache + name);
                }
                // Integer.parseInt returns an int, so this removes by index, matching the slot
                // just removed from imageMaps.
                str_path.remove(Integer.parseInt(params[1]));
            }
            return mess_sc[2];
        }

        protected void onPostExecute(String result) {
            dialog.dismiss();
            // 刷新
            setAdapter_Edit(imageMaps, true);
            if (result != null && !result.equals("")) {
                Toast.makeText(PartsImgActivity.this, result,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    // 用于处理上传文件
    @SuppressLint("HandlerLeak")
    Runnable loadRun = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            // -1 is left in place when the photo cannot be decoded, and mHandler then shows a
            // failure toast.
            message.what = -1;
            String str = spath + saveFile;
            File file = new File(str);
            long len = file.length();
            // 文件大于100k，整体压缩,压缩后在50K左右
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Example: a 2,000,000-byte file gives 2000000/51200 = 39 in integer division and
            // sqrt(39) ≈ 6.2, so inSampleSize is 6, which cuts each side to about a sixth; the
            // decoder may round it down to a power of two.
            if (len > 102400) {
                options.inSampleSize = (int) (Math
                        .sqrt(len / 51200));
            } else {
                options.inSampleSize = 1;
            }
            options.inPurgeable = true;
            // 使它引用一份拷贝，所以可以在后台线程上使用。
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(str, options);
            if (bitmap != null) {// 说明文件存在并添加成功
                // 转成Base64编码
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The reduced bitmap is encoded again as JPEG and sent as Base64 text together
                // with the file name and part id.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                String s = Base64.encodeToString(b, Base64.DEFAULT);
                // 上传图片
                String[] mess_images = WebserviceImport.AddPartsPic(s,
                        saveFile, Integer.parseInt(id),PartsImgActivity.this);
                // 加载图片
                if (!mess_images[0].equals("1")) { // 添加不成功，删除文件
                    file.delete();
                }
                message.what = 1;
                message.obj = mess_images;
            } else { // 说明文件为空，不存在,删除图片
                file.delete();
            }
            message.setTarget(mHandler);
            mHandler.sendMessage(message);
        }
    };

    // 用于处理上传文件后添加图片
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            dialog.dismiss();
            if (msg.what == 1) {
                String[] mess_images = (String[]) msg.obj;
                // 如果获取是不提示直接增加图片
                if (mess_images[0].equals("1")) {
                    Bitmap one_bitmap = BitmapFactory.decodeResource(
                            getResources(), R.drawable.gteq_img_loading);
                    //显示加载图片
                    int n = 0;
                    // The new slot is the next free key, so it matches the index str_path.add
                    // gives the name below.
                    if (imageMaps != null) {
                        n = imageMaps.size();
                    }
                    imageMaps.put(n, one_bitmap);
                    // 调用并发线程下载图片
                    adapter_edit.notifyDataSetChanged();
                    new LoadingImgAsyncTask().executeOnExecutor(
                            cacheThreadpool, mess_images[1], String.valueOf(n));
                    str_path.add(mess_images[1]);

                } else {
                    Toast.makeText(PartsImgActivity.this, mess_images[2],
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PartsImgActivity.this, "提交失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
}
