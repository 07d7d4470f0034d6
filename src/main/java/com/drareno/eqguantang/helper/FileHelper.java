/*
 * Static file helpers: emptying a cache folder on external storage, copying, deleting and creating
 * paths, downloading an image over HTTP with Apache HttpClient, and writing a Bitmap to disk as
 * PNG. Each method stands alone and keeps no state between calls. Most failures are swallowed:
 * CopyFile reports them as -1, and SavePicInLocal only prints a stack trace.
 */
package com.drareno.eqguantang.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件操作帮助类
 *
 */
public class FileHelper {
	/**
	 * 清除应用程序缓存
	 *
	 */
	public static void clearAche() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/示例设备/ache/";
		File f1 = new File(path);
		if (!f1.exists()) {
			// The folder is created when it is missing, so it exists after the call even if there
			// was nothing to clear.
			f1.mkdirs();
		}
		File[] aches = f1.listFiles();
		// listFiles gives null when the path is not a readable directory, for example if mkdirs
		// failed.
		if (aches == null) {
			return;
		}
		for (int i = 0; i < aches.length; i++) {
			// Only direct entries are removed. A subfolder that still holds files fails to delete,
			// and that failure is not reported.
			aches[i].delete();
		}
	}

	/**
	 * 复制文件
	 *
	 */
	public static int CopyFile(String pathFrom, String pathTo) {
		// Returns 0 on success and -1 if anything throws, such as a missing source file. An
		// existing target is replaced.
		File file_ = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file_ = new File(pathTo);
			if (file_.exists()) {
				file_.delete();
			}
			in = new FileInputStream(pathFrom);
			out = new FileOutputStream(pathTo);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception ex) {
			return -1;
		} finally {
			// Closing again here covers the exception path; on success the streams were already
			// closed above.
			closeQuietly(in);
			closeQuietly(out);
		}
		return 0;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 删除文件
	 *
	 */
	public static void delFile(String strPath) {
		File picturefile = new File(strPath);

		if (picturefile.exists()) {
			picturefile.delete();
		}
	}

	/**
	 * 判断文件是否存在,不存在则创建
	 *
	 */
	public static void isFile(String strPath) {
		File picturefile = new File(strPath);
		if (!picturefile.exists()) {
			// The whole path is created as a directory, parents included, even if it names a file.
			picturefile.mkdirs();
		}
	}

	/**
	 * 获取网络图片
	 *
	 */
	public static Bitmap getHttpGetBitmap(String url)
			throws ClientProtocolException, IOException {
		Bitmap bitmap = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponce = httpClient.execute(httpGet);
			// Any status other than 200 yields null, and so does a body that BitmapFactory cannot
			// decode. Network errors propagate to the caller.
			if (httpResponce.getStatusLine().getStatusCode() == 200) {
				InputStream is = httpResponce.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	/**
	 * 保存图片
	 *
	 */
	public static void SavePicInLocal(Bitmap bitmap, String saveFilePathName,
			String saveDirectory) {
		File f1 = null;
		FileOutputStream fOut = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bs = baos.toByteArray();

			File file = new File(saveDirectory);
			if (!file.exists())
				file.mkdir();
			f1 = new File(saveFilePathName);
			f1.delete();
			if (!f1.exists())
				f1.createNewFile();

			fOut = new FileOutputStream(f1);
			bos = new BufferedOutputStream(fOut);
			bos.write(bs);
		} catch (Exception e) {
			// Errors are printed and not rethrown, so the caller cannot tell whether the file was
			// written.
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
