/*
 * Turns text written by java.beans.XMLEncoder back into an object, reporting the outcome through a
 * Ret: failure with the reason when nothing could be read, success carrying the collected warning
 * text when the object was built despite recoverable errors.
 */
package com.dormelio.pub.tools;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import com.dormelio.api.pub.Ret;

/**
 * XML 工具。
 */
public class Xmltool {

	/**
	 * 把 XMLEncoder 写出的文本还原成对象。失败时为 null，原因记在 ret 中。
	 */
	public static Object decoder(String xml, Ret ret) {
		if (xml == null || xml.trim().isEmpty()) {
			if (ret != null) ret.setFailure("XML 文本为空。");
			return null;
		}
		final StringBuilder errors = new StringBuilder();
		Object o = null;
		// The text is decoded as UTF-8 bytes; the listener collects recoverable errors instead of
		// letting the decoder print them, and classes resolve through this class's loader.
		try (XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), null,
				new ExceptionListener() {
					public void exceptionThrown(Exception ex) {
						errors.append(ex.toString()).append('\n');
					}
				}, Xmltool.class.getClassLoader())) {
			// Only the first top-level object in the XML is read.
			o = d.readObject();
		} catch (Exception ex) {
			errors.append(ex.toString());
		}
		if (ret != null) {
			if (o == null) ret.setFailure(errors.length() == 0 ? "XML 中没有对象。" : errors.toString());
			else if (errors.length() > 0) ret.setSuccess(errors.toString()); // 部分属性未能还原
			else ret.setSuccess("");
		}
		return o;
	}
}
