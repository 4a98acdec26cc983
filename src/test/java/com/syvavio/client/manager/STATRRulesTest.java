/*
 * The rules under the manager are checked without starting it. A stat folder is laid out once in
 * keptFolder under a fresh user.home, as an earlier run would leave it. The tests cover properties
 * read back from that folder, event parameter limits and XML form, time-zone offsets, rolling and
 * capping of stored files, the sender's decision to send, and the formatting helpers. Tests that
 * change shared properties or system settings put them back in finally blocks.
 */
package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvavio.client.bean.STATREventsQueue;
import com.syvavio.client.event.STATREvent;
import com.syvavio.client.event.STATREventGeneric;
import com.syvavio.client.system.STATRSysInfo;
import com.syvavio.client.utils.STATRIOUtils;
import com.syvavio.client.utils.STATRUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on a stat folder kept from an earlier run.
 */
public class STATRRulesTest {
	/**
	 * 255 characters is the longest name or short value that is kept; LONG + "a" has 256 and is
	 * dropped.
	 */
	private static final String LONG = new String(new char[255]).replace('\0', 'a');
	private static File statFolder;
	private static STATRProperties properties;

	@BeforeClass
	public static void keptFolder() throws Exception {
		File home = Files.createTempDirectory(Paths.get("target"), "home").toFile().getAbsoluteFile();
		System.setProperty("user.home", home.getPath());
		// The folder path is the home folder, the service folder, the key and the version 1.0 from
		// params.
		statFolder = new File(home, "Software Statistics Service/" + STATRTestRun.KEY + "/1.0");
		statFolder.mkdirs();
		STATRIOUtils.write(new File(statFolder, "installation.key"), "KEPT-KEY");
		STATRIOUtils.write(new File(statFolder, "settings.properties"), "collect_data=false\nsend_data=false\n"
		        + "wait_timeout=600000\ndev_send_data=true\nLAST_SERVER_ACTIVITY=2000/01/02 03\\:04\\:05\\:006\n");
		properties = STATRProperties.createInstance(STATRTestRun.params());
	}

	@Test
	public void propertiesReadBackTheKeptSettingsAndReuseTheInstallationKey() throws Exception {
		assertFalse(properties.getBoolean("collect_data", true));
		assertFalse(properties.sendData());
		// With a timeout and a readable date kept, no settings are needed; STATRKeptSettingsTest
		// has neither, and there the settings are fetched again.
		assertFalse(properties.isSettingsNeeded());
		assertEquals(STATRProperties.LAST_ACTIVITY_DATE_FORMAT.parse("2000/01/02 03:04:05:006"),
		        properties.getDate(STATRProperties.SETTINGS_LAST_SERVER_ACTIVITY, null));
		assertEquals("KEPT-KEY", properties.getString(STATRProperties.PROP_INSTALLATION_KEY, null));
		assertFalse(properties.getBoolean("first_time_run", true));
	}

	@Test
	public void eventDropsNullEmptyAndOverLongNamesAndValues() {
		STATREvent event = new STATREvent("e", new Date());
		event.addParam(null, "v");
		event.addParam("n", "");
		event.addTextParam("", "v");
		event.addTextParam("n", null);
		event.addError("n", LONG + "a");
		event.addParam(LONG + "a", "v");
		event.addNumericParam("", 1);
		event.addNumericParam(null, 1);
		event.addLog("log", LONG + "a");
		event.addLog("n", new String(new char[65536]).replace('\0', 'a'));
		event.addError(LONG, LONG);
		event.addLog("max", new String(new char[65535]).replace('\0', 'a'));
		// Three of the twelve calls are kept: "log" with a 256-character log value, the error
		// whose name and value are both 255 characters, and "max" with 65535 characters. A log
		// value of 65536 characters is dropped.
		assertEquals(3, event.getParams().size());
		assertEquals("log", event.getParams().get(0).getName());
		assertEquals(LONG, event.getParams().get(1).getName());
		assertEquals("max", event.getParams().get(2).getName());
	}

	@Test
	public void eventXmlHoldsTypesTheKeyInBracesAndTheValueOnlyWhenSet() {
		STATREvent event = new STATREventGeneric("e", null);
		event.addParam("plain", "p");
		event.addNumericParam("number", 3);
		String xml = event.getXml();
		String head = xml.substring(0, xml.indexOf('>'));
		// No XML declaration is written, and the installation key kept in the folder appears in
		// braces.
		assertTrue(xml, !xml.contains("<?xml") && head.contains(" installation=\"{KEPT-KEY}\" "));
		assertFalse(head, head.contains("value="));
		assertTrue(xml, xml.contains("<param name=\"plain\" value=\"p\"/>"));
		assertTrue(xml, xml.contains("<param name=\"number\" type=\"numeric\" value=\"3\"/>"));
		assertTrue(new STATREventGeneric("e", "v").getXml().matches("(?s)\\s*<event [^>]* value=\"v\"/>"));
	}

