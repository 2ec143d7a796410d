/*
 * Serializable record for a connection between two boxes of one route diagram. It is identified by
 * domain, route and connectionId. The endpoint box ids are plain data and are not part of
 * identity.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 路线图中两个框之间的连线
 */
public class TRouteConnection implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int connectionId;
	private int fromTboxId;
	/**
	 * Endpoints are excluded from equals, so two connections with the same from and to boxes but
	 * different connectionIds are distinct, and nothing here rejects such duplicates.
	 */
	private int toTboxId;

	public TRouteConnection() {
	}

	public TRouteConnection(int templDomainId, int trouteId, int connectionId, int fromTboxId, int toTboxId) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.connectionId = connectionId;
		this.fromTboxId = fromTboxId;
		this.toTboxId = toTboxId;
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

	public int getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public int getFromTboxId() {
		return fromTboxId;
	}

	public void setFromTboxId(int fromTboxId) {
		this.fromTboxId = fromTboxId;
	}

	public int getToTboxId() {
		return toTboxId;
	}

	public void setToTboxId(int toTboxId) {
		this.toTboxId = toTboxId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TRouteConnection))
			return false;
		TRouteConnection x = (TRouteConnection) o;
		// connectionId alone separates connections within a route. Endpoint changes never change
		// equality.
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& connectionId == x.connectionId;
	}

	@Override
	public int hashCode() {
		// The hash uses the same three ids as equals.
		return Objects.hash(templDomainId, trouteId, connectionId);
	}

	@Override
	public String toString() {
		// Shows the endpoints, for example "3->7". Different connections between the same boxes
		// print the same text.
		return fromTboxId + "->" + toTboxId;
	}
}
