package com.syvavio.client.manager;

import com.syvavio.client.bean.STATREventsQueue;
import com.syvavio.client.bean.STATRInitParams;
import com.syvavio.client.bean.STATRParam;
import com.syvavio.client.bean.STATRParamType;
import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.event.STATREvent;
import com.syvavio.client.event.STATREventAppFinish;
import com.syvavio.client.event.STATREventAppStart;
import com.syvavio.client.event.STATRWindowActivation;
import com.syvavio.client.event.STATRWindowDeactivation;
import com.syvavio.client.exception.STATRProxyResolutionException;
import com.syvavio.client.manager.listener.STATRListener;
import com.syvavio.client.utils.STATRIOUtils;
import com.syvavio.client.utils.STATRUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * STATRManager.java - public singleton class to use statr features. By default enabled all data collection. Send data to
 * back-end server every 10 minutes.<br>
 * Usage:
 * <ul>
 * <li>STATRManager.instance(STATRInitParams) singleton of STATRManager, which automatically try to send events to
 * back-end server every 10 minutes</li>
 * <li>STATRManager.instance() singleton of STATRManager, return instance of STATRManager</li>
 * <li>setProxySettings(STATRProxySettings) set proxy server for connection.</li>
 * <li>addCustomEvent(STATREvent) - adds event to queue for further sending.</li>
 * <li>setStatrListener(STATRListener) - adds event listener. The most important event, like: Failure event, Exception,
 * Proxy Failure event.</li>
 * <li>appStart() - must call when application is started.</li>
 * <li>appFinish() - must call when application is finished.</li>
 * <li>isActive - property, that indicate state of application: active/inactive(focus lost, for example).</li>
 * <li>isFinished - property, that indicate application is finished or not.</li>
 * <li>setSendData(boolean) is permission to send data.</li>
 * <li>setPreferableStorage(String) preferable storage path.</li>
 * <li>send() - send all events from queue to back-end server.</li>
 * <li>logFps(int,String) method, that logs min/max FPS.</li>
 * <li>logUserProfileWithAgeAndGender(int,Gender) method, that logs user age and gender</li>
 * <li>logUserProfileWithBirthAndGender(Date,Gender) method, that logs user birthday and gender</li>
 * <li>logInAppPurchase(...) method, that logs in-app purchase </li>
 * <li>addTimedCustomEvent(Event) - adds timed event to list for later finishing.</li>
 * <li>finishTimedEvent() - finish timed events by name and send them.</li>
 * <li>finishAllTimedEvent() - finish all events in events list and delete this list.</li>
 * </ul>
 */
public class STATRManager {
	/**
	 * Public singleton facade: it wires the collector, sender and failure handler, then runs a
	 * background loop every PERIOD.
	 */
	private static final Logger LOG = Logger.getLogger(STATRManager.class);
	
	public static final int MAX_FILE_LENGTH = 50 * 1000;
	public static final int MAX_FILE_COUNT = 400;
	/**
	 * Background loop interval in milliseconds: 10 * 60 * 1000 = 600000, that is ten minutes.
	 */
	public static final int PERIOD = 10 * 60 * 1000;
	/**
	 * Taken only with tryLock while cancelling the active HTTP request, so shutdown never blocks
	 * waiting on it.
	 */
	private final Lock lock = new ReentrantLock();
	
	// control variables
	private Date startTime;
	private volatile boolean isFinished;
	private Thread thread;
	private volatile boolean threadTerminated;
	private volatile boolean isActive;
	
	// injected components
	private static STATRManager instance;
	private STATRProperties properties;
	private final STATRInitParams initParams;
	private STATRProxySettings proxySettings;
	private STATRCollector collector;
	private STATRSender sender;
	private STATRFailureHandler failureHandler;
	private STATRListener listener;
	
	// for window_caption, parent_window_caption
	private String parentWindowCaption;
	
	/**
	 * minFps starts at the largest int, so the first fps logged becomes the minimum.
	 */
	private int minFps = Integer.MAX_VALUE;
	private int maxFps;
	private String currentFpsScene;
	
	// list of timed event
	private List<STATREvent> timedEventsQueue;
	
	// error_code of the last settings answer, 0 until one arrives
	private int errorCode;
	
