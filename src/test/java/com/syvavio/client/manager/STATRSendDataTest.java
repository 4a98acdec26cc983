/*
 * Checks that a manager told not to send before appStart posts nothing, then that switching
 * sending on and calling send delivers the app-start event.
 */
package com.syvavio.client.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The caller forbids sending before the start.
 */
public class STATRSendDataTest {

	@Test
	public void startSendsNothingWhileSendingIsForbidden() throws Exception {
		STATRTestRun run = new STATRTestRun();
		STATRManager manager = run.manager(STATRTestRun.params());
		manager.setSendData(false);
		manager.appStart();
		run.awaitSettings();
		assertFalse(manager.getSendData());
		assertNull(run.findStubLine("POST"));
		assertTrue(run.sentData.isEmpty());
		manager.setSendData(true);
		manager.send();
		// Waits up to 20 seconds for the stub to print the posted app-start event, and fails
		// otherwise.
		run.stubLine("name=app-start");
	}
}
