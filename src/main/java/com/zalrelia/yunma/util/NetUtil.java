/*
 * Writes the parts of a multipart/form-data body onto a stream the caller owns, and reads a
 * response into a string. Callers write string fields and file fields, then call paramsEnd for the
 * closing delimiter. All three use the shared BOUNDARY, which must match the boundary given in the
 * request's Content-Type.
 */
package com.zalrelia.yunma.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * multipart/form-data 请求体的写入与响应读取。
 */
public class NetUtil {

	/** 分隔符，由调用方在每次上传前设置 */
	public static String BOUNDARY = java.util.UUID.randomUUID().toString();
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	public static void writeStringParams(Map<String, String> params, DataOutputStream ds)
			throws IOException {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			ds.write((PREFIX + BOUNDARY + LINE_END).getBytes("UTF-8"));
			ds.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
					+ LINE_END).getBytes("UTF-8"));
			// The blank line after the header separates it from the value, and each part ends with
			// CRLF before the next delimiter.
			ds.write((entry.getValue() + LINE_END).getBytes("UTF-8"));
		}
	}

	public static void writeFileParams(Map<String, File> params, DataOutputStream ds)
			throws IOException {
		for (Map.Entry<String, File> entry : params.entrySet()) {
			File file = entry.getValue();
			ds.write((PREFIX + BOUNDARY + LINE_END).getBytes("UTF-8"));
			ds.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
			ds.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				ds.write(buffer, 0, len);
			}
			in.close();
			// CRLF after the file bytes ends the part, so the next delimiter begins on its own
			// line.
			ds.write(LINE_END.getBytes("UTF-8"));
		}
	}

	public static void paramsEnd(DataOutputStream ds) throws IOException {
		// The closing delimiter is the boundary with two dashes on each side, for example --B--
		// for boundary B.
		ds.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8"));
		ds.flush();
	}

	public static String readString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// The whole body is buffered in memory and decoded as UTF-8, and the input stream is
		// closed here.
		return out.toString("UTF-8");
	}
}
