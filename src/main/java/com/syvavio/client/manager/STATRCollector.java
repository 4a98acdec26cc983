/*
 * Single shared in-memory queue of event XML strings. addEvent appends to it and first spills it
 * to storage when the text would pass a size cap. getQueueContent drains it for sending, and
 * needToSave with store lets the background loop persist it on a fixed count of calls.
 */
package com.syvavio.client.manager;

import com.syvavio.client.bean.STATREventsQueue;
import com.syvavio.client.event.STATREvent;

import org.apache.log4j.Logger;

class STATRCollector extends STATRAbstractHandler {
	private static final Logger LOG = Logger.getLogger(STATRCollector.class);
	
	/**
	 * Cap, in characters, on the summed length of queued event strings.
	 */
	private static final int MAX_QUEUE_CONTENT_LENGTH = 50 * 1000;
	
	private static STATRCollector instance;
	private STATRPersistanceManager persistanceManager;
	private STATREventsQueue eventQueue = new STATREventsQueue();
	
	private STATRCollector() {
		persistanceManager = new STATRPersistanceManager();
	}
	
	static synchronized STATRCollector instance() {
		if (instance == null) {
			instance = new STATRCollector();
		}
		return instance;
	}
	
	STATREventsQueue getQueue() {
		return eventQueue;
	}
	
	/**
	 * Polls until empty, so the queue is drained and each event is returned once, concatenated in
	 * order.
	 */
	String getQueueContent() {
		StringBuffer eventsFromQueue = new StringBuffer();
		while (eventQueue.size() != 0) {
			String s = eventQueue.poll();
			eventsFromQueue.append(s);
		}
		return eventsFromQueue.toString();
	}
	
	void addEvent(STATREvent statEvent) {
		addEvent(statEvent.getXml());
	}
	
	void addEvent(final String statEvent) {

		// When collect_data is false, the event is dropped without being queued.
		boolean collectData = properties.getBoolean("collect_data", true);
		if (!collectData) {
			return;
		}
		final int currentContentLength = eventQueue.getContentLength();
		// E.g. 49,900 queued characters plus a 200-character event gives 50,100, which is over the
		// cap, so storing is tried first; a storage failure only goes to the listener and the
		// event is still queued.
		if ((currentContentLength + statEvent.length()) > MAX_QUEUE_CONTENT_LENGTH) {
			try {
				persistanceManager.storeData(eventQueue);
			} catch (Exception e) {
				if (ssListener != null) {
					ssListener.onException(e);
				}
			}
		}
		eventQueue.add(statEvent);
		LOG.debug("Event added to queue. Queue content size: " + eventQueue.getContentLength() + ". " + statEvent);
	}
	
	/**
	 * Counts calls; it returns true on the call that reaches STATE_LIMIT and resets the count to
	 * 0.
	 */
	boolean needToSave() {
		eventQueue.incrCurrentQueueState();
		if (eventQueue.getCurrentQueueState() == STATREventsQueue.STATE_LIMIT) {
			eventQueue.setCurrentQueueState(0);
			return true;
		}
		return false;
	}
	
	void store() {
		try {
			persistanceManager.storeData(eventQueue);
		} catch (Exception e) {
			if (ssListener != null) {
				ssListener.onException(e);
			}
		}
	}
	
	STATRPersistanceManager getPersistanceManager() {
		return persistanceManager;
	}
	
}
