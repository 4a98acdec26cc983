/*
 * Builds the app-start event: it copies client, device and product details from the init
 * parameters, then on Windows, Linux or Mac adds operating system, processor, memory, monitor and
 * locale details as parameters of type NONE. Every value goes through the inherited addParam,
 * which drops null, empty or over-255-character names and values, so missing system data only
 * leaves that entry out. The OS-specific STATRSysInfo subclass supplies some values through
 * instance methods, and the rest come from its static methods.
 */
package com.syvavio.client.event;

import com.syvavio.client.bean.STATRInitParams;
import com.syvavio.client.system.STATRSysInfo;
import com.syvavio.client.system.STATRSysInfoLinux;
import com.syvavio.client.system.STATRSysInfoMac;
import com.syvavio.client.system.STATRSysInfoWindows;

import java.awt.GraphicsDevice;
import java.awt.Toolkit;
import java.util.Date;

/**
 * Class STATR event app start
 *
 */
public class STATREventAppStart extends STATREvent
{
	private static final String STAT_EVENT_APP_START = "app-start";
	private static final String STAT_PARAM_APP_VERSION = "app-version";
	private static final String STAT_PARAM_APP_PACKAGE = "app-package";
	private static final String STAT_PARAM_PRODUCT_KEY = "client-product-key";
	private static final String STAT_PARAM_CLIENT_NAME = "client-name";
	private static final String STAT_PARAM_DEVICE_NAME = "device-name";
	private static final String STAT_PARAM_OS_NAME = "os-name";
	private static final String STAT_PARAM_OS_EDITION = "os-edition"; 
	private static final String STAT_PARAM_OS_VERSION = "os-version"; 
	private static final String STAT_PARAM_OS_BITS = "os-bits";
	private static final String STAT_PARAM_SP_NAME = "sp-name"; 
	private static final String STAT_PARAM_SP_VERSION = "sp-version"; 
	private static final String STAT_PARAM_PROCESSOR_ARCHITECT = "processor-architect"; 
	private static final String STAT_PARAM_PROCESSOR_COUNT = "processor-count"; 
	private static final String STAT_PARAM_PROCESSOR_NAME = "processor-name"; 
	private static final String STAT_PARAM_PROCESSOR_MHz = "processor-MHz"; 
	private static final String STAT_PARAM_MEMORY_PHYSICAL_MB = "memory-physical-Mb";
	private static final String STAT_PARAM_MEMORY_VIRTUAL_MB  = "memory-virtual-Mb";
	
	private static final String STAT_PARAM_MEMORY_PAGEFILE_MB = "pagefile-Mb";
	
	private static final String STAT_PARAM_MEMORY_TOTAL_PAGEFILE_MB = "total-pagefile-Mb";
	
	private static final String STAT_PARAM_MONITORS_COUNT = "monitors-count"; 
	/**
	 * Formatted with the zero-based monitor index, so monitor 0 becomes monitor-0-width.
	 */
	private static final String STAT_PARAM_MONITOR_WIDTH = "monitor-%d-width"; 
	private static final String STAT_PARAM_MONITOR_HEIGHT = "monitor-%d-height"; 
	private static final String STAT_PARAM_LANGUAGE_FOR_NON_UNICODE = "language-for-non-unicode"; 
	private static final String STAT_PARAM_LOCATION_ISO3 = "location-ISO3"; 
	private static final String STAT_PARAM_LOCATION_COUNTRY = "location"; 
	private static final String STAT_PARAM_FORMATS_COUNTRY = "formats-country"; 
	private static final String STAT_PARAM_LANGUAGE_UI = "language-UI"; 

	/**
	 * Constructor of app start event
	 * @param paramAppStartTime
	 * @param params
	 * @param hardwareInfoNeeded
	 */
	public STATREventAppStart(Date paramAppStartTime, STATRInitParams params, boolean hardwareInfoNeeded)
	{
		super(STAT_EVENT_APP_START, paramAppStartTime);
		
		String paramProductKey = params.getClientProductKey();
		String paramClientName = params.getClientName();
		String paramAppVersion = params.getProductVersion();
		String paramAppPackage = params.getProductPackage();
		String paramDeviceName = params.getDeviceName();
		
		// Client product key, client name and device name are optional and are added only when
		// set.
		if (paramProductKey!=null)
		{
			addParam (STAT_PARAM_PRODUCT_KEY, paramProductKey);
		}
		
		if (paramClientName!=null)
		{
			addParam (STAT_PARAM_CLIENT_NAME, paramClientName);
		}
		
		if(paramDeviceName != null)
		{
			addParam(STAT_PARAM_DEVICE_NAME, paramDeviceName);
		}
		
		// Package and version have no null check here; addParam skips them when they are null or
		// empty, so the event is still built.
		addParam (STAT_PARAM_APP_PACKAGE, paramAppPackage);
		addParam (STAT_PARAM_APP_VERSION, paramAppVersion);
		
		// System details are appended after the product details, so they follow them in the
		// parameter list.
		addSystemParameters();
	}
	
