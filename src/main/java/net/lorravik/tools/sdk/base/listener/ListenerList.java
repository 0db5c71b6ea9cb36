/*
 * Keeps a lazily created list of listener objects that subclasses read through getListeners.
 * Adding skips null and any object already present by equals, and removing skips null. All three
 * methods synchronize on the instance, so they share one lock. Failures while changing the list
 * are logged under the class's simple name instead of thrown.
 */
package net.lorravik.tools.sdk.base.listener;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.core.common.log.Logger;

/**
 * 事件监听器列表基类。<br>
 * 
 */
public abstract class ListenerList {
	/**
	 * 
	 * 事件监听器列表。
	 */
	private List listeners = null;

	/**
	 * 添加事件监听器
	 * @param listener
	 * @see net.lorravik.tools.sdk.base.listener.ListenerList#getListeners()
	 */
	public synchronized void addListener(Object listener) {
		if (listener != null) {
			try {
				List listeners=getListeners();
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}catch(Throwable t) {
				Logger.error(getClass().getSimpleName(), t);
			}
		}
	}

	/**
	 * 消除事件监听器
	 * 
	 * @see net.lorravik.tools.sdk.base.listener.ListenerList#getListeners()
	 **/
	public synchronized void removeListener(Object listener) {
		if (listener != null) {
			try {
				getListeners().remove(listener);
			}catch(Throwable t) {
				Logger.error(getClass().getSimpleName(), t);
			}
		}
	}

	/**
	 * 
	 * 返回事件监听器列表。<br>
	 * 
	 * @return 事件监听器列表。
	 */
	protected synchronized List getListeners() {
		// Created on first use, so add, remove and subclasses all work on this same instance.
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}
		return this.listeners;
	}
}
