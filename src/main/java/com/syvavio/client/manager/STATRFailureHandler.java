/*
 * Detects abnormal termination with a marker file named proc- plus the process id in the stat
 * folder. The constructor creates it, update rewrites it with an app-failure event, and clean
 * deletes it on a normal finish. On the next start, process turns leftover marker files into
 * queued events and notifies the listener.
 */
package com.syvavio.client.manager;

import com.syvavio.client.event.STATREventAppFailure;
import com.syvavio.client.system.STATRSysInfo;
import com.syvavio.client.utils.STATRIOUtils;
import com.syvavio.client.utils.STATRUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

class STATRFailureHandler extends STATRAbstractHandler {
	private static final Logger LOG = Logger.getLogger(STATRFailureHandler.class);
	
	public static final int MAX_FILE_LENGTH = 50 * 1000;
	public static final int MAX_FILE_COUNT = 400;
	private String statFolder;
	private STATREventAppFailure failureEvent;
	private File failureFile;
	private long failureUpdateTime;
	private Date startTime;
	private STATRCollector collector = STATRCollector.instance();
	private boolean wasFailureEvent;
	
	/**
	 * Construction fails with a RuntimeException unless STAT_FOLDER is set; startTime is the start
	 * of the span each failure event reports.
	 */
	STATRFailureHandler() {
		statFolder = properties.getString("STAT_FOLDER", null);
		if (statFolder == null) {
			throw new RuntimeException("Unable to store events. Error with folder: " + statFolder);
		}
		startTime = Calendar.getInstance().getTime();
		init();
	}
	
	void clean() {
		if (failureFile != null) {
			failureFile.delete();
			LOG.debug("Failure file deleted");
		}
	}
	
	void init() {
		if (statFolder == null) {
			return;
		}
		final File file = new File(statFolder, "proc-" + STATRSysInfo.getCurrentPID());
		try {
			// createNewFile returns false when the name already exists, leaving failureFile null
			// so update and clean do nothing in this run.
			if (file.createNewFile()) {
				failureFile = file;
				LOG.debug("Failure file created...");
			} else {
				failureFile = null;
			}
		} catch (IOException e) {
			failureFile = null;
			LOG.warn("Failure file not created: " + e);
		}
	}
	
	void update() {
		if (failureFile == null) {
			return;
		}
		long curTime = Calendar.getInstance().getTimeInMillis();
		final int oneMin = 60 * 1000;
		// failureUpdateTime starts at 0, so the first call writes; later calls write only after
		// 60,000 ms, e.g. 90,000 ms since the last write rewrites and 30,000 does not.
		if (curTime - failureUpdateTime < oneMin) {
			return;
		}
		failureEvent = new STATREventAppFailure(startTime, new Date(curTime));
		wasFailureEvent = true;
		STATRIOUtils.write(failureFile, failureEvent.getXml());
		failureUpdateTime = curTime;
		LOG.debug("Failure file updated...");
	}
	
	void process() throws Exception {
		if (statFolder == null) {
			return;
		}
		final String[] fileNames = new File(statFolder).list(new FilenameFilter() {
			@Override
			public boolean accept(File paramDir, String paramFileName) {
				return paramFileName.startsWith("proc-");
			}
		});
		// A folder that is missing or can't be listed gives null: nothing is left over to queue.
		for (int i = 0; fileNames != null && i < fileNames.length; i++) {
			String failureXml = STATRIOUtils.loadFromFile(new File(statFolder, fileNames[i]));
			// A file with null or empty content is neither deleted nor queued; any other file is
			// deleted before its XML joins the collector queue.
			if (!STATRUtils.isNullOrEmpty(failureXml)) {
				STATRUtils.deleteFile(new File(statFolder, fileNames[i]));
				collector.addEvent(failureXml);
			}
		}
		if (ssListener != null) {
			ssListener.onAbnormalTermination(failureEvent);
		}
	}
	
	boolean wasFailureEvent() {
		return wasFailureEvent;
	}
}
