/*
 * Mutable bean for one edit-style registration. editStyleId is its only identity: equals and
 * hashCode use it alone, while toString shows just the display name.
 */
package com.dormelio.kernel.templ;

import java.io.Serializable;
import java.util.Objects;

/**
 * 属性编辑样式登记
 */
public class WfEditStyle implements Serializable {

	private static final long serialVersionUID = 1L;
	private String editStyleId;
	private String editStyleName;
	private int dispSerial;

	public WfEditStyle() {
	}

	public WfEditStyle(String editStyleId, String editStyleName, int dispSerial) {
		this.editStyleId = editStyleId;
		this.editStyleName = editStyleName;
		this.dispSerial = dispSerial;
	}

	public String getEditStyleId() {
		return editStyleId;
	}

	public void setEditStyleId(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	public String getEditStyleName() {
		return editStyleName;
	}

	public void setEditStyleName(String editStyleName) {
		this.editStyleName = editStyleName;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WfEditStyle))
			return false;
		WfEditStyle x = (WfEditStyle) o;
		// Only editStyleId is compared, so two styles with the same id but different names or
		// dispSerial are equal. Two null ids are also equal.
		return Objects.equals(editStyleId, x.editStyleId);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares.
		return Objects.hash(editStyleId);
	}

	@Override
	public String toString() {
		// Renders only the display name. The id does not appear, so two different styles with the
		// same name print identically.
		return editStyleName;
	}
}
