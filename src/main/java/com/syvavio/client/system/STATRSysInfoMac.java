/*
 * Mac version of the host report: it runs system_profiler SPHardwareDataType once at class load
 * and picks the processor name and speed out of its text. A separate reader thread drains the
 * process output. It is started before waiting on the process and joined before its collected text
 * is read. Any exception leaves the cached text null, and both getters then return null.
 */
package com.syvavio.client.system;

import com.syvavio.client.utils.STATRUtilsStreamReader;

public class STATRSysInfoMac extends STATRSysInfo {
	
	private static String getHardwareInfo() {
		try {
			Process process = Runtime.getRuntime().exec("system_profiler SPHardwareDataType");
			STATRUtilsStreamReader streamReader = new STATRUtilsStreamReader(process.getInputStream());
			streamReader.start();
			process.waitFor();
			streamReader.join();
			return streamReader.getResult();
		}
		catch (Exception ex) {			
			return null;
		}	
	}
	
	private static final String hardwareInfo = getHardwareInfo();
	private static final String CPU_NAME_TOKEN_NAME = "Processor Name";	
	private static final String CPU_SPEED_TOKEN_NAME = "Processor Speed";
	private static final String GHz_TOKEN_NAME = "GHz";
	private static final String MHz_TOKEN_NAME = "MHz";
	private static final int ONE_GHZ = 1000;	
	
	
	@Override
	public String getProcessorName() {
		if (hardwareInfo == null) {
			return null;
		}	
		int index = hardwareInfo.indexOf(CPU_NAME_TOKEN_NAME);
		if (index == -1) {
			return null;
		}	
		// Skips the label and the colon after it, so "Processor Name: Intel Core i5" gives "Intel
		// Core i5".
		return hardwareInfo.substring(index + CPU_NAME_TOKEN_NAME.length() + 1, 
				hardwareInfo.indexOf(System.getProperty("line.separator"), index)).trim();
	}
	
	@Override
	public String getProcessorMHz() {
		if (hardwareInfo == null) {
			return null;
		}		
		int speedIndex = hardwareInfo.indexOf(CPU_SPEED_TOKEN_NAME);
		if (speedIndex == -1) {
			return null;
		}	
		
		String cpuSpeed = hardwareInfo.substring(speedIndex + CPU_SPEED_TOKEN_NAME.length() + 1, 
				hardwareInfo.indexOf(System.getProperty("line.separator"), speedIndex)).trim();
		String result;
		int index = cpuSpeed.indexOf(GHz_TOKEN_NAME);
		if (index != -1) {			
			// The character before the unit is dropped, so "2.4 GHz" parses "2.4" and yields
			// "2400.0".
			result = Double.toString(ONE_GHZ * Double.parseDouble(cpuSpeed.substring(0, index - 1)));
		}
		else {
			// Speeds already in MHz keep their number, e.g. "800 MHz" gives "800"; text with
			// neither unit gives an empty string.
			index = cpuSpeed.indexOf(MHz_TOKEN_NAME);
			if (index != -1) {
				result = cpuSpeed.substring(0, index - 1).trim();
			} else {
				result = "";
			}
		}
		
		return result;
	}		

	@Override
	public String getOSEdition() {		
		return "";	
	}
	
}
