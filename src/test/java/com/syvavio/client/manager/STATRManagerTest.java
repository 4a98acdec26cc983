package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvavio.client.bean.STATRParam;
import com.syvavio.client.bean.STATRParamType;
import com.syvavio.client.event.STATREventGeneric;
import com.syvavio.client.utils.STATRIOUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of one started run, against the stand-in server.
 */
public class STATRManagerTest {
	private static STATRTestRun run;
	private static STATRManager manager;

	@BeforeClass
	public static void start() throws Exception {
		// The default locale is France so the start event's location-ISO3 can be expected as FRA.
		Locale.setDefault(Locale.FRANCE);
		run = new STATRTestRun();
		manager = run.manager(STATRTestRun.params());
		manager.setActive(false);
		manager.appStart();
		run.stubLine("name=app-start");
	}

	@Test
	public void startKeepsTheStatFolderFetchesSettingsAndPostsSystemInfo() throws Exception {
		assertTrue(STATRIOUtils.loadFromFile(new File(run.statFolder, "installation.key")).endsWith("bcdef0123"));
		assertTrue(new File(run.statFolder, "settings.properties").exists());
		run.awaitSettings();
		assertEquals("collect_data=1&send_data=1&wait_timeout=600000&error_code=0", run.settings.get(0));
		String start = run.stubLine("name=app-start");
		for (String param : new String[] {"client-name=Test client", "app-version=1.0", "os-name=", "processor-count=",
		        "memory-physical-Mb=", "monitors-count=1", "monitor-0-width=", "location-ISO3=FRA", "language-UI=" }) {
			assertTrue(param + " in " + start, start.contains(param));
		}
	}

	@Test
	public void customEventsArePostedWithTheirTypedParams() throws Exception {
		STATREventGeneric event = new STATREventGeneric("custom-1", "v1");
		event.addTextParam("text", "t");
		event.addNumericParam("number", 7);
		event.addLog("log", "l");
		event.addError("error", "e");
		event.addParam("plain", "p");
		event.addParam("typed", "x", STATRParamType.TEXT);
		// An empty name, a null text value and a 256-character error value are each dropped;
		// STATRRulesTest shows 255 characters are still kept.
		event.addParam("", "dropped");
		event.addTextParam("dropped-null", null);
		event.addError("dropped-long", new String(new char[256]).replace('\0', 'a'));
		manager.addCustomEvent(event);
		manager.addCustomEvent(new STATREventGeneric("custom-2", "v2"), "Main");
		manager.addCustomEvent(new STATREventGeneric("custom-3", null), new Point(3, 4), "Main", new Dimension(5, 6));
		manager.send();
		String line = run.stubLine("name=custom-1");
		assertTrue(line, line.contains("value=v1 ") && line.contains("| text=t (text) | number=7 (numeric) | log=l (log)"
		        + " | error=e (error) | plain=p | typed=x (text)"));
		assertFalse(line, line.contains("dropped"));
		// The "+" expects the machine's zone offset to be zero or positive; timeZoneToString
		// prints +00:00 for zero.
		assertTrue(run.stubLine("name=custom-2").contains("value=v2 tz=+"));
		assertTrue(run.stubLine("name=custom-2").contains("| window-caption=Main"));
		// A null event value is posted as an empty value.
		assertTrue(run.stubLine("name=custom-3").contains("value= tz="));
		assertTrue(run.stubLine("name=custom-3").contains(
		        "| mouse-cursorX=3 | mouse-cursorY=4 | window-width=5 | window-height=6"));
	}

	@Test
	public void timedEventsArePostedWithTheirDurationAndParams() throws Exception {
		manager.addTimedCustomEvent(new STATREventGeneric("timed-1", null));
		manager.addTimedCustomEvent(new STATREventGeneric("timed-2", null), "Main");
		manager.addTimedCustomEvent(new STATREventGeneric("timed-3", null), new Point(1, 2), "Main", null);
		// Sleeping past one second makes each duration read 00:00:01.
		Thread.sleep(1100);
		STATRParam typed = new STATRParam("format", "pdf");
		// NUMERIC is set on the non-numeric "pdf", and the type is posted as set; the untyped
		// param beside it is left out.
		typed.setType(STATRParamType.NUMERIC);
		manager.finishTimedEvent("timed-1", Arrays.asList(typed, new STATRParam("untyped", "skipped")));
		// This closes timed-2 and timed-3, which are never finished by name.
		manager.finishAllTimedEvent();
		manager.send();
		String line = run.stubLine("name=timed-1");
		assertTrue(line, line.contains("value=00:00:01 ") && line.contains("| format=pdf (numeric)"));
		assertFalse(line, line.contains("untyped"));
		assertTrue(run.stubLine("name=timed-2").contains("value=00:00:01 "));
		assertTrue(run.stubLine("name=timed-3").contains("mouse-cursorX=1"));
	}

	@Test
	public void windowFocusEventsCarryTheCaptionAndTheParentCaption() throws Exception {
		manager.windowActivation("Settings", "Main");
		manager.windowDeactivation("Settings", "Main");
		manager.windowActivation("Dialog");
		manager.windowDeactivation("Dialog");
		manager.send();
		run.stubLine("name=window-activation", "window-caption=Settings | parent-window-caption=Main");
		run.stubLine("name=window-deactivation", "window-caption=Settings | parent-window-caption=Main");
		// The one-argument call is still expected to post parent-window-caption=Main, the parent
		// given by the earlier calls.
		run.stubLine("name=window-activation", "window-caption=Dialog | parent-window-caption=Main");
		run.stubLine("name=window-deactivation", "window-caption=Dialog | parent-window-caption=Main");
	}

