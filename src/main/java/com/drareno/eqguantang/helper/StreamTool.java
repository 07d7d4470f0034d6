/*
 * Reads an InputStream to its end into one byte array, 1024 bytes at a time, and leaves the input
 * stream open.
 */
package com.drareno.eqguantang.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamTool {
	/**
	* 从流中读取数据
	* @param inStream
	* @return
	* @throws IOException
	*/
	public static byte[] readInputStream(InputStream inStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			// Only len bytes are copied, since a read can fill part of the buffer.
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}
}
