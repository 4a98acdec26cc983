package com.syvavio.client.event;

import java.util.Date;

/**
 * User defined event with a value
 *
 */
public class STATREventGeneric extends STATREvent
{
	/**
	 * Event made now
	 * @param name name of event
	 * @param value value of event
	 */
	public STATREventGeneric(String name, String value)
	{
		// A null value leaves the value attribute out of the event XML.
		super(name, new Date());
		this.setValue(value);
	}
}
