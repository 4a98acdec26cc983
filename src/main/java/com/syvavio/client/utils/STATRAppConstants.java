package com.syvavio.client.utils;

public class STATRAppConstants {
	/**
	 * Treated as an upper limit only; raising it can affect system performance.
	 */
	public static final int MAX_RECORDS_COUNT = 5000; // set it not to large - it 
											// can influence on system performance
											// and remember set it only as a LIMIT!!!!!
}
