/*
 * Lists the four write operations a queued PO update can request.
 */
package com.dormelio.service.ps;

/**
 * PO 的更新动作.
 */
public enum PoUpdateAction {
	Save, Update, Delete, SaveOrUpdate
}
