/*
 * Reports facts about the host machine, such as OS family and version, locale, monitors, memory,
 * processor and process id, mostly through static methods that read system properties, the default
 * locale and the JVM management beans. The static block captures the default locale and the
 * operating-system bean once at class load, so the locale-based getters keep reporting that first
 * locale. The instance methods for OS name, edition and processor are the ones the platform
 * subclasses replace; here they give os.name or empty strings.
 */
package com.syvavio.client.system;

import com.sun.management.OperatingSystemMXBean;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Locale;

public abstract class STATRSysInfo {
	/**
	 * Integer division by this drops any remainder, e.g. 1610612736 bytes gives 1536.
	 */
	private static final int MB = 1024 * 1024;
	private static final Locale locale;
	private static final OperatingSystemMXBean osmxbean;

	static {
		locale = Locale.getDefault();
		osmxbean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	}

	/**
	 * The OS checks below match lower-cased substrings of this name, e.g. "Windows 10" contains
	 * "win" and "Mac OS X" contains "mac".
	 */
	private static final String OS_TYPE = System.getProperty("os.name");
	
	public static boolean isWindows() {
		return (OS_TYPE.toLowerCase().indexOf("win") >= 0);
	}
	
	public static boolean isLinux() {
		return (OS_TYPE.toLowerCase().indexOf("linux") >= 0);
	}

	public static boolean isMac() {
		return (OS_TYPE.toLowerCase().indexOf("mac") >= 0);
	}	

	public String getOSName() {		
		return OS_TYPE;
	}

	public static String getOSVersion() {
		return System.getProperty("os.version");
	}

	public static String getOSBits() {
		return System.getProperty("sun.arch.data.model");
	}

	public static String getSPName() {
		return System.getProperty("sun.os.patch.level");
	}

	public static String getFormatsCountry() {
		return locale.getDisplayName();
	}

	public static String getISO3Country() {
		return locale.getISO3Country().toUpperCase();
	}

	public static String getLocationCountry() {
		return locale.getDisplayCountry();
	}

	public static int getMonitorWidth(GraphicsDevice paramScreen) {
		return paramScreen.getDisplayMode().getWidth();
	}

	public static int getMonitorHeight(GraphicsDevice paramScreen) {
		return paramScreen.getDisplayMode().getHeight();
	}

	public static GraphicsDevice[] getMonitors() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
	}
	
	public static long getPhysicalMb() {
		return osmxbean.getTotalPhysicalMemorySize() / MB;
	}
	
	public static long getPageFileMb() {
		return osmxbean.getFreeSwapSpaceSize() / MB;
	}
	
	public static long getTotalPageFileMb() {
		return osmxbean.getTotalSwapSpaceSize() / MB;
	}

	public static String getProcessorArchitecture() {
		String osArch = System.getProperty("os.arch");
		// Both names of the 64-bit x86 family, "amd64" and "x86_64", give "x64"; any other, e.g.
		// "x86" or "aarch64", is given as os.arch names it.
		if (osArch.equals("amd64") || osArch.equals("x86_64")) {
			return "x64";
		}
		return osArch;
	}
	
	public static int getProcessorCount() {
		return osmxbean.getAvailableProcessors();
	}
	
	public static String getCurrentPID() {
		RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
		// The bean name commonly reads "pid@host", e.g. "4711@box" gives "4711"; a name without
		// "@" comes back whole.
		return mxBean.getName().split("@")[0];
	}
	
	public abstract String getOSEdition();
	
	public String getProcessorName() {
		return "";
	}
	
	public String getProcessorMHz() {
		return "";
	}
	
	/**
	 * Reads the default locale on each call, unlike the locale field cached at class load.
	 */
	public String getLanguageUI() {
		return Locale.getDefault().getDisplayLanguage();
	}

}
