package com.syvavio.client.bean;

/**
 * Parameter of event: name, value and type
 *
 */
public class STATRParam
{
	/** name of param */
	private String name;
	/** value of param */
	private String value;
	/** type of param, null until it is set */
	private STATRParamType type;

	/**
	 * Constructor
	 * @param name name of param
	 * @param value value of param
	 */
	public STATRParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * get name of param
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * get value of param
	 * @return value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * get type of param
	 * @return type
	 */
	public STATRParamType getType()
	{
		return type;
	}

	/**
	 * set type of param
	 * @param type the type to set
	 */
	public void setType(STATRParamType type)
	{
		// finishTimedEvent leaves out params whose type is still null, so set it before passing
		// the param.
		this.type = type;
	}
}
