/*
 * Downloads a package file and passes it to the system installer, showing progress in a dialog
 * while it runs. Creating an instance is the whole call: the constructor shows a non-cancelable
 * dialog and starts DownloadApkTask straight away. The task streams the file on a background
 * thread and reports percentages to the dialog on the main thread. onPostExecute then either shows
 * a failure toast or calls installApk. The context and dialog fields are shared by the
 * constructor, the task callbacks and installApk.
 */
package com.drareno.eqguantang.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.drareno.eqguantang.application.MyApplication;
import com.drareno.eqguantang.webservice.DownLoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app and hands it to the package installer. Created from the
 * update dialog ("立即更新") with the package name and address the update service returned: shows
 * a progress dialog naming the new version, saves the package under MyApplication.PATH + "apk/"
 * and opens it with ACTION_VIEW through the app's FileProvider.
 */
public class UpdateVersion {
	/**
	 * getUriForFile resolves files only through a FileProvider registered under this authority.
	 */
	private static final String AUTHORITY = "com.drareno.eqguantang.fileprovider";
	private static final String MIME_APK = "application/vnd.android.package-archive";

	private Context mContext;
	private String mApkName;
	private ProgressDialog mProgressDialog;

	public UpdateVersion(Context context, String apkName, String apkUrl) {
		this.mContext = context;
		this.mApkName = apkName;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setTitle("正在下载新版本");
		mProgressDialog.setMessage(apkName);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar counts in percent, matching the 0 to 100 values the task publishes.
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new DownloadApkTask().execute(apkUrl);
	}

	/** 下载安装包, 结果为保存的文件, 失败时为 null */
	class DownloadApkTask extends AsyncTask<String, Integer, File> {
		@Override
		protected File doInBackground(String... params) {
			HttpURLConnection conn = null;
			InputStream input = null;
			FileOutputStream output = null;
			try {
				// The address goes through DownLoadHelper.getURL first, so spaces and non-ASCII
				// characters are percent-encoded before URL parses it.
				URL url = new URL(DownLoadHelper.getURL(params[0]));
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				// Any status other than 200 ends the task with null, which onPostExecute turns
				// into the failure toast.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				// getContentLength is -1 when the server sends no length; progress is then never
				// published and the bar stays at 0. Example: 204800 of 409600 bytes gives
				// 204800*100/409600 = 50. total is a long, so total*100 does not overflow for
				// large files.
				int length = conn.getContentLength();
				input = conn.getInputStream();
				File dir = new File(MyApplication.PATH + "apk/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The file takes the apkName passed to the constructor, and an existing file with
				// that name is overwritten.
				File apkFile = new File(dir, mApkName);
				output = new FileOutputStream(apkFile);
				byte[] buffer = new byte[4096];
				int size;
				long total = 0;
				while ((size = input.read(buffer)) != -1) {
					output.write(buffer, 0, size);
					total += size;
					if (length > 0) {
						publishProgress((int) (total * 100 / length));
					}
				}
				output.flush();
				return apkFile;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
					if (output != null) {
						output.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// The dialog closes whether the download succeeded or not.
			mProgressDialog.dismiss();
			if (apkFile == null) {
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			installApk(apkFile);
		}
	}

	/** 交给系统安装程序 */
	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(mContext, AUTHORITY, apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		intent.setDataAndType(uri, MIME_APK);
		mContext.startActivity(intent);
	}
}
