/*
 * HashMap that hands itself over as drag-and-drop or clipboard data under one serialized-object
 * DataFlavor, whose representation class is this class and whose human-readable name is
 * dndIdentify.
 */
package com.dormelio.pub.gui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 拖放和剪贴板使用的映射表, dndIdentify 标识数据的种类(如 "SubjectTemplate", "WfActRegRt")。
 * 以 java 序列化对象的 DataFlavor 提供自身。
 */
public class TransferableHashMap<T, U> extends HashMap<T, U> implements Transferable, Serializable {

	private static final long serialVersionUID = 1L;

	final String dndIdentify;

	public TransferableHashMap(String dndIdentify) {
		this.dndIdentify = dndIdentify;
	}

	public String getDndIdentify() {
		return dndIdentify;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { new DataFlavor(TransferableHashMap.class, dndIdentify) };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// Matches by MIME type and representation class only; the flavor's name is ignored, so
		// receivers check getDndIdentify on the returned map.
		return flavor.isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)
				&& flavor.getRepresentationClass().isAssignableFrom(TransferableHashMap.class);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}
}
