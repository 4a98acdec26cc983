/*
 * Holds the client's runtime values and server-provided settings in one concurrent map behind a
 * lazily created singleton. Creation first resolves a statistics folder for each product and
 * version. It then loads or generates a persisted installation key, derives an execution key for
 * this run, and either loads settings.properties from that folder or writes it with defaults.
 * Typed getters fall back to a default when a key is missing or holds another type; set changes
 * values, and storeProperties persists the settings subset. instance() yields null until
 * createInstance has run.
 */
package com.syvavio.client.manager;

import com.syvavio.client.bean.STATRInitParams;
import com.syvavio.client.utils.STATRIOUtils;
import com.syvavio.client.utils.STATRUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class STATRProperties {

    private static final Logger LOG = Logger.getLogger(STATRProperties.class);

    public static final String PROP_STAT_FOLDER = "STAT_FOLDER";
    public static final String PROP_INSTALLATION_KEY = "INSTALLATION_KEY";
    public static final String PROP_EXECUTION_KEY = "EXECUTION_KEY";

    /**
     * These keys name both map entries and entries in settings.properties; the first three also
     * match parameter names in the server's settings reply read by STATRSender.
     */
    public static final String SETTINGS_COLLECT_DATA = "collect_data";
    public static final String SETTINGS_SEND_DATA = "send_data";
    public static final String SETTINGS_WAIT_TIMEOUT_SEC = "wait_timeout";
    public static final String SETTINGS_FILE_NAME = "settings.properties";
    public static final String SETTINGS_LAST_SERVER_ACTIVITY = "LAST_SERVER_ACTIVITY";
    public static final String SETTINGS_DEVELOPER_SEND_DATA = "dev_send_data";
    public static final String SETTINGS_FIRST_TIME_RUN = "first_time_run"; // if there is no folder for this product
									   // version

    private static class InitialValues {
	/**
	 * Used whenever a setting is unset; a timeout of 0 is what isSettingsNeeded treats as settings
	 * still needed.
	 */
	public static final boolean COLLECT_DATA = true;
	public static final boolean SEND_DATA = true;
	public static final int WAIT_TIMEOUT_SEC = 0;
	public static final boolean DEVELOPER_SEND_DATA = true; 
    }

    /**
     * hh is the 12-hour clock with no AM/PM marker, so a morning run and an evening run at the
     * same clock time on one day get the same prefix.
     */
    public static final String DATE_FORMAT_NOW = "yyMMdd-hhmmss-";
    /**
     * readProperties parses with this pattern and storeProperties formats with it, so a stored
     * date keeps its milliseconds.
     */
    public static final SimpleDateFormat LAST_ACTIVITY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
    
    private static STATRProperties instance;

    /**
     * ConcurrentHashMap rejects null keys and values, so every put into it must pass non-null
     * arguments.
     */
    private Map<String,Object> properties;
    private STATRInitParams initParams;
    private File fileSettingsLocal;
    
    
    private STATRProperties(final STATRInitParams initParams) {

	this.initParams = initParams;
	properties = new ConcurrentHashMap<String,Object>();

	String statFolder = getStatFolder();
	// Without a folder nothing is set or stored; the collector and failure handler then refuse to
	// start.
	if (statFolder == null) {
	    return;
	}
	properties.put(PROP_STAT_FOLDER, statFolder);
	properties.put(PROP_INSTALLATION_KEY, getInstallationKey(statFolder));
	properties.put(PROP_EXECUTION_KEY, createTimedKey());
	fileSettingsLocal = new File(statFolder, SETTINGS_FILE_NAME);

	// An existing settings file takes precedence over defaults; a missing one is written at once
	// with defaults, so later runs take the read branch.
	if (fileSettingsLocal.exists()) {
	    readProperties();
	} else {
	    storeProperties();
	}
	
	LOG.debug("Properties created successfully");
	

    }
    

    /**
     * Later calls ignore their argument and return the first instance.
     */
    static STATRProperties createInstance(final STATRInitParams initParams) {
	if (instance == null) {
	    instance = new STATRProperties(initParams);
	}
	return instance;
    }

    
    static STATRProperties instance() {
	return instance;
    }
    
    
    String getString(final Object key, final String defaultValue) {
	final Object valueObj = properties.get(key);
	if (valueObj == null) {
	    return defaultValue;
	}
	return String.valueOf(valueObj);
    }

    
    /**
     * Only values put as Boolean objects count; a String such as "true" falls back to the default.
     */
    Boolean getBoolean(final Object key, final Boolean defaultValue) {
	final Object valueObj = properties.get(key);
	if (valueObj != null && valueObj instanceof Boolean) {
	    return (Boolean) valueObj;
	}
	return defaultValue;
    }

    
    Integer getInt(final Object key, final Integer defaultValue) {
	final Object valueObj = properties.get(key);
	if (valueObj != null && valueObj instanceof Integer) {
	    return (Integer) valueObj;
	}
	return defaultValue;
    }

    
    Date getDate(final Object key, final Date defaultValue) {
	final Object valueObj = properties.get(key);
	if (valueObj != null && valueObj instanceof Date) {
	    return (Date) valueObj;
	}
	return defaultValue;
    }

    
    void set(final String key, final Object value) {
	properties.put(key, value);
    }
    
    
    /**
     * Data is sent only when both the server flag and the developer flag are true; either one
     * unset counts as true.
     */
    boolean sendData() {
	boolean result = true;
	final boolean serverSendData = getBoolean(SETTINGS_SEND_DATA, InitialValues.SEND_DATA);
	if (serverSendData == false) {
	    result = false;
	} else {
	    result = getBoolean(SETTINGS_DEVELOPER_SEND_DATA, InitialValues.DEVELOPER_SEND_DATA);
	}
	return result;
    }
    
    
    /**
     * True when the timeout is unset or 0. This includes a server reply below the minimum, which
     * processServerSettings turns into 0.
     */
    boolean isSettingsNeeded() {
	int timeout = getInt(SETTINGS_WAIT_TIMEOUT_SEC, InitialValues.WAIT_TIMEOUT_SEC);
	return (timeout == InitialValues.WAIT_TIMEOUT_SEC);
    }
    

    /**
     * Unset entries are written with their defaults, and an unset last server activity is written
     * as the current time, so the next read treats that moment as the last activity. Write errors
     * are dropped, and the inner catch also absorbs the close when the stream never opened.
     */
    void storeProperties() {
	       
	Properties props = new Properties();
	props.setProperty(SETTINGS_COLLECT_DATA, getBoolean(SETTINGS_COLLECT_DATA, InitialValues.COLLECT_DATA).toString());
	props.setProperty(SETTINGS_WAIT_TIMEOUT_SEC, getInt(SETTINGS_WAIT_TIMEOUT_SEC, InitialValues.WAIT_TIMEOUT_SEC).toString());
	props.setProperty(SETTINGS_SEND_DATA, getBoolean(SETTINGS_SEND_DATA, InitialValues.SEND_DATA).toString());
	props.setProperty(SETTINGS_DEVELOPER_SEND_DATA, getBoolean(SETTINGS_DEVELOPER_SEND_DATA, InitialValues.DEVELOPER_SEND_DATA).toString());
	
	Date lastActivityDate = getDate(SETTINGS_LAST_SERVER_ACTIVITY, new Date());
	props.setProperty(SETTINGS_LAST_SERVER_ACTIVITY, LAST_ACTIVITY_DATE_FORMAT.format(lastActivityDate));
	

	FileOutputStream fos = null;
	try {
	    fos = new FileOutputStream(fileSettingsLocal);
	    props.store(fos, null);
	} catch (Exception e) {
	    // do nothing
	} finally {
	    try {
		fos.close();
	    } catch (Exception e) {
		// do nothing
	    }
	}
	LOG.debug("Properties stored");
    }
    

    

    /**
     * Builds <app data>/Software Statistics Service/<product key>/<product version>. Finding it
     * already present records first_time_run as false, while creating it leaves that entry unset.
     * Returns null when there is no app data folder or the directories cannot be made.
     */
    private String getStatFolder() {
	String appDataFolder = STATRUtils.getAppDataFolder();
	if (STATRUtils.isNullOrEmpty(appDataFolder)) {
	    return null;
	}

	StringBuilder sb = new StringBuilder(appDataFolder);
	sb.append(File.separator).append("Software Statistics Service");
	sb.append(File.separator).append(initParams.getProductKey());
	sb.append(File.separator).append(initParams.getProductVersion());
	File localStatFolder = new File(sb.toString());
	if (localStatFolder.exists()) {
	    properties.put(SETTINGS_FIRST_TIME_RUN, false);
	} else if (!localStatFolder.mkdirs()) {
	    return null;
	}

	return localStatFolder.getPath();

    }

    /**
     * The key is kept in installation.key so it stays the same across runs; a missing file or an
     * empty one gets a new key written to it.
     */
    private String getInstallationKey(final String statFolder) {
	if (STATRUtils.isNullOrEmpty(statFolder)) {
	    return null;
	}

	File installationFile = new File(statFolder, "installation.key");
	String localInstallationKey = null;

	if (installationFile.exists()) {
	    localInstallationKey = STATRIOUtils.loadFromFile(installationFile);
	}

	if (STATRUtils.isNullOrEmpty(localInstallationKey)) {
	    localInstallationKey = createInstallationKey();
	    STATRIOUtils.write(installationFile, localInstallationKey);
	}

	return localInstallationKey;

    }

    private String createInstallationKey() {

	String result = "";

	try {
	    // The MAC address of the interface holding the local host address, as upper-case hex pairs
	    // joined by hyphens, e.g. bytes 0x00 0x1A 0x2B become 00-1A-2B. Any failure here leaves
	    // this part empty.
	    final InetAddress ip = InetAddress.getLocalHost();
	    final NetworkInterface network = NetworkInterface.getByInetAddress(ip);
	    final byte[] mac = network.getHardwareAddress();
	    final StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < mac.length; i++) {
		sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
	    }
	    result += sb.toString();
	} catch (Exception e) {
	    // do nothing
	}

	// The product key from its 26th character on is appended after the MAC part.
	result += initParams.getProductKey().substring(25);

	return result;

    }

    /**
     * The formatted time followed by the epoch milliseconds modulo 1000000, with no zero padding;
     * e.g. millis 1234567890123 add 890123.
     */
    private String createTimedKey() {
	final Calendar cal = Calendar.getInstance();
	return (new SimpleDateFormat(DATE_FORMAT_NOW).format(cal.getTime())) + (cal.getTimeInMillis() % 1000000);
    }
    
    private void readProperties() {

	LOG.debug("Reading properties from file...");
	FileInputStream fis = null;
	try {
	    Properties props = new Properties();
	    fis = new FileInputStream(fileSettingsLocal);
	    props.load(fis);
	    
	    String isCollectData = props.getProperty(SETTINGS_COLLECT_DATA);
	    String isSendData = props.getProperty(SETTINGS_SEND_DATA);
	    String timeout = props.getProperty(SETTINGS_WAIT_TIMEOUT_SEC);
	    String devSendData = props.getProperty(SETTINGS_DEVELOPER_SEND_DATA);
	    String lastActivityStr = props.getProperty(SETTINGS_LAST_SERVER_ACTIVITY);
	    Date lastActivityDate = null;
	    
	    try {
		lastActivityDate = LAST_ACTIVITY_DATE_FORMAT.parse(lastActivityStr);
	    } catch (Exception e) {
		// a missing or malformed date stays unset
	    }
	    
	    
	    // Boolean.valueOf gives false for a missing entry, so an absent flag in the file reads as
	    // false here, not as the true default.
	    properties.put(SETTINGS_COLLECT_DATA, Boolean.valueOf(isCollectData));
	    try {
		properties.put(SETTINGS_WAIT_TIMEOUT_SEC, Integer.valueOf(timeout));
	    } catch (NumberFormatException e) {
		// a missing or malformed timeout stays unset, so the settings are fetched again
	    }
	    properties.put(SETTINGS_SEND_DATA, Boolean.valueOf(isSendData));
	    properties.put(SETTINGS_DEVELOPER_SEND_DATA, Boolean.valueOf(devSendData));
	    // Without a stored date the entry stays unset, and needToSend then treats the current time
	    // as the last activity.
	    if (lastActivityDate != null) {
		properties.put(SETTINGS_LAST_SERVER_ACTIVITY, lastActivityDate);
	    }
	   
	    
	} catch (IOException e) {
	    LOG.debug("Error while reading properties: " + e);
	} finally {
	    if (fis != null) {
		try {
		    fis.close();
		} catch (IOException e) {
		}
	    }
	}

    }
    
}
