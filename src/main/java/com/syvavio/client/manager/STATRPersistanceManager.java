/*
 * Writes queued event strings into size-limited files named event-<execution key>-<timestamp>.xml
 * in the statistics folder taken from the inherited properties. storeData drains the queue into
 * the current file. It moves to a new file name when the size limit would be passed and again
 * after its final write, and it deletes the least recently modified event file once MAX_FILE_COUNT
 * are present. The folder and the current file name are the shared state, and setStatFolder resets
 * both.
 */
package com.syvavio.client.manager;

import com.syvavio.client.bean.STATREventsQueue;
import com.syvavio.client.utils.STATRIOUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.log4j.Logger;

class STATRPersistanceManager extends STATRAbstractHandler {

    private static final Logger LOG = Logger.getLogger(STATRPersistanceManager.class);
    public static final int MAX_FILE_COUNT = 400;
    
    private String statFolder = properties.getString(STATRProperties.PROP_STAT_FOLDER, null);
    private String currentStatEventsStorageFile;

    STATRPersistanceManager() {

	if (statFolder == null) {
	    throw new RuntimeException("Unable to store events. Error with folder: " + statFolder);
	}
	// Events from the first storeData call go to a file stamped with the construction time.
	currentStatEventsStorageFile = getNextStorageFileName();
    }

    /**
     * Events stored from now on go to this folder, starting with a new storage file, and
     * getEventsFiles lists it.
     */
    void setStatFolder(final String statFolder) {
	this.statFolder = statFolder;
	currentStatEventsStorageFile = getNextStorageFileName();
    }

    File[] getEventsFiles() {
	File[] files = new File(statFolder).listFiles(new FilenameFilter() {
	    @Override
	    public boolean accept(File paramDir, String paramFileName) {
		// Matches only names built by getNextStorageFileName, so settings.properties and
		// installation.key in the same folder are never counted or deleted.
		return paramFileName.startsWith("event-") && paramFileName.endsWith(".xml");
	    }
	});

	// A folder that is missing or can't be listed holds no stored events.
	return files == null ? new File[0] : files;
    }

    void storeData(final STATREventsQueue eventQueue) throws Exception {

	LOG.debug("Stroring events: " + eventQueue.getContentLength() + ". Current storage: " + currentStatEventsStorageFile);

	// An empty queue writes nothing and keeps the current file name.
	if (eventQueue == null || eventQueue.size() == 0) {
	    return;
	}

	File targetFile = new File(currentStatEventsStorageFile);
	StringBuilder content = new StringBuilder();

	while (eventQueue.size() != 0) {

	    String s = eventQueue.poll();

	    // A write happens in two cases. When this event would push the file past
	    // STATRManager.MAX_FILE_LENGTH, the buffer is written without it and the event starts the
	    // next file. When it is the last event, it is added and everything is written. E.g. for a
	    // queue of a, b: a is buffered, then polling b empties the queue, so ab is appended in one
	    // write.
	    int newLength = content.length() + s.length();
	    if (targetFile.length() + newLength > STATRManager.MAX_FILE_LENGTH || eventQueue.size() == 0) {
		if (eventQueue.size() == 0) {
		    content.append(s);
		}
		STATRIOUtils.append(targetFile, content.toString());
		content.setLength(0);

		// deleting if there are too many files
		if (getEventsFiles().length >= MAX_FILE_COUNT) {
		    deleteTheOldestFile();
		}

		// updating storage file
		currentStatEventsStorageFile = getNextStorageFileName();
		targetFile = new File(currentStatEventsStorageFile);
		LOG.debug("Current storage updated: " + currentStatEventsStorageFile);

	    }

	    content.append(s);

	}

	LOG.debug("Events stored");
    }

    private String getNextStorageFileName() {
	StringBuffer sb = new StringBuffer(statFolder);
	sb.append(File.separator).append("event-");
	sb.append(properties.getString(STATRProperties.PROP_EXECUTION_KEY, ""));
	sb.append("-").append(new SimpleDateFormat("yyyy-MM-dd'T'HHmmss").format(new Date()));
	sb.append(".xml");

	return sb.toString();
    }

    private File getTheOldestFile() {
	File[] files = getEventsFiles();
	// Ascending by last-modified time, so index 0 is the file modified longest ago.
	Arrays.sort(files, new Comparator<File>() {
	    @Override
	    public int compare(File f1, File f2) {
		return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
	    }
	});

	// Only reached from storeData when at least MAX_FILE_COUNT files exist, so the array is not
	// empty here.
	return files[0];
    }

    private void deleteTheOldestFile() {
	getTheOldestFile().delete();
    }

}
