/*
 * Deletes the stat folder after the manager is built, then checks that appStart still posts
 * app-start and reports no exception to the listener.
 */
package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The stat folder is gone by the time the caller starts.
 */
public class STATRStatFolderTest {

	@Test
	public void startWithoutTheStatFolderStillPostsAppStart() throws Exception {
		STATRTestRun run = new STATRTestRun();
		STATRManager manager = run.manager(STATRTestRun.params());
		// The folder must exist here: listFiles on a missing folder returns null, and this loop
		// would throw.
		for (File file : run.statFolder.listFiles()) {
			file.delete();
		}
		run.statFolder.delete();
		manager.appStart();
		run.stubLine("name=app-start");
		run.awaitSettings();
		assertEquals("[]", run.exceptions.toString());
	}
}