	/**
	 * Properties must be created from the init params first, because the collector, sender and
	 * failure handler read them while being constructed.
	 */
	private STATRManager(final STATRInitParams paramInitParams) {
		LOG.debug("Creating instane of STATRManager...");
		isActive = true;
		properties = STATRProperties.createInstance(paramInitParams);
		initParams = paramInitParams;
		collector = STATRCollector.instance();
		sender = new STATRSender(initParams);
		failureHandler = new STATRFailureHandler();
		timedEventsQueue = new ArrayList<STATREvent>();
		try {
			this.proxySettings = new STATRProxySettings();
		} catch (STATRProxyResolutionException e) {
			fireOnProxyFailure(e);
		}
	}
	
	/**
	 * Not synchronized. Once created, later params are ignored and the first instance is returned.
	 */
	public static STATRManager instance(final STATRInitParams initParams) {
		if (instance == null) {
			instance = new STATRManager(initParams);
		}
		return instance;
	}
	
	/**
	 * Throws until instance(STATRInitParams) has been called at least once.
	 */
	public static STATRManager instance() {
		if (instance == null) {
			throw new RuntimeException("You should call instance(STATRInitParams) first for instantiation");
		}
		return instance;
	}
	
	/**
	 * Sets the proxy settings that STATR should use while sending events.
	 * 
	 * @param proxySettings
	 *            the proxy settings
	 */
	public void setProxySettings(final STATRProxySettings proxySettings) {
		this.proxySettings = proxySettings;
	}
	
	/**
	 * Sample:<br>
	 * <code>STATREventGeneric event = new STATREventGeneric("myevent", "somevalue");<br>
	 * event.addParam("key1", "value1");<br>
	 * event.addParam("key2", "value2");<br>
	 * addCustomEvent(event);</code>
	 * 
	 * @param event
	 *            the user defined generic event
	 */
	public void addCustomEvent(final STATREvent event) {
		// Errors are only sent to the listener, never rethrown to the caller.
		try {
			collector.addEvent(event);
		} catch (Exception e) {
			fireOnExceptionEvent(e);
		}
	}
	
	/**
	 * Sample:<br>
	 * <code>STATREventGeneric event = new STATREventGeneric("myevent", "somevalue");<br>
	 * event.addParam("key1", "value1");<br>
	 * event.addParam("key2", "value2");<br>
	 * addCustomEvent(event, "current_window");</code>
	 * 
	 * @param event
	 *            the user defined generic event
	 * @param windowCaption
	 */
	public void addCustomEvent(final STATREvent event, final String windowCaption) {
		// These parameters are added to the event object passed in, so the caller's event is
		// changed.
		if (windowCaption != null) {
			event.addParam("window-caption", windowCaption);
		}
		if (parentWindowCaption != null) {
			event.addParam("parent-window-caption", parentWindowCaption);
		}
		addCustomEvent(event);
	}
	
	/**
	 * Sample:<br>
	 * <code>STATREventGeneric event = new STATREventGeneric("myevent", "somevalue");<br>
	 * event.addParam("key1", "value1");<br>
	 * event.addParam("key2", "value2");<br>
	 * addCustomEvent(event, new Point(10,10), "current_window", new Dimension(20,20));</code>
	 * 
	 * @param event
	 *            the user defined generic event
	 * @param eventLocation
	 *            event location
	 * @param windowCaption
	 * @param size
	 *            window size
	 */
	public void addCustomEvent(final STATREvent event, final Point eventLocation, final String windowCaption,
	                           final Dimension size) {
		if (windowCaption != null) {
			event.addParam("window-caption", windowCaption);
		}
		if (parentWindowCaption != null) {
			event.addParam("parent-window-caption", parentWindowCaption);
		}
		if (eventLocation != null) {
			event.addParam("mouse-cursorX", String.valueOf(eventLocation.x));
			event.addParam("mouse-cursorY", String.valueOf(eventLocation.y));
		}
		if (size != null) {
			event.addParam("window-width", String.valueOf(size.width));
			event.addParam("window-height", String.valueOf(size.height));
		}
		addCustomEvent(event);
	}
	
	
	/**
	 * Sample:<br>
	 * <code>STATREventGeneric event = new STATREventGeneric("myEvent", "somevalue");<br>
	 * event.addParam("key1", "value1");<br>
	 * event.addParam("key", "value");<br>
	 * addTimedCustomEvent(event);<br>
	 * ...<br>
	 * ...<br>
	 * finishTimedEvent();</code>
	 * 
	 * @param event
	 *            the user defined timed event
	 */
	public void addTimedCustomEvent(final STATREvent event) {
		// The event is only held in a list; nothing is sent until finishTimedEvent or
		// finishAllTimedEvent is called.
		timedEventsQueue.add(event);
	}
	
