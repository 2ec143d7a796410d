/*
 * Holds a piece of flow source split into three mutable parts: the text before a method body, the
 * body itself and the text after it. Callers append to the public buffers, and getWholeSrc joins
 * them in that order.
 */
package com.dormelio.kernel;

import java.io.Serializable;

/**
 * 一段方法体在整个流程源码中的位置: 之前的源码, 方法体本身, 之后的源码.
 */
public class SrcPositionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Text before the body; the constructor appends its argument here, so a null argument becomes
	 * the four characters "null", as StringBuffer.append does.
	 */
	public final StringBuffer preSrc = new StringBuffer();
	public final StringBuffer mainSrc = new StringBuffer();
	public final StringBuffer postSrc = new StringBuffer();

	public SrcPositionInfo() {
	}

	public SrcPositionInfo(String preSrc, String mainSrc, String postSrc) {
		this.preSrc.append(preSrc);
		this.mainSrc.append(mainSrc);
		this.postSrc.append(postSrc);
	}

	public String getWholeSrc() {
		// Builds a new string on each call, so later appends to any buffer show up on the next
		// call. For example, pre "a{", main "x;", post "}" gives "a{x;}".
		return new StringBuilder(preSrc).append(mainSrc).append(postSrc).toString();
	}

	@Override
	public String toString() {
		// The whole source, with no separators added between parts.
		return getWholeSrc();
	}
}
