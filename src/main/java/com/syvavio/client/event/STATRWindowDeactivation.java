package com.syvavio.client.event;

import java.util.Date;

/**
 * Class STATR event deactivation
 *
 */
public class STATRWindowDeactivation extends STATREvent {
	
	/** Event name */
	private static final String EVENT_NAME = "window-deactivation";
	
	/**
	 * Deactivation of window
	 * @param currentWindow
	 * @param parentWindow
	 */
	public STATRWindowDeactivation(String currentWindow, String parentWindow) {
		
		// The event time is when the object is created.
		super(EVENT_NAME, new Date());
		
		// A null or empty caption is dropped, leaving the event without one.
		addParam("window-caption", currentWindow);
		
		// The parent caption is only added when it is supplied.
		if(parentWindow != null)
			addParam("parent-window-caption", parentWindow);		
	}
	
	/**
	 * with null parent
	 * @param currentWindow
	 */
	public STATRWindowDeactivation(String currentWindow) {		
		this(currentWindow, null);
	}
}