	@Test
	public void fpsEventReportsMinAndMaxWhenTheSceneChanges() throws Exception {
		manager.logFps(30, "menu");
		manager.logFps(60, "menu");
		manager.logFps(40, "game");
		manager.send();
		// The scene change to "game" posts the FPS event for "menu" with min 30 and max 60; the 40
		// logged for game is not in it.
		run.stubLine("name=FPS", "min=30 | max=60 | window-caption=menu");
	}

	@Test
	public void userProfileEvents() throws Exception {
		manager.logUserProfileWithAgeAndGender(30, Gender.Female);
		// Months start at 0, so 4 is May, as the expected 1990-05-17 shows.
		manager.logUserProfileWithBirthAndGender(new GregorianCalendar(1990, 4, 17).getTime(), Gender.Male);
		manager.send();
		run.stubLine("name=user-profile", "age=30 | gender=female");
		run.stubLine("name=user-profile", "birthday=1990-05-17T00:00:00 | gender=male");
	}

	@Test
	public void inAppPurchaseEvent() throws Exception {
		manager.logInAppPurchase("pack", PurchaseType.Subscriptions, 1.5f, PurchaseState.Restored, "user-1", "market-1");
		manager.send();
		// The float 1.5 posts as "1.5", and type and state post as the enum names STATRUtils maps
		// their values to.
		run.stubLine("name=purchase",
		        "name=pack | type=Subscriptions | cost=1.5 | state=Restored | user-id=user-1 | market=market-1");
	}

	@Test
	public void sendPostsTheQueueAndTheStoredFilesThenDeletesThem() throws Exception {
		manager.addCustomEvent(new STATREventGeneric("stored", "s"));
		// store() moves the queued event into an event- file, so the send has to post both the
		// file's event and the newly queued one, then delete the file.
		STATRCollector.instance().store();
		File[] stored = STATRCollector.instance().getPersistanceManager().getEventsFiles();
		assertEquals(1, stored.length);
		manager.addCustomEvent(new STATREventGeneric("queued", "q"));
		manager.send();
		run.stubLine("name=stored");
		run.stubLine("name=queued");
		assertFalse(stored[0].exists());
	}

	@Test
	public void preferableStorageTakesTheEventsStoredFromThenOn() throws Exception {
		File folder = Files.createTempDirectory(Paths.get("target"), "storage").toFile();
		// Files stored from here on go to the new folder, and the statFolder gets none. The
		// finally block restores the folder so later tests find their files in statFolder.
		manager.setPreferableStorage(folder.getPath());
		try {
			manager.addCustomEvent(new STATREventGeneric("preferred", "p"));
			STATRCollector.instance().store();
			File[] stored = run.files(folder, "event-");
			assertEquals(1, stored.length);
			assertEquals(0, run.files(run.statFolder, "event-").length);
			manager.send();
			run.stubLine("name=preferred");
			assertFalse(stored[0].exists());
		} finally {
			manager.setPreferableStorage(run.statFolder.getPath());
		}
	}

	@Test
	public void overLongQueueIsStoredInFilesAndSentLater() throws Exception {
		STATREventGeneric first = new STATREventGeneric("spilled", "first");
		first.addTextParam("text", "Café 日本");
		manager.addCustomEvent(first);
		String filler = new String(new char[250]).replace('\0', 'f');
		// Events with 250-character fillers are added until the queue spills into its first event-
		// file. The check that i stays under 200 fails the test instead of looping forever.
		for (int i = 0; run.files(run.statFolder, "event-").length == 0; i++) {
			assertTrue(i < 200);
			STATREventGeneric event = new STATREventGeneric("filler", "f");
			event.addTextParam("filler", filler);
			manager.addCustomEvent(event);
		}
		// The spilled event must not be posted before send.
		assertNull(run.findStubLine("name=spilled"));
		manager.send();
		// The non-ASCII text must survive being written to the file and read back.
		assertTrue(run.stubLine("name=spilled").endsWith("| text=Café 日本 (text)"));
		assertEquals(0, run.files(run.statFolder, "event-").length);
	}

	@Test
	public void listenerHearsSettingsSentDataStartAndExceptions() throws Exception {
		run.awaitSettings();
		assertTrue(run.abnormalTerminations > 0);
		assertTrue(run.sentData.get(0).contains("name=\"app-start\""));
		assertEquals("http://data1.stats-service.example/index.php?version=2&key=" + STATRTestRun.KEY, run.urls.get(0));
		// The NullPointerException from a null event is expected at the listener's onException and
		// not thrown to the caller, since the test goes on after the call.
		manager.addCustomEvent(null);
		assertTrue(run.exceptions.get(run.exceptions.size() - 1) instanceof NullPointerException);
	}

	@Test
	public void backgroundLoopDoesNothingWhileInactive() throws Exception {
		run.awaitSettings();
		assertFalse(manager.isActive());
		assertEquals(0, STATRCollector.instance().getQueue().getCurrentQueueState());
		assertNotNull(run.findStubLine("name=app-start"));
	}
}
