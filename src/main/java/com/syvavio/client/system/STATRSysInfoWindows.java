package com.syvavio.client.system;

import com.syvavio.client.utils.STATRUtilsStreamReader;

/**
 * Windows variant: OS edition and CPU details read once from the registry with reg query.
 */
public class STATRSysInfoWindows extends STATRSysInfo {

	private static final String VERSION_KEY = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
	private static final String CPU_KEY = "HKLM\\HARDWARE\\DESCRIPTION\\System\\CentralProcessor\\0";

	/**
	 * Returns the data after the value's type in the output of reg query, up to line end, e.g.
	 * "ProcessorNameString    REG_SZ    Intel(R) Core(TM)" gives "Intel(R) Core(TM)"; null when the
	 * command cannot be run or the value is absent.
	 */
	private static String getRegistryValue(String key, String name) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] {"reg", "query", key, "/v", name});
			STATRUtilsStreamReader streamReader = new STATRUtilsStreamReader(process.getInputStream());
			// The reader runs before waitFor, so a full output pipe cannot stall the process; join
			// makes the output complete.
			streamReader.start();
			process.waitFor();
			streamReader.join();
			String output = streamReader.getResult();
			// Searching from the value's name skips any "REG_" earlier in the output; if the name
			// is absent, the search starts at 0.
			int index = output.indexOf("REG_", output.indexOf(name));
			if (index == -1) {
				return null;
			}
			index = output.indexOf(" ", index);
			// With no line separator after the data, substring throws and the catch returns null.
			return output.substring(index, output.indexOf(System.getProperty("line.separator"), index)).trim();
		}
		catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Read once when the class loads; a missing value stays null for the whole run.
	 */
	private static final String edition = getRegistryValue(VERSION_KEY, "EditionID");
	private static final String processorName = getRegistryValue(CPU_KEY, "ProcessorNameString");
	/**
	 * A REG_DWORD, printed in hex, e.g. "0xbb8" for 3000.
	 */
	private static final String processorMHz = getRegistryValue(CPU_KEY, "~MHz");

	@Override
	public String getProcessorName() {
		return processorName;
	}

	@Override
	public String getProcessorMHz() {
		try {
			// Integer.decode takes the "0x" form, e.g. "0xbb8" gives "3000"; a null or unreadable
			// value gives null.
			return String.valueOf(Integer.decode(processorMHz));
		}
		catch (Exception ex) {
			return null;
		}
	}

	@Override
	public String getOSEdition() {
		return edition;
	}
}
