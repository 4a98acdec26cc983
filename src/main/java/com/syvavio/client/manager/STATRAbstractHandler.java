package com.syvavio.client.manager;

import com.syvavio.client.manager.listener.STATRListener;

/**
 * Shared base for the collector, sender and failure handler: gives each one the properties
 * singleton and one listener slot.
 */
public class STATRAbstractHandler {
	protected STATRProperties properties = STATRProperties.instance();
	/**
	 * May be null; subclasses must check it before calling it.
	 */
	protected STATRListener ssListener;

	protected STATRAbstractHandler() {
	}

	public STATRListener getStatrListener() {
		return ssListener;
	}

	/**
	 * Sets the listener of all important events. Note: you can still set null
	 * to remove the listener
	 * 
	 * @param ssListener
	 *            the event listener
	 */
	public void setStatrListener(STATRListener ssListener) {
		this.ssListener = ssListener;
	}
}