	/**
	 * Add user timed event to events list with window caption.<br>
	 * Sample:<br>
	 * <code>STATREventGeneric event = new STATREventGeneric("myEvent", "somevalue");<br>
	 * event.addParam("key1", "value1");<br>
	 * event.addParam("key", "value");<br>
	 * addTimedCustomEvent(event, "current_window");<br>
	 * ...<br>
	 * ...<br>
	 * finishTimedEvent();</code>
	 * 
	 * @param event
	 *            the user defined generic event
	 * @param windowCaption
	 */
	public void addTimedCustomEvent(final STATREvent event, final String windowCaption) {
		if (windowCaption != null) {
			event.addParam("window-caption", windowCaption);
		}
		if (parentWindowCaption != null) {
			event.addParam("parent-window-caption", parentWindowCaption);
		}
		addTimedCustomEvent(event);
	}
	
	/**
	 * 
	 * Add user timed event to events list with location, window caption and window size.<br>
	 * Sample:<br>
	 * <code>STATREventGeneric event = new STATREventGeneric("myEvent", "somevalue");<br>
	 * event.addParam("key1", "value1");<br>
	 * event.addParam("key", "value");<br>
	 * addTimedCustomEvent(event, location, "current_window", size);<br>
	 * ...<br>
	 * ...<br>
	 * finishTimedEvent();</code>
	 * 
	 * @param event
	 *            the user defined generic event
	 * @param eventLocation
	 * @param windowCaption
	 * @param size
	 */
	public void addTimedCustomEvent(final STATREvent event, final Point eventLocation, final String windowCaption,
	                                final Dimension size) {
		if (windowCaption != null) {
			event.addParam("window-caption", windowCaption);
		}
		if (parentWindowCaption != null) {
			event.addParam("parent-window-caption", parentWindowCaption);
		}
		if (eventLocation != null) {
			event.addParam("mouse-cursorX", String.valueOf(eventLocation.x));
			event.addParam("mouse-cursorY", String.valueOf(eventLocation.y));
		}
		if (size != null) {
			event.addParam("window-width", String.valueOf(size.width));
			event.addParam("window-height", String.valueOf(size.height));
		}
		addTimedCustomEvent(event);
	}
	
	/**
	 * Finishing timed event: calculate:<br>
	 * <ul>
	 * <li>1) value (duration calculate automatically: current system time - event time)</li>
	 * <li>2) param</li>
	 * </ul>
	 * 
	 * @param eventName
	 * @param param
	 */
	public void finishTimedEvent(final String eventName, final List<STATRParam> param) {
		// Every pending event with this name is finished. Its value is set to the time elapsed
		// since its event time.
		List<STATREvent> filteredTimedEvents = getEventsByName(eventName);
		int j = filteredTimedEvents.size();
		for (int i = 0; i < j; i++) {
			STATREvent timedEvent = filteredTimedEvents.get(i);
			timedEvent.setValue(STATRUtils.timePeriodToXml(getDurationForEvent(timedEvent)));
			if (param != null) {
				int c = param.size();
				for (int k = 0; k < c; k++) {
					STATRParam temp = param.get(k);
					STATRParamType paramType = temp.getType();
					// Params with a null type are skipped.
					if (paramType != null) {
						timedEvent.addParam(temp.getName(), temp.getValue(), paramType);
					}
				}
			}
			addCustomEvent(timedEvent);
			// Removing from timedEventsQueue while looping over filteredTimedEvents is fine,
			// because the filtered list is a separate copy.
			timedEventsQueue.remove(timedEvent);
		}
	}
	
