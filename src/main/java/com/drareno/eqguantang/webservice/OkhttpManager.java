/*
 * Builds form or multipart POST requests and sends them through one shared OkHttpClient. Both
 * postAsyn overloads end in deliverResult, which enqueues the call and turns its outcome into a
 * single StringCallback call. Network errors, non-2xx statuses and errors reading the body all
 * become onFailure. Success passes the whole body as a string. Each result is posted to a
 * main-looper Handler before the callback runs.
 */
package com.drareno.eqguantang.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous HTTP posts to the server's .ashx handlers (AuditService.ashx, AudioImport.ashx).
 * The request runs on OkHttp's own threads; the StringCallback is always called on the main
 * thread, so callers may touch their views in it.
 */
public class OkhttpManager {
	/**
	 * Content type for each uploaded file part, so the files are sent as raw bytes.
	 */
	private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

	/**
	 * One client serves every request, so they share its connection and thread pools. The 10 s
	 * connect and 30 s read and write timeouts apply to every call.
	 */
	private static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(30, TimeUnit.SECONDS)
			.build();
	/**
	 * Bound to the main looper, so Runnables posted here run on the UI thread whichever OkHttp
	 * thread posts them.
	 */
	private static Handler mDelivery = new Handler(Looper.getMainLooper());

	/**
	 * 表单参数
	 */
	public static class Param {
		String key;
		String value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/**
	 * 请求结果回调, 在主线程执行
	 */
	public interface StringCallback {
		/** 网络错误或服务器返回非2xx状态 */
		void onFailure(Request request, IOException e);

		/** 服务器返回的文本 */
		void onResponse(String response);
	}

	/**
	 * 异步 POST 表单 (application/x-www-form-urlencoded, UTF-8)
	 *
	 * @param context 调用的界面 (回调总在主线程执行)
	 */
	public static void postAsyn(Context context, String url, StringCallback callback, Param... params) {
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (Param param : params) {
				// A null value becomes an empty field instead of reaching the builder.
				builder.add(param.key, param.value == null ? "" : param.value);
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		deliverResult(request, callback);
	}

	/**
	 * 异步上传文件 (multipart/form-data): 每个文件一个 fileKey 部分, 另加文本参数
	 *
	 * @param context 调用的界面 (回调总在主线程执行)
	 */
	public static void postAsyn(Context context, String url, StringCallback callback, String fileKey,
			List<File> files, Param... params) {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Param param : params) {
				builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
			}
		}
		if (files != null) {
			for (File file : files) {
				// Every file goes under the same field name, fileKey, each with its own file name.
				// The file is read when the request body is written, not here.
				builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, file));
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		deliverResult(request, callback);
	}

	private static void deliverResult(final Request request, final StringCallback callback) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailedCallback(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A non-2xx reply is reported as a failure, with an IOException whose message
					// carries the status, e.g. "HTTP 500".
					if (!response.isSuccessful()) {
						sendFailedCallback(request, new IOException("HTTP " + response.code()), callback);
						return;
					}
					// The body is read completely on the OkHttp thread, and only the finished
					// string is handed to the main thread.
					sendSuccessCallback(response.body().string(), callback);
				} catch (IOException e) {
					sendFailedCallback(request, e, callback);
				} finally {
					// The response is closed on every path, including the early return for a
					// failed status.
					response.close();
				}
			}
		});
	}

	private static void sendFailedCallback(final Request request, final IOException e, final StringCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// A null callback is allowed, and the result is then dropped.
				if (callback != null) {
					callback.onFailure(request, e);
				}
			}
		});
	}

	private static void sendSuccessCallback(final String response, final StringCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onResponse(response);
				}
			}
		});
	}
}
