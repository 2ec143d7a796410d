/*
 * Optional gzip transport for RMI payloads. pack returns either the object itself or a Zipped
 * holding its serialized, gzipped bytes, and unpack reverses this. Both client and server call
 * unpack on anything that may have been packed.
 */
package com.dormelio.api.remote;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 远程调用时对象的可选压缩: 压缩时传送序列化后 gzip 的字节, 否则传送对象本身.
 * 客户端与服务端共用.
 */
public class RmiPack {

	private RmiPack() {
	}

	public static Object pack(Object o, boolean zip) throws IOException {
		if (!zip)
			return o;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(new GZIPOutputStream(bos));
		os.writeObject(o);
		// Closing before toByteArray flushes the gzip trailer; reading the bytes earlier would
		// give a truncated stream.
		os.close();
		return new Zipped(bos.toByteArray());
	}

	public static Object unpack(Object o) throws IOException {
		if (!(o instanceof Zipped))
			return o;
		ObjectInputStream is = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(((Zipped) o).bytes)));
		try {
			return is.readObject();
		} catch (ClassNotFoundException ex) {
			throw new IOException(ex);
		} finally {
			is.close();
		}
	}

	/** 压缩后的对象 */
	public static class Zipped implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		final byte[] bytes;

		Zipped(byte[] bytes) {
			this.bytes = bytes;
		}
	}
}
