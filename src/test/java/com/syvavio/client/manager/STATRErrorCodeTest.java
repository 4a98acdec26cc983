package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvavio.client.event.STATREventGeneric;

import java.io.File;

import org.junit.Test;

/**
 * The server answers error_code=10: the queue and the stored files are dropped, not sent.
 */
public class STATRErrorCodeTest {

	@Test
	public void errorCodeTenDropsTheQueueAndTheStoredFiles() throws Exception {
		STATRTestRun run = new STATRTestRun("1", "1", "600000", "10");
		STATRManager manager = run.manager(STATRTestRun.params());
		manager.appStart();
		run.awaitSettings();
		manager.addCustomEvent(new STATREventGeneric("stored", "s"));
		// store() writes the first event to an event- file before the second is added, so one
		// event is on disk and one is in the queue when send runs.
		STATRCollector.instance().store();
		File[] stored = run.files(run.statFolder, "event-");
		assertEquals(1, stored.length);
		manager.addCustomEvent(new STATREventGeneric("queued", "q"));
		manager.send();
		for (String data : run.sentData) {
			assertFalse(data.contains("name=\"stored\"") || data.contains("name=\"queued\""));
		}
		assertFalse(stored[0].exists());
		assertEquals(0, STATRCollector.instance().getQueue().size());
	}
}
