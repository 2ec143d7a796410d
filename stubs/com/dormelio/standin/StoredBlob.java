// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 不逐列映射的运行对象(构建的节点、连接、属性、方法、页面等), 以序列化并压缩的字节存放.
 * 主键: kind + objKey(如 "build" + "12/3").
 */
public class StoredBlob implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String BUILD = "build", SUBJ_VIEWS = "subjViews", ACT_METHODS = "actMethods";

	private String kind;
	private String objKey;
	private byte[] data;
	private java.sql.Timestamp saveTime;

	public StoredBlob() {
	}

	public StoredBlob(String kind, String objKey, Object obj) throws IOException {
		this.kind = kind;
		this.objKey = objKey;
		this.data = toBytes(obj);
		this.saveTime = new java.sql.Timestamp(System.currentTimeMillis());
	}

	public static byte[] toBytes(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(new GZIPOutputStream(bos));
		os.writeObject(o);
		os.close();
		return bos.toByteArray();
	}

	public Object toObject() throws IOException {
		ObjectInputStream is = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(data)));
		try {
			return is.readObject();
		} catch (ClassNotFoundException ex) {
			throw new IOException(ex);
		} finally {
			is.close();
		}
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public java.sql.Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(java.sql.Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	public boolean equals(Object o) {
		return o instanceof StoredBlob && eq(kind, ((StoredBlob) o).kind) && eq(objKey, ((StoredBlob) o).objKey);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return (kind == null ? 0 : kind.hashCode()) * 31 + (objKey == null ? 0 : objKey.hashCode());
	}
}
