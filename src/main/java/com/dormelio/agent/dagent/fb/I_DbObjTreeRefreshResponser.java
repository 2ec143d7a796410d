package com.dormelio.agent.dagent.fb;

/**
 * Callback with one method called when a tree refresh succeeds and one called when it fails.
 */
public interface I_DbObjTreeRefreshResponser {
	void onTreeRefreshSuccess();
	void onTreeRefreshFailure();
}
