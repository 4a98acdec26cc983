package com.syvavio.client.bean;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events queue
 *
 */
public class STATREventsQueue 
{
	/** limit for state of queue */
	public static final int STATE_LIMIT = 600;
	
	/** events queue */
	private ConcurrentLinkedQueue<String> eventQueue;
	
	/** content length */
	private int queueLength = 0;
	
	/** current queue state */
	private int currentQueueState = 0;

	/**
	 * Statr event queue
	 */
	public STATREventsQueue() 
	{
		eventQueue = new ConcurrentLinkedQueue<String>();
	}
	
	/**
	 * get size of queue
	 * @return size
	 */
	public int size() 
	{
		return eventQueue.size();
	}
	
	/**
	 * get event
	 * @return event, or null if the queue is empty
	 */
	public String poll() 
	{
		// A null from poll means the queue is empty; the length counter is only decreased for an
		// item actually removed.
		String item = eventQueue.poll();
		if (item != null)
		{
			decreaseContentLength(item.length());
		}
		return item;
	}
	
	/**
	 * add new event to queue
	 * @param item
	 */
	public void add(String item) 
	{
		// The item goes in before its length is counted, so a reader may briefly see a length
		// lower than the content; a null item throws here after being added.
		eventQueue.add(item);
		increaseContentLength(item.length());
	}
	
	/**
	 * get length of queue content in characters
	 * @return queueLength
	 */
	public int getContentLength() 
	{
		return queueLength;
	}
	
	/**
	 * set queue length
	 * @param length
	 */
	public void setContentLength(int length) 
	{
		queueLength = length;
	}
	
	/**
	 * increase length of queue
	 * @param value
	 */
	public synchronized void increaseContentLength(int value) 
	{
		// Counts characters, not bytes; synchronized with decreaseContentLength, so concurrent
		// add and poll lose no update.
		queueLength += value;
	}
	
	/**
	 * decrease length of queue
	 * @param value
	 */
	public synchronized void decreaseContentLength(int value) 
	{
		queueLength -= value;
	}
	
	/**
	 * get current state of queue
	 * @return state
	 */
	public int getCurrentQueueState() 
	{
		return currentQueueState;
	}
	
	/**
	 * icrement current state
	 */
	public void incrCurrentQueueState() 
	{
		// Unlike the queue, this counter is not synchronized.
		currentQueueState++;
	}
	
	/**
	 * set current state of queue
	 * @param value
	 */
	public void setCurrentQueueState(int value) 
	{
		currentQueueState = value;
	}
}
