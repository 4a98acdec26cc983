package com.syvavio.client.bean;

/**
 * Parametrs types
 *
 */
public enum STATRParamType 
{
	/** Text type */
	TEXT ("text"),
	/** Numeric type */
	NUMERIC ("numeric"),
	/** Error type */
	ERROR ("error"),
	/** type of log */
	LOG ("log"),
	/** none */
	NONE ("");
	
	private String text; 
	/**
	 * Constructor
	 * @param text
	 */
	STATRParamType(String text) 
	{
		// The text is what toString returns, and NONE maps to an empty string.
		this.text = text;
	}
	
	@Override
	public String toString() 
	{
		return this.text;
	}
}
