/*
 * Ret subclass returned by remote calls. It starts as success, and its factories either attach a
 * return object or set a failure with a formatted message.
 */
package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;

/**
 * 远程调用的返回单元(Serializable Remote Data Unit): 结果状态、信息与返回对象.
 */
public class SRDU extends Ret {
	private static final long serialVersionUID = 1L;

	public SRDU() {
		super();
	}

	public SRDU(Object retObject) {
		super();
		setRetObject(retObject);
	}

	/** 成功并带返回对象 */
	public static SRDU success(Object retObject) {
		return new SRDU(retObject);
	}

	/** 失败 */
	public static SRDU failure(String fmt, Object... args) {
		SRDU r = new SRDU();
		r.setFailure(format(fmt, args));
		return r;
	}
}
