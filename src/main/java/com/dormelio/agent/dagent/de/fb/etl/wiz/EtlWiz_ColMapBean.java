package com.dormelio.agent.dagent.de.fb.etl.wiz;

/**
 * One column pair: scol is shown under 源列, dcol under 目标列.
 */
public class EtlWiz_ColMapBean {
	private String scol;
	private String dcol;
	/**
	 * Distance and similarRate stay 0 and the names stay null until set.
	 */
	private int distance;
	private float similarRate;
	/**
	 * @return the dcol
	 */
	public String getDcol() {
		return dcol;
	}
	/**
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}
	/**
	 * @return the scol
	 */
	public String getScol() {
		return scol;
	}
	/**
	 * @return the similarRate
	 */
	public float getSimilarRate() {
		return similarRate;
	}
	/**
	 * @param dcol the dcol to set
	 */
	public void setDcol(String dcol) {
		this.dcol = dcol;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}
	/**
	 * @param scol the scol to set
	 */
	public void setScol(String scol) {
		this.scol = scol;
	}
	/**
	 * @param similarRate the similarRate to set
	 */
	public void setSimilarRate(float similarRate) {
		this.similarRate = similarRate;
	}
	
}