	@Test
	public void eventCarriesTheTimeZoneOffsetInForce() {
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
		try {
			STATREvent event = new STATREventGeneric("e", "v");
			// Singapore is at UTC+8 with no daylight saving, so the offset is 8 × 3600 × 1000 =
			// 28800000 ms, printed as +08:00.
			assertEquals(8 * 3600 * 1000, event.getTimeZone());
			assertTrue(event.getXml().contains(" tz=\"+08:00\""));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void storedEventsRollToANewFileAt50000Characters() throws Exception {
		STATRPersistanceManager persistance = new STATRPersistanceManager();
		String part = new String(new char[2000]).replace('\0', 'p');
		STATREventsQueue queue = new STATREventsQueue();
		// Twenty-four parts of 2000 characters make 48000 characters in the first store. The
		// second store adds 3 × 2000, which fills one file to 50000 and puts 4000 in a new one.
		// The total of 54000 rather than 102000 shows that storeData empties the queue it writes.
		for (int i = 0; i < 24; i++) {
			queue.add(part);
		}
		persistance.storeData(queue);
		Thread.sleep(1100);
		for (int i = 0; i < 3; i++) {
			queue.add(part);
		}
		persistance.storeData(queue);
		File[] files = persistance.getEventsFiles();
		assertEquals(2, files.length);
		assertEquals(54000, files[0].length() + files[1].length());
		assertEquals(50000, Math.max(files[0].length(), files[1].length()));
	}

	@Test
	public void storedEventsKeepAtMost400Files() throws Exception {
		STATRPersistanceManager persistance = new STATRPersistanceManager();
		File folder = Files.createTempDirectory(Paths.get("target"), "storage").toFile();
		persistance.setStatFolder(folder.getPath());
		long now = System.currentTimeMillis();
		// The 400 files are dated from 1000 s ago (file 000, the oldest) to 601 s ago. Storing one
		// more file is expected to delete only the oldest, leaving 400.
		for (int i = 0; i < 400; i++) {
			File old = new File(folder, String.format("event-old-%03d.xml", i));
			STATRIOUtils.write(old, "<event/>");
			old.setLastModified(now - (1000 - i) * 1000L);
		}
		STATREventsQueue queue = new STATREventsQueue();
		queue.add("<event name=\"new\"/>");
		persistance.storeData(queue);
		assertEquals(400, persistance.getEventsFiles().length);
		assertFalse(new File(folder, "event-old-000.xml").exists());
		assertTrue(new File(folder, "event-old-001.xml").exists());
	}

	@Test
	public void senderNeedsToSendOnceTheTimeoutOrTheWindowHasPassed() throws Exception {
		STATRSender sender = new STATRSender(STATRTestRun.params());
		long now = System.currentTimeMillis();
		Date kept = properties.getDate(STATRProperties.SETTINGS_LAST_SERVER_ACTIVITY, null);
		// Each case is {wait timeout in ms, minutes since last server activity, expected
		// needToSend}. 600000 ms is 10 minutes, so 5 minutes gives false; 300000 is 5 minutes, so
		// 6 gives true. With a timeout of 0, 11 minutes gives false and 10081 minutes, one over
		// seven days, gives true.
		Object[][] cases = { {600000, 5, false }, {300000, 6, true }, {0, 11, false }, {0, 10081, true } };
		try {
			for (Object[] c : cases) {
				properties.set(STATRProperties.SETTINGS_WAIT_TIMEOUT_SEC, c[0]);
				properties.set(STATRProperties.SETTINGS_LAST_SERVER_ACTIVITY, new Date(now - (Integer) c[1] * 60000L));
				assertEquals(c[0] + " ms, " + c[1] + " min ago", c[2], sender.needToSend());
			}
		} finally {
			// The kept timeout and date are restored because other tests read the same properties.
			properties.set(STATRProperties.SETTINGS_WAIT_TIMEOUT_SEC, 600000);
			properties.set(STATRProperties.SETTINGS_LAST_SERVER_ACTIVITY, kept);
		}
	}

	@Test
	public void senderWithoutAListenerAnswersEmptyWhenThePostFails() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// No one listens on the free port, so the post fails; with no listener, send returns an
		// empty string.
		System.setProperty("http.proxyPort", String.valueOf(STATRTestRun.freePort()));
		assertEquals("", new STATRSender(STATRTestRun.params()).send("<event name=\"e\"/>"));
	}

	@Test
	public void processorArchitectureNamesTheFamily() {
		String arch = System.getProperty("os.arch");
		try {
			System.setProperty("os.arch", "x86_64");
			// x86_64 is reported as x64, while aarch64 comes back unchanged.
			assertEquals("x64", STATRSysInfo.getProcessorArchitecture());
			System.setProperty("os.arch", "aarch64");
			assertEquals("aarch64", STATRSysInfo.getProcessorArchitecture());
		} finally {
			System.setProperty("os.arch", arch);
		}
	}

	@Test
	public void utilsMapTimePeriodsTimeZonesAndPurchases() {
		// 3661000 ms is 1 h 1 min 1 s. Adding one day (86400000 ms) gives 90061000, which prints
		// with a leading day count.
		assertEquals("01:01:01", STATRUtils.timePeriodToXml(3661000));
		assertEquals("01 01:01:01", STATRUtils.timePeriodToXml(90061000));
		// 19800000 ms is 5.5 hours, so +05:30; -12600000 is -3.5 hours.
		assertEquals("+05:30", STATRUtils.timeZoneToString(19800000));
		assertEquals("-03:30", STATRUtils.timeZoneToString(-12600000));
		assertEquals("+00:00", STATRUtils.timeZoneToString(0));
		assertEquals("NonConsumables", STATRUtils.getPurchaseType(PurchaseType.NonConsumables.getValue()));
		assertEquals("Failed", STATRUtils.getPurchaseState(PurchaseState.Failed.getValue()));
		// Values outside the enums' ranges map to null.
		assertNull(STATRUtils.getPurchaseType(3));
		assertNull(STATRUtils.getPurchaseState(-1));
	}
}