	/**
	 * Finishing timed event: calculate:<br>
	 * <ul>
	 * <li>1) value (duration calculate automatically: current system time minus event time)</li>
	 * <li>2) param</li>
	 * </ul>
	 */
	public void finishAllTimedEvent() {
		int j = timedEventsQueue.size();
		for (int i = 0; i < j; i++) {
			STATREvent timedEvent = timedEventsQueue.get(i);
			timedEvent.setValue(STATRUtils.timePeriodToXml(getDurationForEvent(timedEvent)));
			addCustomEvent(timedEventsQueue.get(i));
		}
		timedEventsQueue.clear();
	}
	
	private List<STATREvent> getEventsByName(final String name) {
		// name.equals(null) is always false, so this branch always runs; a null name throws
		// NullPointerException here.
		if (!name.equals(null)) {
			List<STATREvent> filteredTimedEvents = new ArrayList<STATREvent>();
			int j = timedEventsQueue.size();
			for (int i = 0; i < j; i++) {
				STATREvent tempEvent = timedEventsQueue.get(i);
				if (name.equals(tempEvent.getName())) {
					filteredTimedEvents.add(tempEvent);
				}
			}
			return filteredTimedEvents;
		}
		return null;
	}
	
	private long getDurationForEvent(final STATREvent timedEvent) {
		return System.currentTimeMillis() - timedEvent.getEventTime().getTime();
	}
	
	/**
	 * Sets the listener of all important events. Note: you can still set null to remove the listener
	 * 
	 * @param listener
	 *            the event listener
	 */
	public void setStatrListener(STATRListener listener) {
		// The listener is passed to every component so each one reports to the same place.
		this.listener = listener;
		collector.setStatrListener(listener);
		sender.setStatrListener(listener);
		failureHandler.setStatrListener(listener);
	}
	
	/**
	 * Order matters: leftover failure files are queued first, then the proxy is checked, this
	 * run's marker is written, the loop starts, the start event is queued and the queue is sent.
	 */
	public void appStart() {
		LOG.debug("Application started");
		startTime = new Date();
		try {
			failureHandler.process();
			sender.verifyProxy(proxySettings);
			failureHandler.update();
			runThread();
			// The first_time_run property defaults to true when it is absent.
			collector.addEvent(new STATREventAppStart(startTime, initParams, properties.getBoolean("first_time_run", true)));
			if (properties.sendData()) {
				send();
			}
		} catch (STATRProxyResolutionException e) {
			fireOnProxyFailure(e);
		} catch (Exception ex) {
			fireOnExceptionEvent(ex);
		}
	}
	
	/**
	 * Only codes 0, 30 and 31 send the queue. Code 10 drains and discards it. Any other code
	 * leaves it untouched.
	 */
	private void processQueue(final int cur) {
		switch (cur) {
			case 0:
			case 30:
			case 31:
				handleQueueSending(true);
				break;
			case 10:
				handleQueueSending(false);
				break;
		}
	}
	
	public void windowActivation(final String wCaption, final String pCaption) {
		// wCaption must not be null. Activation of the parent window itself is ignored.
		if (!"".equals(wCaption) && !wCaption.equals(pCaption)) {
			STATRWindowActivation activation = new STATRWindowActivation(wCaption, pCaption);
			addCustomEvent(activation);
		}
	}
	
	public void windowActivation(final String wCaption) {
		if (!"".equals(wCaption) && !wCaption.equals(parentWindowCaption)) {
			windowActivation(wCaption, parentWindowCaption);
		}
	}
	
	public void windowDeactivation(final String wCaption, final String pCaption) {
		if (!"".equals(wCaption) && !wCaption.equals(pCaption)) {
			STATRWindowDeactivation deactivation = new STATRWindowDeactivation(wCaption, pCaption);
			addCustomEvent(deactivation);
			// The deactivated window's parent becomes the default parent for later events and for
			// the one-argument overloads.
			parentWindowCaption = pCaption;
		}
	}
	
	public void windowDeactivation(final String wCaption) {
		if (!"".equals(wCaption) && !wCaption.equals(parentWindowCaption)) {
			windowDeactivation(wCaption, parentWindowCaption);
		}
	}
	
