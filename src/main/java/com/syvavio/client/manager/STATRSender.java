/*
 * Handles the client's HTTP traffic. send posts a batch of event XML to the server and returns the
 * reply body. processServerSettings fetches the server's settings reply and stores it through the
 * shared STATRProperties. needToSend decides from those settings and the last activity time
 * whether a send is due. verifyProxy sets JVM-wide proxy properties and tests them by opening a
 * connection. Failures in send go to the inherited listener rather than being thrown, while the
 * settings and proxy methods throw to their callers.
 */
package com.syvavio.client.manager;

import com.syvavio.client.bean.STATRInitParams;
import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.exception.STATRProxyResolutionException;
import com.syvavio.client.utils.STATRUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class STATRSender  extends STATRAbstractHandler {

    private static final Logger LOG = Logger.getLogger(STATRSender.class);
    private static final String BAD_REQUEST_ERROR = "400";
    /**
     * processServerSettings replaces server timeouts below this value with 0. The value is in
     * milliseconds, and needToSend also adds the timeout as milliseconds.
     */
    private static final int MIN_TIMEOUT = 5 * 60 * 1000;   // =300000 milliseconds

    /**
     * Set to each connection that send opens and never cleared, so getActiveHttpConnection returns
     * the latest one, which may already be disconnected.
     */
    private HttpURLConnection activeHttpRequest;
    private STATRInitParams initParams;

    STATRSender(final STATRInitParams initParams) {
	this.initParams = initParams;
    }

    /**
     * The returned text is the server reply or, on a failed read, the reply plus the exception
     * message. It is "400" when the wrapped XML does not validate, and whatever had been collected
     * when an earlier step threw.
     */
    String send(final String events) {
	StringBuffer content = new StringBuffer();
	OutputStream out = null;
	HttpURLConnection httpConn = null;

	try {

	    // The key is appended with &, so the configured server URL must already contain a query
	    // string.
	    final String url = initParams.getServerUrl() + "&key=" + initParams.getProductKey();
	    
	    httpConn = (HttpURLConnection) (new URL(url)).openConnection();
	    httpConn.setRequestMethod("POST");
	    httpConn.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
	    httpConn.setDoOutput(true);
	    httpConn.setDoInput(true);

	    activeHttpRequest = httpConn;
	    out = httpConn.getOutputStream();
	    final String eventToSend = wrapEvents(events);
	    LOG.debug("Sending events: " + eventToSend);
	    if (!STATRUtils.isXMLValid(eventToSend)) {
		LOG.debug("XML data is not valid!");
		return BAD_REQUEST_ERROR;
	    }
	    
	    final String data = new String(eventToSend.getBytes("UTF8"), "UTF8");
	    final Writer writer = new OutputStreamWriter(out, "UTF-8");
	    writer.write(data);
	    writer.close();

	    try {
		final InputStream ins = httpConn.getInputStream();
		final InputStreamReader isr = new InputStreamReader(ins);
		final BufferedReader in = new BufferedReader(isr);
		String line = null;
		while ((line = in.readLine()) != null) {
		    // Lines are joined with the platform separator and the trailing one is removed, so a
		    // one-line reply comes back unchanged.
		    content.append(line).append(System.getProperty("line.separator"));
		}
		if (content.length() > 0) {
		    content.delete(content.length() - System.getProperty("line.separator").length(), content.length());
		}
	    } catch (Exception e) {
	        // A failed read, such as an HTTP error status, puts the exception message into the
	        // result instead of throwing.
	        content.append(e.getMessage());
	    }
	    
	    LOG.debug("Response: " + content.toString());
	    
	    if (ssListener != null) {
	        ssListener.onSendEventData(url, data);
	    }

	} catch (Exception e) {
	    if (ssListener != null) {
		ssListener.onException(e);
	    }
	} finally {
	    if (httpConn != null) {
		httpConn.disconnect();
	    }

	    if (out != null) {
		try {
		    out.close();
		} catch (IOException e) {
		    if (ssListener != null) {
			ssListener.onException(e);
		    }
		}
	    }
	}

	return content.toString();
    }

    
    /**
     * The reply is expected as name=value pairs joined by &, e.g.
     * collect_data=1&send_data=0&wait_timeout=600000&error_code=0. A pair without =, or a missing
     * collect_data, send_data or wait_timeout key, throws to the caller before anything is stored.
     */
    int processServerSettings() throws Exception {

	final String url = initParams.getSettgingsUrl();
	final String response = getUrlContent(url);
	LOG.debug("Processing settings " + response);
	
	final Map<String, String> params = new HashMap<String, String>();
	final String[] paramsPairs = response.split("&");

	for (int i = 0; i < paramsPairs.length; i++) {
	    final String[] pair = paramsPairs[i].split("=");
	    params.put(pair[0], pair[1]);
	}
	
	if (ssListener != null) {
	    ssListener.onGettingSettings(response);
	}
	
	boolean collectData = false;
	boolean sendData = false;

	// Only the exact text 1 enables a flag; any other value disables it.
	if (params.get(STATRProperties.SETTINGS_COLLECT_DATA).equals("1")) {
	    collectData = true;
	}

	if (params.get(STATRProperties.SETTINGS_SEND_DATA).equals("1")) {
	    sendData = true;
	}

	int waitTimeout = Integer.valueOf(params.get(STATRProperties.SETTINGS_WAIT_TIMEOUT_SEC));
	
	// E.g. 60000 becomes 0, which isSettingsNeeded reads as settings still needed, while 600000 is
	// kept.
	if (waitTimeout < MIN_TIMEOUT) {
	    waitTimeout = 0;
	}
	

	properties.set(STATRProperties.SETTINGS_COLLECT_DATA, collectData);
	properties.set(STATRProperties.SETTINGS_SEND_DATA, sendData);
	properties.set(STATRProperties.SETTINGS_WAIT_TIMEOUT_SEC, waitTimeout);

	properties.storeProperties();

	return Integer.valueOf(params.get("error_code"));
    }

    
    /**
     * A send is due once a week has passed since the last server activity, or earlier once a
     * nonzero timeout has elapsed. E.g. with last activity at 10:00 and timeout 600000 this is
     * true after 10:10; with timeout 0 it stays false until the same time a week later. A missing
     * date counts as now, so the result is then false.
     */
    boolean needToSend() throws Exception {
	
	Date lastActivityDate = properties.getDate(STATRProperties.SETTINGS_LAST_SERVER_ACTIVITY, new Date());
	int timeout = properties.getInt(STATRProperties.SETTINGS_WAIT_TIMEOUT_SEC, 0);
	
	Calendar targetDate = Calendar.getInstance();
	targetDate.setTime(lastActivityDate);
	targetDate.add(Calendar.MILLISECOND, timeout);

	Calendar timePeriod = Calendar.getInstance();
	timePeriod.setTime(lastActivityDate);
	// 24 * 60 * 60 * 7 = 604800 seconds, which is one week.
	timePeriod.add(Calendar.SECOND, (24 * 60 * 60 * 7));
	
	Calendar today = Calendar.getInstance();
	
	if (timeout == 0 && !today.after(timePeriod)) {
	    return false;
	} else if (timeout != 0) {
	    if (!today.after(targetDate) && !today.after(timePeriod)) {
		return false;
	    }
	}

	return true;
    }


    HttpURLConnection getActiveHttpConnection() {
	return activeHttpRequest;
    }

    
    void verifyProxy(final STATRProxySettings proxySettings) throws STATRProxyResolutionException {

	// These are JVM-wide system properties, so they affect every later connection in the process.
	System.setProperty("java.net.useSystemProxies", "true");
	if (proxySettings != null) {
	    final Properties systemProperties = System.getProperties();
	    
	    String host = proxySettings.getHost();
	    String user = proxySettings.getUser();
	    String password = proxySettings.getPassword();
	    int port = proxySettings.getPort();
	    

	    if (host != null) {
		systemProperties.setProperty("http.proxyHost", proxySettings.getHost());
	    }
	    if (port != 0) {
		systemProperties.setProperty("http.proxyPort", String.valueOf(proxySettings.getPort()));
	    }

	    if (user != null) {
		System.getProperties().setProperty("http.proxyUser", user);
		if (password == null) { password = ""; }
		System.getProperties().setProperty("http.proxyPassword", password);
	    }
	}

	try {
	    // The test connection goes to the domain from the settings. On any failure only
	    // useSystemProxies is reset, and the http.proxy values set above stay in place.
	    final URL url = new URL(proxySettings.getDomain());
	    final URLConnection uc = url.openConnection();
	    uc.connect();
	} catch (Exception e) {
	    System.setProperty("java.net.useSystemProxies", "false");
	    throw new STATRProxyResolutionException("Proxy resolution exception", e);
	}

    }


    /**
     * E.g. events <event .../> become an XML declaration line, then <package tracker="v">, the
     * trimmed events, and </package> on its own line.
     */
    private String wrapEvents(final String event) {
	final StringBuffer sb = new StringBuffer();
	sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append("\n").append('<');
	sb.append(STATRXmlCreator.STAT_TAG_PACKAGE).append(" tracker=\"" + initParams.getTrackerVersion() +"\">\n");
	sb.append(event.trim());
	sb.append("\n</").append(STATRXmlCreator.STAT_TAG_PACKAGE).append('>');
	return sb.toString();
    }

    
    /**
     * Lines are joined without separators, so the settings reply is read as one string.
     */
    private String getUrlContent(final String theUrl) throws Exception {

	final StringBuilder content = new StringBuilder();

	final URL url = new URL(theUrl);
	final URLConnection urlConnection = url.openConnection();
	final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

	String line;
	while ((line = bufferedReader.readLine()) != null) {
	    content.append(line);
	}
	bufferedReader.close();

	return content.toString();

    }


}
