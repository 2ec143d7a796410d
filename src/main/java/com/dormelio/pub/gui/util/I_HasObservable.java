/*
 * Exposes an Observable that callers can subscribe to.
 */
package com.dormelio.pub.gui.util;

import java.util.Observable;

/**
 * 对外提供可订阅的 Observable 的组件或模型
 */
@SuppressWarnings("deprecation")
public interface I_HasObservable {

	Observable getObservable();
}
