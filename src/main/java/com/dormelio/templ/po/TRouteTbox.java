/*
 * Serializable record for a processing box in a route diagram. It holds a display name and an x/y
 * position. Identity uses only the domain, route and box ids, so moving or renaming a box keeps it
 * equal to its earlier state.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 路线图中的一个处理框
 */
public class TRouteTbox implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int tboxId;
	private String tboxName;
	/**
	 * Coordinates are plain ints with no range check. The no-arg constructor leaves both at 0.
	 */
	private int x;
	private int y;

	public TRouteTbox() {
	}

	public TRouteTbox(int templDomainId, int trouteId, int tboxId, String tboxName, int x, int y) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.tboxId = tboxId;
		this.tboxName = tboxName;
		this.x = x;
		this.y = y;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTrouteId() {
		return trouteId;
	}

	public void setTrouteId(int trouteId) {
		this.trouteId = trouteId;
	}

	public int getTboxId() {
		return tboxId;
	}

	public void setTboxId(int tboxId) {
		this.tboxId = tboxId;
	}

	public String getTboxName() {
		return tboxName;
	}

	public void setTboxName(String tboxName) {
		this.tboxName = tboxName;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TRouteTbox))
			return false;
		// Inside equals, x names the other box and hides the x coordinate field, so
		// x.templDomainId reads the other object.
		TRouteTbox x = (TRouteTbox) o;
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& tboxId == x.tboxId;
	}

	@Override
	public int hashCode() {
		// Position and name are excluded from the hash, so setX and setY are harmless for stored
		// boxes while id setters are not.
		return Objects.hash(templDomainId, trouteId, tboxId);
	}

	@Override
	public String toString() {
		// Returns the box name, null if never set.
		return tboxName;
	}
}
