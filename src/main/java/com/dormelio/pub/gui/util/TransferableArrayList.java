/*
 * ArrayList that hands itself over as drag-and-drop or clipboard data under one DataFlavor, whose
 * representation class is this class and whose human-readable name is dndIdentify; properties
 * carry extra key/value data along with the elements.
 */
package com.dormelio.pub.gui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 拖放和剪贴板使用的列表, dndIdentify 标识数据的种类(如 "FlowNamesList"), 
 * properties 携带附加信息。以 java 序列化对象的 DataFlavor 提供自身。
 */
public class TransferableArrayList<T> extends ArrayList<T> implements Transferable, Serializable {

	private static final long serialVersionUID = 1L;

	final String dndIdentify;
	final Properties properties = new Properties();

	public TransferableArrayList(String dndIdentify) {
		this.dndIdentify = dndIdentify;
	}

	public String getDndIdentify() {
		return dndIdentify;
	}

	public Properties getProperties() {
		return properties;
	}

	public DataFlavor[] getTransferDataFlavors() {
		// DataFlavor(Class, String) gives the Java serialized-object MIME type, which is exactly
		// what isDataFlavorSupported checks for.
		return new DataFlavor[] { new DataFlavor(TransferableArrayList.class, dndIdentify) };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Accepts any serialized-object flavor whose class is this class or a supertype of it;
		// dndIdentify is not compared, so receivers tell kinds apart with getDndIdentify on the
		// returned list.
		return flavor.isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)
				&& flavor.getRepresentationClass().isAssignableFrom(TransferableArrayList.class);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}
}
