package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;

import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.event.STATREventGeneric;

import org.junit.Test;

/**
 * A run that could not reach the server, in a JVM of its own, then a start that fetches the settings.
 */
public class STATRStoredEventsTest {
	private static final int EVENTS = 700;

	/**
	 * The earlier run: its proxy is down, so its events and app-finish are stored in files.
	 */
	public static void main(String[] args) {
		// Set first, so the stored files land under the test's home, where the later start reads
		// them.
		System.setProperty("user.home", args[0]);
		STATRManager storing = STATRManager.instance(STATRTestRun.params());
		// Nothing listens on a port from freePort(), so every request through this proxy fails.
		storing.setProxySettings(new STATRProxySettings(null, "127.0.0.1", Integer.parseInt(args[1]), null));
		storing.appStart();
		for (int i = 0; i < EVENTS; i++) {
			storing.addCustomEvent(new STATREventGeneric("stored", "s" + i));
		}
		storing.appFinish();
		System.exit(0);
	}

	@Test
	public void storedEventsArePostedOnceAtAStartThatFetchesTheSettings() throws Exception {
		STATRTestRun run = new STATRTestRun();
		Process storing = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
		        System.getProperty("java.class.path"), STATRStoredEventsTest.class.getName(), run.home.getPath(),
		        String.valueOf(STATRTestRun.freePort())).inheritIO().start();
		assertEquals(0, storing.waitFor());
		run.manager(STATRTestRun.params()).appStart();
		run.awaitSettings();
		run.stubLine("name=app-finish");
		// A second post of the same events would show up during this pause and break the count.
		Thread.sleep(2000);
		int posted = 0;
		synchronized (run.stubLines) {
			for (String line : run.stubLines) {
				posted += line.contains("name=stored") || line.contains("name=app-finish") ? 1 : 0;
			}
		}
		// Each stored event and app-finish exactly once.
		assertEquals(EVENTS + 1, posted);
	}
}
