/*
 * A caller's part: sets the library up, points its proxy at the statistics server on this machine
 * (the stand-in in stubs/), and makes events through each public call.
 * Run: java -cp "target/classes:target/lib/*" examples/STATRExample.java PORT
 */
import com.syvavio.client.bean.STATRInitParams;
import com.syvavio.client.bean.STATRParam;
import com.syvavio.client.bean.STATRParamType;
import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.event.STATREventAppFailure;
import com.syvavio.client.event.STATREventGeneric;
import com.syvavio.client.exception.STATRProxyResolutionException;
import com.syvavio.client.manager.Gender;
import com.syvavio.client.manager.PurchaseState;
import com.syvavio.client.manager.PurchaseType;
import com.syvavio.client.manager.STATRManager;
import com.syvavio.client.manager.listener.STATRListener;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class STATRExample {

	public static void main(String[] args) throws Exception {
		STATRInitParams params = new STATRInitParams();
		params.setProductKey("0123456789abcdef0123456789abcdef0123");
		params.setProductVersion("1.0");
		params.setClientName("Example client");

		// The listener and the proxy are set after instance and before appStart, the same order
		// STATRProxyTest uses.
		STATRManager manager = STATRManager.instance(params);
		manager.setStatrListener(new STATRListener() {
			public void onAbnormalTermination(STATREventAppFailure e) {
				// The event is checked for null before getXml is called.
				System.out.println("onAbnormalTermination: " + (e == null ? null : e.getXml()));
			}

			public void onGettingSettings(String settings) {
				System.out.println("onGettingSettings: " + settings);
			}

			public void onSendEventData(String url, String data) {
				System.out.println("onSendEventData: posted to " + url);
			}

			public void onException(Exception e) {
				System.out.println("onException: " + e);
			}

			public void onProxyFailure(STATRProxyResolutionException e) {
				System.out.println("onProxyFailure: " + e + ", cause " + e.getCause());
			}
		});
		manager.setProxySettings(new STATRProxySettings(null, "127.0.0.1", Integer.parseInt(args[0]), null));
		manager.appStart();

		STATREventGeneric event = new STATREventGeneric("document-opened", "report.txt");
		// STATRManagerTest expects non-ASCII text like this to reach the server unchanged.
		event.addTextParam("folder", "Café 日本");
		event.addNumericParam("pages", 12);
		event.addLog("log", "opened from the recent list");
		event.addError("warning", "read-only");
		manager.addCustomEvent(event);
		manager.addCustomEvent(new STATREventGeneric("button-clicked", "save"), "Editor");
		// The overloads add a window caption, and then a cursor point and window size, which the
		// tests see posted as mouse-cursorX/Y and window-width/height.
		manager.addCustomEvent(new STATREventGeneric("menu-opened", "file"), new Point(10, 20), "Editor",
				new Dimension(800, 600));

		manager.windowActivation("Settings", "Editor");
		manager.windowDeactivation("Settings", "Editor");

		// A timed event is made with a null value; the tests show its duration being posted as the
		// value, e.g. 00:00:01.
		manager.addTimedCustomEvent(new STATREventGeneric("export", null), "Editor");
		manager.addTimedCustomEvent(new STATREventGeneric("print", null));
		// Sleeping a little over a second makes the export duration read 00:00:01.
		Thread.sleep(1100);
		STATRParam format = new STATRParam("format", "pdf");
		// The type is set because, as STATRManagerTest shows, untyped params passed to
		// finishTimedEvent are left out.
		format.setType(STATRParamType.TEXT);
		manager.finishTimedEvent("export", Arrays.asList(format));
		// This finishes "print", which is never finished by name.
		manager.finishAllTimedEvent();

		manager.logFps(30, "menu");
		manager.logFps(60, "menu");
		// The tests show that changing the scene to "game" posts an FPS event for "menu" with
		// min=30 and max=60.
		manager.logFps(40, "game");
		manager.logUserProfileWithAgeAndGender(30, Gender.Female);
		// GregorianCalendar months start at 0, so 4 is May and the birthday posts as 1990-05-17.
		manager.logUserProfileWithBirthAndGender(new GregorianCalendar(1990, 4, 17).getTime(), Gender.Male);
		manager.logInAppPurchase("extra-pack", PurchaseType.NonConsumables, 1.99f, PurchaseState.Purchased, "user-1",
				"example-market");

		manager.send();
		manager.appFinish();
		System.out.println("finished: " + manager.isFinished());
	}
}
