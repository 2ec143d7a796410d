/*
 * Lets the match code read the user's fuzzy-matching settings: enabled, mode, limits and case
 * handling.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz;

public interface I_FuzzyMatchPara {
	public void fireRowFocus();
	public int getFuzzyMode();
	public int getMaxDistance();
	public float getMinSimilarRate();
	public boolean isFuzzyEnabled();
	public boolean isFuzzyIgnoreCase();

}
