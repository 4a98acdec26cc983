package com.syvavio.client.event;

import com.syvavio.client.bean.STATRParam;
import com.syvavio.client.bean.STATRParamType;
import com.syvavio.client.manager.STATRManager;
import com.syvavio.client.manager.STATRXmlCreator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * General class to implement STATR events
 *
 */
public class STATREvent 
{
	/** logger */
	private static final Logger LOG = Logger.getLogger(STATRManager.class);
	
	/** Atomic counter  */
	private static AtomicInteger orderNumber = new AtomicInteger();
	
	/** name of event */
	private String name;
	
	/** time of event */
	private Date eventTime;
	
	/** order number */
	private int order;
	
	/** value of event */
	private String value;
	
	/** list of parameters */
	private List<STATRParam> paramList;
	
	/** time zone */
	private int timeZone;

	/**
	 * Constructor with parameters
	 * @param name name of event
	 * @param eventTime time of event 
	 */
	public STATREvent(String name, Date eventTime) 
	{
		this.name = name;
		this.eventTime = eventTime;

		// Numbers are unique and increasing across all events in the JVM, even from several
		// threads.
		this.order = orderNumber.getAndIncrement();
		this.paramList = new ArrayList<STATRParam>();
		
		//get time zone
		Calendar cal = Calendar.getInstance();
	    TimeZone tz = cal.getTimeZone();
	    // The offset in milliseconds in force now, daylight saving included.
	    timeZone = tz.getOffset(cal.getTimeInMillis());
	}
	
	/**
	 * Add text parameter
	 * @param name name of param
	 * @param value value of param
	 */
	public void addTextParam(String name, String value) 
	{
		//check null strings
		if ((name == null) || (value == null))
		{
			return;
		}
		
		// Over-long names or values are dropped silently, not truncated; the limit is 255
		// characters for both.
		if ((name.length() > 255) || (value.length() > 255))
		{
			return;
		}
	
		// Empty names or values are ignored, so callers can pass optional values without checking.
		if (!(name.equals("")) && !(value.equals(""))) 
		{
			STATRParam p = new STATRParam(name, value);
			p.setType(STATRParamType.TEXT);
			paramList.add(p);
		}
	}
	
	/**
	 * Add text param with none type
	 * @param name
	 * @param value
	 */
	public void addParam(String name, String value) 
	{
		//check null strings
		if ((name == null) || (value == null))
		{
			return;
		}
		
		if ((name.length() > 255) || (value.length() > 255))
		{
			return;
		}
	
		// Same checks as addTextParam, but the type is NONE, which has an empty text.
		if (!(name.equals("")) && !(value.equals(""))) 
		{
			STATRParam p = new STATRParam(name, value);
			p.setType(STATRParamType.NONE);
			paramList.add(p);
		}
	}
	
	/**
	 * Add parameter of given type
	 * @param name name of param
	 * @param value value of param
	 * @param type type of param
	 */
	public void addParam(String name, String value, STATRParamType type) 
	{
		//check null strings
		if ((name == null) || (value == null))
		{
			return;
		}
		
		if ((name.length() > 255) || (value.length() > 255))
		{
			return;
		}
	
		if (!(name.equals("")) && !(value.equals(""))) 
		{
			STATRParam p = new STATRParam(name, value);
			p.setType(type);
			paramList.add(p);
		}
	}
	
	/**
	 * Add parameter with numeric type
	 * @param name name of param
	 * @param value value of param
	 */
	public void addNumericParam(String name, int value) 
	{
		//check null strings
		if (name == null)
		{
			return;
		}
		
		if ((name.length() > 255))
		{
			return;
		}
	
		if (!(name.equals(""))) 
		{
			STATRParam p = new STATRParam(name, String.valueOf(value));
			p.setType(STATRParamType.NUMERIC);
			
			paramList.add(p);
		}
	}
	
	/**
	 * Add log parameter
	 * @param name name of param
	 * @param value value of param
	 */
	public void addLog(String name, String value) 
	{
		//check null strings
		if ((name == null) || (value == null))
		{
			return;
		}
		
		// Logs allow values up to 65535 characters; names stay limited to 255.
		if ((name.length() > 255) || (value.length() > 65535))
		{
			return;
		}
	
		if (!(name.equals("")) && !(value.equals(""))) 
		{
			STATRParam p = new STATRParam(name, value);
			p.setType(STATRParamType.LOG);
			paramList.add(p);
		}
	}
	
	/**
	 * Add error
	 * @param name name of param
	 * @param value value of param
	 */
	public void addError(String name, String value) 
	{
		//check null strings
		if ((name == null) || (value == null))
		{
			return;
		}
		
		if ((name.length() > 255) || (value.length() > 255))
		{
			return;
		}
	
		if (!(name.equals("")) && !(value.equals(""))) 
		{
			STATRParam p = new STATRParam(name, value);
			p.setType(STATRParamType.ERROR);
			paramList.add(p);
		}
	}

	/**
	 * get name of event
	 * @return name
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * set name of event
	 * @param name
	 */
	public void setName(String name) 
	{
		this.name = name;
	}

	/**
	 * get order number
	 * @return order
	 */
	public int getOrder() 
	{
		return order;
	}

	/**
	 * set order number
	 * @param order
	 */
	public void setOrder(int order) 
	{
		this.order = order;
	}

	/**
	 * get value
	 * @return value
	 */
	public String getValue() 
	{
		return value;
	}

	/**
	 * set value
	 * @param value
	 */
	public void setValue(String value) 
	{
		this.value = value;
	}

	/**
	 * Get list of params
	 * @return list of STATRParam
	 */
	public List<STATRParam> getParams() 
	{
		return paramList;
	}

	/**
	 * set timeZone
	 * @param timeZone the timeZone to set
	 */
	public void setTimeZone(int timeZone)
	{
		this.timeZone = timeZone;
	}

	/**
	 * get time zone
	 * @return the timeZone
	 */
	public int getTimeZone()
	{
		return timeZone;
	}


	/**
	 * Get time of event
	 * @return eventTime
	 */
	public Date getEventTime() 
	{
		return eventTime;
	}
	
	/**
	 * Get XML in string format
	 * @return xml
	 */
	public String getXml() 
	{
		String s = "";
		
		try 
		{
			STATRXmlCreator writer = new STATRXmlCreator();
			s = writer.createXml(this);
			
			// Drops the XML declaration, up to and including "?>"; if none is found indexOf gives
			// -1, so the first character is dropped instead.
			s = s.substring(s.indexOf("?>") + 2);
		} catch (Exception e) 
		{
			// Any failure yields an empty string, or whatever was built before the error, and is
			// only logged at debug level.
			LOG.debug("Can't generate XML: " + e);
		}

		return s;
	}
}
