package com.syvavio.client.manager.listener;

import com.syvavio.client.event.STATREventAppFailure;
import com.syvavio.client.exception.STATRProxyResolutionException;

/**
 * 
 * The methods of this interface will be called to deliver callback from the
 * STATR client side.
 * 
 * <b>onAbnormalTermination</b> -- Called when the application crashes, to
 * deliver the crash data to the listener.
 * <p/>
 * <b>onException</b> -- Called on exceptions inside the library.
 * 
 * 
 */
public interface STATRListener {
	/**
	 * Called on abnormal app termination
	 * 
	 * @param e
	 *            Crash description object
	 */
	public void onAbnormalTermination(STATREventAppFailure e);

	/**
	 * Called when application is preinitialize work with settings file.
	 * 
	 * @param settings
	 *            settings string
	 */
	public void onGettingSettings(String settings);

	/**
	 * Called when need sending any information to server.
	 * 
	 * @param url
	 *            server url
	 * @param data
	 *            data for sending
	 */
	public void onSendEventData(String url, String data);

	/**
	 * On Exception
	 * 
	 * @param e
	 *            Exception object
	 */
	public void onException(Exception e);

	/**
	 * Called when get proxy servers failure.
	 * 
	 * @param exception
	 *            exception object
	 */
	public void onProxyFailure(STATRProxyResolutionException exception);

}
