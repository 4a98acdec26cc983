/*
 * Crash recovery is checked across two JVMs. A child process starts the manager in a shared home
 * folder and halts without appFinish, leaving one proc- marker file. This JVM then reads that
 * marker and starts its own run once in start, and both tests use that shared state. One test
 * expects the app-failure the marker held to be posted and the marker deleted. The other expects
 * appFinish to store an app-finish event with the run's duration and to remove this run's own
 * marker.
 */
package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.system.STATRSysInfo;
import com.syvavio.client.utils.STATRIOUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A run that crashes, in a JVM of its own, then a run that starts after it and finishes.
 */
public class STATRLifecycleTest {
	private static STATRTestRun run;
	private static STATRManager manager;
	private static File crashMarker;
	private static String crashMarkerContent;

	/**
	 * The crashing run: starts, then ends without appFinish.
	 */
	public static void main(String[] args) {
		System.setProperty("user.home", args[0]);
		STATRManager crashing = STATRManager.instance(STATRTestRun.params());
		crashing.setProxySettings(new STATRProxySettings(null, "127.0.0.1", Integer.parseInt(args[1]), null));
		crashing.appStart();
		// halt ends the JVM at once, without running shutdown hooks, so the run never finishes;
		// start checks for exit code 1.
		Runtime.getRuntime().halt(1);
	}

	@BeforeClass
	public static void start() throws Exception {
		run = new STATRTestRun();
		// The child runs main with the same java binary and class path, given the run's home
		// folder and stub port as args, so it uses the same stat folder this run reads.
		Process crashing = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
		        System.getProperty("java.class.path"), STATRLifecycleTest.class.getName(), run.home.getPath(),
		        String.valueOf(run.port)).inheritIO().start();
		assertEquals(1, crashing.waitFor());
		File[] markers = run.files(run.statFolder, "proc-");
		assertEquals(1, markers.length);
		crashMarker = markers[0];
		// The marker's content is read before appStart because that start is expected to delete
		// the file.
		crashMarkerContent = STATRIOUtils.loadFromFile(crashMarker);
		manager = run.manager(STATRTestRun.params());
		manager.appStart();
	}

	@Test
	public void crashedRunIsPostedAtTheNextStart() throws Exception {
		assertTrue(crashMarkerContent, crashMarkerContent.contains("name=\"app-failure\""));
		run.stubLine("name=app-failure");
		assertFalse(crashMarker.exists());
	}

	@Test
	public void finishStoresTheAppFinishEventAndRemovesTheMarker() throws Exception {
		File marker = new File(run.statFolder, "proc-" + STATRSysInfo.getCurrentPID());
		assertTrue(marker.exists());
		run.stubLine("name=app-start");
		// Waiting a second makes the app-finish duration match 00:00:01 to 00:00:09.
		Thread.sleep(1000);
		manager.appFinish();
		assertTrue(manager.isFinished());
		File[] stored = run.files(run.statFolder, "event-");
		assertEquals(1, stored.length);
		String content = STATRIOUtils.loadFromFile(stored[0]);
		assertTrue(content, content.contains("name=\"app-finish\"")
		        && content.matches("(?s).* value=\"00:00:0[1-9]\".*"));
		assertFalse(marker.exists());
	}
}
