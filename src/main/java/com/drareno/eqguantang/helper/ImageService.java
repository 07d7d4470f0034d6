/*
 * Downloads the bytes at a URL with a plain HTTP GET and hands the response stream to
 * StreamTool.readInputStream.
 */
package com.drareno.eqguantang.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片查询服务
 *
 */
public class ImageService {
	public static byte[] getImage(String path) throws IOException{
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestMethod("GET");
		// The timeout is in milliseconds, so this is five seconds of read timeout. No connect
		// timeout is set.
		conn.setReadTimeout(5 * 1000);
		InputStream inStream = conn.getInputStream(); //通过输入流获取图片数据
		byte[] btImg = StreamTool.readInputStream(inStream); //得到图片的二进制数据
		return btImg;
	}

}
