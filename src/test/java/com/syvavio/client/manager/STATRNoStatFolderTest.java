package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The home folder is a file, so no stat folder can be made in it.
 */
public class STATRNoStatFolderTest {

	@Test
	public void startRefusesWithTheReasonWhenNoStatFolderCanBeMade() throws Exception {
		// user.home is a file, so no folder can be made under it and instance throws.
		System.setProperty("user.home", Files.createTempFile(Paths.get("target"), "home", "").toString());
		try {
			STATRManager.instance(STATRTestRun.params());
			fail("started without a stat folder");
		} catch (RuntimeException e) {
			// The message ends in "null" with no folder name.
			assertEquals("Unable to store events. Error with folder: null", e.getMessage());
		}
	}
}