	/**
	 * Add system parameters
	 */
	private void addSystemParameters()
	{
		STATRSysInfo sysInfo;
		
		if (STATRSysInfo.isWindows())
		{
			sysInfo = new STATRSysInfoWindows();
		}
		else if (STATRSysInfo.isLinux())
		{
			sysInfo = new STATRSysInfoLinux();
		}
		else if (STATRSysInfo.isMac())
		{
			sysInfo = new STATRSysInfoMac();
		}
		else
		{
			// On any other OS no system parameters are added, and the event carries only the
			// product details above.
			return;
		}		
		
		addParam (STAT_PARAM_OS_NAME, sysInfo.getOSName());
		addParam (STAT_PARAM_OS_EDITION, sysInfo.getOSEdition());
		addParam (STAT_PARAM_OS_VERSION, STATRSysInfo.getOSVersion());
		addParam (STAT_PARAM_OS_BITS, STATRSysInfo.getOSBits());
		addParam (STAT_PARAM_SP_NAME, STATRSysInfo.getSPName());
		addParam (STAT_PARAM_PROCESSOR_ARCHITECT, STATRSysInfo.getProcessorArchitecture());
		// Numeric values are sent as strings of type NONE, not as numeric parameters.
		addParam (STAT_PARAM_PROCESSOR_COUNT, String.valueOf(STATRSysInfo.getProcessorCount()));
		addParam (STAT_PARAM_PROCESSOR_NAME, sysInfo.getProcessorName());
		addParam (STAT_PARAM_PROCESSOR_MHz, sysInfo.getProcessorMHz());
		addParam (STAT_PARAM_MEMORY_PHYSICAL_MB, String.valueOf(STATRSysInfo.getPhysicalMb()));
		addParam (STAT_PARAM_MEMORY_PAGEFILE_MB, String.valueOf(STATRSysInfo.getPageFileMb()));
		addParam (STAT_PARAM_MEMORY_TOTAL_PAGEFILE_MB, String.valueOf(STATRSysInfo.getTotalPageFileMb()));
		
		GraphicsDevice[] gd = STATRSysInfo.getMonitors();
		// The count is added even when it is zero, and in that case no monitor size entries
		// follow.
		addParam(STAT_PARAM_MONITORS_COUNT, String.valueOf(gd.length));
		
		for (int i=0; i<gd.length;i++)
		{
			// A monitor that has a display mode reports its own size through STATRSysInfo.
			if (gd[i].getDisplayMode() != null)
			{
				addParam(String.format(STAT_PARAM_MONITOR_WIDTH, i), String.valueOf(STATRSysInfo.getMonitorWidth(gd[i])));
				addParam(String.format(STAT_PARAM_MONITOR_HEIGHT, i), String.valueOf(STATRSysInfo.getMonitorHeight(gd[i])));
			}
			else
			{
				// no display mode: fall back to the default screen size and stop
				Toolkit toolkit = Toolkit.getDefaultToolkit ();
				// Example: with three devices where device 1 has no display mode, monitor-0 gets
				// its own size, monitor-1 gets the default screen size from the toolkit, and the
				// break leaves monitor-2 without size entries.
				if(toolkit != null)
				{
					addParam(String.format(STAT_PARAM_MONITOR_WIDTH, i), String.valueOf(toolkit.getScreenSize().width));
					addParam(String.format(STAT_PARAM_MONITOR_HEIGHT, i), String.valueOf(toolkit.getScreenSize().height));
				}
				break;
			}
		}
		
		// Locale details come last and pass through the same addParam filtering, so a null or
		// empty country is left out.
		addParam (STAT_PARAM_LOCATION_ISO3, STATRSysInfo.getISO3Country());
		addParam (STAT_PARAM_LOCATION_COUNTRY, STATRSysInfo.getLocationCountry());
		addParam (STAT_PARAM_FORMATS_COUNTRY, STATRSysInfo.getFormatsCountry());
		addParam (STAT_PARAM_LANGUAGE_UI, sysInfo.getLanguageUI());
	}
}
