/*
 * Linux version of the host report: it guesses the distribution from which release marker file
 * exists under /etc, and reads the processor model and clock from /proc/cpuinfo. The cpuinfo text
 * is loaded once into a static field when the class initialises, and getCPUValue searches that
 * cached copy. Values therefore reflect load time, and they come back null when the file could not
 * be read. The OS edition is left empty.
 */
package com.syvavio.client.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class STATRSysInfoLinux extends STATRSysInfo {

	@Override
	public String getOSName() {
		String result="";                        
		// Checks run in this order and the first existing file wins, so a system with both
		// lsb-release and debian_version is reported as "Ubuntu".
		if (new File("/etc/fedora-release").exists()) {    //Fedora
			result="Fedora";
		} else if (new File("/etc/gentoo-release").exists()) {  //Gentoo
			result="Gentoo";
		} else if (new File("/etc/knoppix_version").exists()) {  //Knoppix
			result="Knoppix";
		} else if (new File("/etc/mandrake-release").exists()) {  //Mandrake
			result="Mandrake";
		} else if (new File("/etc/mandriva-release").exists()) { //Mandriva
			result="Mandriva";
		} else if (new File("/etc/redhat-release").exists()) { //RedHat
			result="RedHat";
		} else if (new File("/etc/slackware-version").exists()) { //Slackware
			result="Slackware";
		} else if (new File("/etc/SuSE-release").exists()) {  //SuSE
			result="SuSE";
		} else if (new File("/etc/lsb-release").exists()) {  //Ubuntu
			result="Ubuntu";
		} else if (new File("/etc/debian_version").exists()) {  //Debian
			result="Debian";	
		} else {  //Other
			result="Linux";
		}
		return result;
	}
	
	private static final String cpuInfoContent = getProcCPUInfoContent();
	private static final String CPU_NAME_TOKEN = "model name";
	private static final String CPU_MHZ_TOKEN = "cpu MHz";
	
	private static String getProcCPUInfoContent()		
	{
		FileReader fr;
		try {
			fr = new FileReader("/proc/cpuinfo");
		} catch (FileNotFoundException ex) {
			return null;
		}
		BufferedReader br = new BufferedReader(fr);		
		StringBuffer sb = new StringBuffer();
		
		try {
			String s;
			while ((s = br.readLine()) != null) {  
				sb.append(s);
				// Lines are rejoined with the same separator that getCPUValue later searches for
				// to find the end of each line.
				sb.append(System.getProperty("line.separator"));	    	
	        }
		}
		catch (IOException ex) {
			try {
				fr.close();
			}
			catch (IOException ex_a) {				
				
			}
			return null;
		}
		finally {
			try {
				fr.close();
			}
			catch (IOException ex_b) {				
			}	        
		}
		return sb.toString();
	}
	
	private static String getCPUValue (String paramNameValue) {
		if (cpuInfoContent == null) {
			return null;
		}        
		// Only the first match counts; cpuinfo repeats its block for each processor, so this gives
		// the first processor's value, e.g. "cpu MHz : 2400.000" gives "2400.000".
		int indexBegin = cpuInfoContent.indexOf(paramNameValue);
		if (indexBegin == -1) {
			return null;
		}
		
		indexBegin = cpuInfoContent.indexOf(":", indexBegin);
		int indexEnd = cpuInfoContent.indexOf(System.getProperty("line.separator"), indexBegin);
		return cpuInfoContent.substring(indexBegin + 1, indexEnd).trim();		
	}			
				
	public String getProcessorMHz() 
	{
		return getCPUValue(CPU_MHZ_TOKEN);		
	}
	
	@Override
	public String getProcessorName() 
	{
		return getCPUValue(CPU_NAME_TOKEN);		
	}
	
	@Override
	public String getOSEdition() {		
		return "";		
	}
}