	/**
	 * Sets isFinished first so a send in progress stops processing files. The finish event and
	 * queue are stored before the thread stops, and the marker is deleted last so this run is not
	 * seen as a crash.
	 */
	public void appFinish() {
		LOG.debug("Finishing application");
		try {
			isFinished = true;
			// Throws if appStart was never called, because startTime is null; the exception goes
			// to the listener.
			collector.addEvent(new STATREventAppFinish(System.currentTimeMillis() - startTime.getTime(), Calendar
			        .getInstance().getTime()));
			collector.store();
		} catch (Exception e) {
			fireOnExceptionEvent(e);
		}
		finishThread();
		failureHandler.clean();
	}
	
	/**
	 * Waits at most 100 ms for the loop thread, then interrupts it so it wakes from its ten-minute
	 * sleep.
	 */
	private void finishThread() {
		threadTerminated = true;
		cancelActiveHttpRequest();
		if (thread != null) {
			try {
				thread.join(100);
			} catch (InterruptedException e) {
				fireOnExceptionEvent(e);
			}
			if (thread.isAlive()) {
				thread.interrupt();
			}
			thread = null;
		}
	}
	
	private void handleQueueSending(boolean send) {
		STATREventsQueue queue = collector.getQueue();
		if (queue.size() != 0) {
			String eventsFromQueue = collector.getQueueContent();
			if (send) {
				sender.send(eventsFromQueue);
			}
		}
	}
	
	private void processEvents(boolean send, boolean delete, File f) {
		String content = STATRIOUtils.loadFromFile(f);
		if (send) {
			sender.send(content);
		}
		if (delete) {
			STATRUtils.deleteFile(f);
		}
	}
	
	private void cancelActiveHttpRequest() {
		// The connection is disconnected even if tryLock fails. The lock only decides whether
		// unlock is needed.
		boolean isLock = false;
		try {
			isLock = lock.tryLock();
			final HttpURLConnection activeHttpRequest = sender.getActiveHttpConnection();
			if (activeHttpRequest != null) {
				activeHttpRequest.disconnect();
			}
		} catch (Exception e) {
			fireOnExceptionEvent(e);
		} finally {
			if (isLock) {
				lock.unlock();
			}
		}
	}
	
	/**
	 * This method only informs whether the application is active.
	 * 
	 * @return true if application is active, false otherwise.
	 */
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * This method sets the application as active or not. If it is not active the internal tasks for sending data to the
	 * server do not execute.<br>
	 * By default the application is active
	 * 
	 * @param isActive
	 *            indicates whether the application is active or not
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * This shows whether the application is finished
	 */
	public boolean isFinished() {
		return isFinished;
	}
	
	public void setSendData(boolean sendData) {
		properties.set("dev_send_data", sendData);
	}
	
	public boolean getSendData() {
		return properties.getBoolean("dev_send_data", true);
	}
	
	public void setPreferableStorage(String path) {
		properties.set("STAT_FOLDER", path);
		collector.getPersistanceManager().setStatFolder(path);
	}
	
	/**
	 * This method is when it is needed to immediately send all the data to server. Note: Call this method form another
	 * thread and wrap in try-catch block since the exceptions are not fired in the Listener. Also call this method only
	 * when you know that it will not interfere with the normal data logging and sending process
	 */
	public void send() throws Exception {
		sendCurrentEvents();
	}
	
	/**
	 * If proxy update fails, the listener is told and nothing is sent. In that case queued and
	 * stored events stay in place. One send runs at a time, so the loop and send() post each stored
	 * event once.
	 */
	private synchronized void sendCurrentEvents() throws Exception {
		try {
			// No proxy settings, as when the OS lookup failed, fail in verifyProxy.
			if (proxySettings != null) {
				proxySettings.updateProxy();
			}
			sender.verifyProxy(proxySettings);
		} catch (STATRProxyResolutionException e) {
			fireOnProxyFailure(e);
			return;
		}
		processQueue(errorCode);
		File[] files = collector.getPersistanceManager().getEventsFiles();
		for (int i = 0; i < files.length; i++) {
			// Stops processing files once appFinish sets isFinished; the loop still runs but does
			// nothing.
			if (!isFinished) {
				switch (errorCode) {
					case 0:
						processEvents(true, true, files[i]);
						break;
					case 30:
					case 31:
						processEvents(true, true, files[i]);
						break;
					case 20:
					case 50:
						processEvents(false, false, files[i]);
						break;
					case 35:
						processEvents(false, false, files[i]);
						break;
					case 10:
						for (File f : files) {
							STATRUtils.deleteFile(f);
						}
						return;
				}
			}
		}
	}
	
