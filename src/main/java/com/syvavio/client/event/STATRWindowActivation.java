package com.syvavio.client.event;

import java.util.Date;

/**
 * Class event window activation
 *
 */
public class STATRWindowActivation extends STATREvent {
	
	/** event name */
	private static final String EVENT_NAME = "window-activation";
	
	/**
	 * Window activation event
	 * @param currentWindow window caption
	 * @param parentWindow parent window
	 */
	public STATRWindowActivation (String currentWindow, String parentWindow) {
		
		// The event time is when the object is created, not when the window changed.
		super(EVENT_NAME, new Date());
		
		// A null or empty caption is dropped by addParam, so the event can carry no caption.
		addParam("window-caption", currentWindow);
		
		// Parent captions are optional; a null one adds nothing.
		if(parentWindow != null)
			addParam("parent-window-caption", parentWindow);
	}
	
	/**
	 * Without parent window
	 * @param currentWindow current window caption
	 */
	public STATRWindowActivation(String currentWindow) {
		this(currentWindow, null);
	}
}
