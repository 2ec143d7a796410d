/*
 * Observable whose setChanged and clearChanged are public and whose notifyObservers always sets
 * the changed flag first, so every notify call reaches the registered observers.
 */
package com.dormelio.pub.gui.util;

import java.util.Observable;

/**
 * 可直接使用的 Observable: notifyObservers 自己置变化标志, setChanged 对外公开
 */
@SuppressWarnings("deprecation")
public class WfObservable extends Observable {

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}

	@Override
	public synchronized void clearChanged() {
		super.clearChanged();
	}

	@Override
	public void notifyObservers() {
		notifyObservers(null);
	}

	@Override
	public void notifyObservers(Object arg) {
		setChanged();
		super.notifyObservers(arg);
	}
}
