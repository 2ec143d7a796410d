/*
 * Holds the position and size of a canvas cell as four doubles, all zero on creation, written to
 * XML field by field. Table, transfer and variable beans each own one.
 */
package com.dormelio.agent.dagent.etl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 图元位置与大小
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JgCellPaintInfo {
	private double x, y, w, h;

	public JgCellPaintInfo() {
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getW() {
		return w;
	}

	public void setW(double w) {
		this.w = w;
	}

	public double getH() {
		return h;
	}

	public void setH(double h) {
		this.h = h;
	}
}
