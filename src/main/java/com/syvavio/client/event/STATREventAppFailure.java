package com.syvavio.client.event;

import com.syvavio.client.utils.STATRUtils;

import java.util.Date;

/**
 * Class of failure event
 *
 */
public class STATREventAppFailure extends STATREvent
{
	/** Event name */
	public static final String STAT_PARAM_APP_FAILURE = "app-failure";

	
	
	/**
	 * Failure app event
	 * @param paramAppStartTime
	 * @param paramAppFailureTime
	 */
	public STATREventAppFailure(Date paramAppStartTime, Date paramAppFailureTime)
	{
		super(STAT_PARAM_APP_FAILURE, paramAppFailureTime);
		// The value is the run time in milliseconds, failure minus start; e.g. 90000 ms for a
		// 90-second run. Both dates must be non-null.
		setValue(STATRUtils.timePeriodToXml(paramAppFailureTime.getTime()-paramAppStartTime.getTime()));
	}
}
