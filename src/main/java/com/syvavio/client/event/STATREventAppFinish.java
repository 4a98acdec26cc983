package com.syvavio.client.event;

import com.syvavio.client.utils.STATRUtils;

import java.util.Date;

/**
 * Class of finish event
 *
 */
public class STATREventAppFinish extends STATREvent
{
	public static final String STAT_EVENT_APP_FINISH = "app-finish";

	/**
	 * Event of finished app
	 * @param period time of period
	 * @param paramAppFinishTime time of finish
	 */
	public STATREventAppFinish(long period, Date paramAppFinishTime)
	{
		super(STAT_EVENT_APP_FINISH, paramAppFinishTime);
		// The value is the given period, not derived from the finish time.
		this.setValue(STATRUtils.timePeriodToXml(period));
	}
}
