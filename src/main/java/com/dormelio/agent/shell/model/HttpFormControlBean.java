/*
 * Serializable holder for one form control binding: the control name and two binding strings, all
 * plain fields with no checks. HttpFormControlModel keys these beans by control name, so changing
 * the name after insertion leaves the bean under its old key.
 */
package com.dormelio.agent.shell.model;

import java.io.Serializable;

/**
 * http 表单的一个控件与流程变量的绑定: 控件名, 输入绑定(填入控件的表达式), 输出绑定(接收控件值的变量)。
 */
public class HttpFormControlBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String controlName;
	private String inputBinding;
	private String outputBinding;

	public HttpFormControlBean() {
	}

	public HttpFormControlBean(String controlName, String inputBinding, String outputBinding) {
		this.controlName = controlName;
		this.inputBinding = inputBinding;
		this.outputBinding = outputBinding;
	}

	public String getControlName() {
		return controlName;
	}

	public void setControlName(String controlName) {
		this.controlName = controlName;
	}

	public String getInputBinding() {
		return inputBinding;
	}

	public void setInputBinding(String inputBinding) {
		this.inputBinding = inputBinding;
	}

	public String getOutputBinding() {
		return outputBinding;
	}

	public void setOutputBinding(String outputBinding) {
		this.outputBinding = outputBinding;
	}

	/**
	 * Lists that show this bean display only its control name, which may be null.
	 */
	@Override
	public String toString() {
		return controlName;
	}
}
