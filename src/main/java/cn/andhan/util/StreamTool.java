package cn.andhan.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {
	/** 读取输入流的全部数据 */
	public static byte[] read(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}
}
