/*
 * Assorted helpers for the client: random and time-based keys, choice of the per-user data folder,
 * an XML well-formedness check, string forms for dates, durations and time-zone offsets, and names
 * for purchase type and state codes. The methods are static and independent of one another. The
 * only shared state is the public sdf formatter that dateToString uses.
 */
package com.syvavio.client.utils;

import com.syvavio.client.system.STATRSysInfo;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class STATRUtils {

	/**
	 * Uses hh, a 12-hour clock; createTimedKey appends the last six digits of the epoch
	 * milliseconds without leading zeros, e.g. a time ending in 000042 adds "42".
	 */
	private static final String DATE_FORMAT_NOW = "yyMMdd-hhmmss-";
	/**
	 * Locale.US fixes the digit and text forms regardless of the host locale; the host time zone
	 * still applies.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	public static final String PURCHASE_STATE_PURCHASED = "Purchased";
	public static final String PURCHASE_STATE_FAILED = "Failed";
	public static final String PURCHASE_STATE_RESTORED = "Restored";

	public static final String PURCHASE_TYPE_CONSUMABLES = "Consumables";
	public static final String PURCHASE_TYPE_NONCONSUMABLES = "NonConsumables";
	public static final String PURCHASE_TYPE_SUBSCRIPTIONS = "Subscriptions";
	
	public static String createRandomKey() {
		return UUID.randomUUID().toString();
	}
	
	public static String createTimedKey() {	 
		Calendar cal = Calendar.getInstance();
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
	    return sdf.format(cal.getTime()) + cal.getTimeInMillis()%1000000;
	}
	
	public static boolean deleteFile(final File file){
		return file.delete();
	}	
	
	public static String getAppDataFolder() {
		String result = null;
		// APPDATA comes from the environment and is null when unset; other systems use the home
		// directory.
		if (STATRSysInfo.isWindows()) {
			result = System.getenv("APPDATA");
		} else {
			result = System.getProperty("user.home");
		}
		return result;		
	}
	
	public static boolean isXMLValid(String content) {
		boolean result = false;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// no external entities or DTDs are resolved while checking
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(content));
			// Only well-formedness is checked; any exception, including one from null content,
			// yields false.
			db.parse(is);
			result = true;
		} catch (Exception ex) {
			result = false;
		}		
		return result;		
	}
	
	public static String timePeriodToXml (long paramMillis) {
		Calendar cal = Calendar.getInstance();
	    cal.setTimeZone(TimeZone.getTimeZone("GMT-0"));
	    // The milliseconds are read as a point after the epoch in GMT, so the calendar fields are
	    // the parts of the duration. For example, 90061000 lands on day 2, which is one whole day,
	    // and gives "01 01:01:01"; 3661000 gives "01:01:01".
	    cal.setTimeInMillis(paramMillis);
	    String result;
	     
	    int sec = cal.get(Calendar.SECOND);	     
	    int min = cal.get(Calendar.MINUTE);
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	     
	    int day = cal.get(Calendar.DATE) -1;

        if (day >0) {
        	result = String.format("%02d %02d:%02d:%02d", day, hour, min, sec);  
        } else {
        	result = String.format("%02d:%02d:%02d", hour, min, sec);	
        }
        return result;
	
	}
	
	public static String dateTimeToXml(Date paramDate) {
		SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return inputSdf.format(paramDate);
	}
	
	public static boolean isNullOrEmpty(String paramStr) {
		return paramStr == null || paramStr.equals("");
	}	
	
	public static String timeZoneToString(final int timeZoneOffset) {
		float minutOffset = timeZoneOffset;	
		// The offset is in milliseconds, and whole hours come from integer division, e.g. 19800000
		// gives 5, written "+05", and -18000000 gives "-05".
		int offset = timeZoneOffset / 1000 / 60 / 60; 

		String offsetStr = String.format("%02d", offset);
		
		if (offset >= 0) {
			offsetStr = "+" + offsetStr;
		} else if (offset < 0) {
			offsetStr = String.format("%02d", Math.abs(offset));
			offsetStr = "-" + offsetStr;
		}
		
		// The fractional hour keeps the offset's sign, so it is made positive before it becomes
		// minutes: 19800000 gives 0.5, then 30, so "+05:30".
		minutOffset = (float) ((minutOffset / 1000.0 / 60.0 / 60.0) % 1.0);			
		minutOffset = Math.abs(minutOffset) * 60;
	    String minutOffsetStr = String.format("%02d", (int)minutOffset);
		
		return offsetStr + ":" + minutOffsetStr;		
	}	
	
	public static String dateToString(final Date paramDate) {		
		return sdf.format(paramDate);
	}
	
	public static String getPurchaseType(final int type) {
		String result = null;
		// Codes 0 to 2 map to the three type names; any other code gives null.
		switch(type) {
		case 0: 
			result = PURCHASE_TYPE_CONSUMABLES;
			break;
		case 1:
			result = PURCHASE_TYPE_NONCONSUMABLES;
			break;
		case 2: 
			result = PURCHASE_TYPE_SUBSCRIPTIONS;
			break;
		default:
			result = null;
		}	
		return result;
	}
	
	public static String getPurchaseState(final int state) {
		String result = null;		
		// States follow the same scheme: 0 to 2 are named, and any other code gives null.
		switch (state) {
		case 0:
			result = PURCHASE_STATE_PURCHASED;
			break;
		case 1:
			result = PURCHASE_STATE_FAILED;
			break;
		case 2:
			result = PURCHASE_STATE_RESTORED;
			break;
		default:
			result = null;
		}
		return result;
	}

}
