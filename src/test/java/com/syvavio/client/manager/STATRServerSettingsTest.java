/*
 * Runs the stub with collect_data=0, send_data=0 and wait_timeout=1000. It then checks the
 * settings file written in the stat folder, and that a custom event added afterwards is neither
 * queued nor sent.
 */
package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvavio.client.event.STATREventGeneric;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The server answers collect_data=0, send_data=0 and a wait_timeout under the minimum.
 */
public class STATRServerSettingsTest {

	@Test
	public void serverSettingsAreKeptAndNothingIsCollectedAfterThem() throws Exception {
		// Arguments in the stub's order: collect_data, send_data, wait_timeout, error_code.
		STATRTestRun run = new STATRTestRun("0", "0", "1000", "0");
		STATRManager manager = run.manager(STATRTestRun.params());
		manager.appStart();
		run.awaitSettings();
		Properties kept = new Properties();
		FileInputStream in = new FileInputStream(new File(run.statFolder, "settings.properties"));
		kept.load(in);
		in.close();
		assertEquals("false", kept.getProperty("collect_data"));
		assertEquals("false", kept.getProperty("send_data"));
		// The stub answered 1000, but 0 is what must be stored.
		assertEquals("0", kept.getProperty("wait_timeout"));
		manager.addCustomEvent(new STATREventGeneric("not-collected", "x"));
		// An empty queue straight after the add shows the event was dropped when it was added, not
		// filtered at send time.
		assertEquals(0, STATRCollector.instance().getQueue().size());
		manager.send();
		for (String data : run.sentData) {
			assertFalse(data.contains("not-collected"));
		}
	}
}
