package com.dormelio.pub.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 对象与 java 串行化字节之间的转换。
 */
public class Serialtool {

	private static final Log log = LogFactory.getLog();

	/** 串行化对象；失败时为 null。 */
	public static byte[] pushObject(Object o) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bo)) {
			out.writeObject(o);
		} catch (IOException ex) {
			log.error("pushObject <%s> failed: %s", Ooptool.getClassNameX(o, false), ex.toString());
			return null;
		}
		return bo.toByteArray();
	}

	/** 反串行化；null、空字节或失败时为 null。 */
	public static Object popObject(byte[] bytes) {
		if (bytes == null || bytes.length == 0) return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			log.error("popObject failed: %s", ex.toString());
			return null;
		}
	}
}
