/*
 * Converts between UTF-8 text and gzip bytes. Failures never throw from the wrapped I/O: the
 * method returns null and appends a reason to the caller's StringBuffer when one is given, so
 * callers must check for null.
 */
package com.dormelio.pub.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 文本与压缩字节之间的转换(UTF-8 文本，gzip 格式)。
 */
public class Ziptool {

	/** 压缩文本；失败时为 null，原因追加到 errInfo。null 文本得到 null。 */
	public static byte[] zipStringToByteArray(String text, StringBuffer errInfo) {
		if (text == null) return null;
		return zipBytes(text.getBytes(StandardCharsets.UTF_8), errInfo);
	}

	/**
	 * The bytes must not be null; only IOException is caught.
	 */
	public static byte[] zipBytes(byte[] bytes, StringBuffer errInfo) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// Closing the gzip stream at the end of the try writes its trailer; calling toByteArray
		// inside the block would return incomplete data.
		try (GZIPOutputStream out = new GZIPOutputStream(bo)) {
			out.write(bytes);
		} catch (IOException ex) {
			if (errInfo != null) errInfo.append("zip failed: ").append(ex.toString());
			return null;
		}
		return bo.toByteArray();
	}

	/** 解压为文本。null 或空的字节得到 ""；不是压缩数据时为 null，原因追加到 errInfo。 */
	public static String unzipByteArrayToString(byte[] bytes, StringBuffer errInfo) {
		// Empty input returns "" without decompressing, so compressed empty text and no data read
		// the same.
		if (bytes == null || bytes.length == 0) return "";
		byte[] b = unzipBytes(bytes, errInfo);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * Convenience form whose failure reason is discarded; only the null result shows the failure.
	 */
	public static String unzipByteArrayToString(byte[] bytes) {
		return unzipByteArrayToString(bytes, new StringBuffer());
	}

	public static byte[] unzipBytes(byte[] bytes, StringBuffer errInfo) {
		// Input that is not gzip data fails in the GZIPInputStream constructor with an
		// IOException, caught below.
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			// Four times the input size is only a starting capacity; the buffer grows as needed.
			ByteArrayOutputStream bo = new ByteArrayOutputStream(bytes.length * 4);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
			return bo.toByteArray();
		} catch (IOException ex) {
			if (errInfo != null) errInfo.append("unzip failed: ").append(ex.toString());
			return null;
		}
	}
}