	private void runThread() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Server settings are fetched once, before the loop, and the send and collect
				// flags are read again after they arrive. Later changes are not seen by this
				// thread.
				boolean sendData = properties.sendData();
				boolean collectData = properties.getBoolean("collect_data", true);
				if (properties.isSettingsNeeded()) {
					try {
						LOG.debug("New properties needed...");
						errorCode = sender.processServerSettings();
						sendData = properties.sendData();
						collectData = properties.getBoolean("collect_data", true);
						if (sendData) {
							sendCurrentEvents();
						}
					} catch (Exception e) {
						fireOnExceptionEvent(e);
					}
				}
				// threadTerminated is checked between steps so shutdown can stop the loop partway
				// through an iteration.
				while (!threadTerminated) {
					if (isActive) {
						try {
							if (threadTerminated) {
								return;
							}
							failureHandler.update();
							if (threadTerminated) {
								return;
							}
							if (sendData) {
								if (sender.needToSend()) {
									sendCurrentEvents();
								}
							}
							if (threadTerminated) {
								return;
							}
							// needToSave is called first so its counter advances on every active
							// iteration, even when collect_data is false.
							if (collector.needToSave() && collectData) {
								collector.store();
							}
						} catch (Exception e) {
							fireOnExceptionEvent(e);
						}
					}
					try {
						// An interrupt only ends the sleep early; the loop then checks
						// threadTerminated again.
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		thread.start();
	}
	
	private void fireOnExceptionEvent(final Exception e) {
		if (listener != null) {
			listener.onException(e);
		}
	}
	
	private void fireOnProxyFailure(final STATRProxyResolutionException e) {
		if (listener != null) {
			listener.onProxyFailure(e);
		}
	}
	
	/**
	 * An FPS event for the previous scene is sent only when the scene name changes. Min and max
	 * are never reset, so they cover the whole run.
	 */
	public void logFps(int fps, String fpsScene) {
		calculateMinMaxFps(fps);
		if (currentFpsScene != null && !currentFpsScene.equals(fpsScene)) {
			STATREvent event = new STATREvent("FPS", Calendar.getInstance().getTime());
			event.addParam("min", String.valueOf(minFps));
			event.addParam("max", String.valueOf(maxFps));
			event.addParam("window-caption", currentFpsScene);
			addCustomEvent(event);
		}
		currentFpsScene = fpsScene;
	}
	
	private void calculateMinMaxFps(int fps) {
		if (maxFps < fps) {
			maxFps = fps;
		}
		if (minFps > fps) {
			minFps = fps;
		}
	}
	
	public void logUserProfileWithAgeAndGender(int age, Gender gender) {
		STATREvent event = new STATREvent("user-profile", Calendar.getInstance().getTime());
		event.addParam("age", String.valueOf(age));
		// Gender value 0 is logged as male and any other value as female.
		event.addParam("gender", gender.getValue() == 0 ? "male" : "female");
		addCustomEvent(event);
	}
	
	public void logUserProfileWithBirthAndGender(Date birthday, Gender gender) {
		STATREvent event = new STATREvent("user-profile", Calendar.getInstance().getTime());
		event.addParam("birthday", STATRUtils.dateToString(birthday));
		event.addParam("gender", gender.getValue() == 0 ? "male" : "female");
		addCustomEvent(event);
	}
	
	public void logInAppPurchase(String name, PurchaseType type, float cost, PurchaseState state, String user_id,
	                             String market) {
		STATREvent event = new STATREvent("purchase", Calendar.getInstance().getTime());
		event.addParam("name", name);
		event.addParam("type", STATRUtils.getPurchaseType(type.getValue()));
		event.addParam("cost", String.valueOf(cost));
		event.addParam("state", STATRUtils.getPurchaseState(state.getValue()));
		event.addParam("user-id", user_id);
		event.addParam("market", market);
		addCustomEvent(event);
	}
	
}
