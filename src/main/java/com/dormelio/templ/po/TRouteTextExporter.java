/*
 * Serializable record for a text output box in a route diagram. It holds the file name to write.
 * Identity is the domain, route and box ids.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 路线图中的文本输出框
 */
public class TRouteTextExporter implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int tboxId;
	/**
	 * fileName is excluded from equality, so two exporters on the same box are equal even with
	 * different files.
	 */
	private String fileName;

	public TRouteTextExporter() {
	}

	public TRouteTextExporter(int templDomainId, int trouteId, int tboxId, String fileName) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.tboxId = tboxId;
		this.fileName = fileName;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TRouteTextExporter))
			return false;
		TRouteTextExporter x = (TRouteTextExporter) o;
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& tboxId == x.tboxId;
	}

	@Override
	public int hashCode() {
		// The hash matches equals on the three ids. Changing an id while stored in a hash
		// collection loses the entry.
		return Objects.hash(templDomainId, trouteId, tboxId);
	}

	@Override
	public String toString() {
		// Returns the file name, null if unset.
		return fileName;
	}
}
