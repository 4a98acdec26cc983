package com.syvavio.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.event.STATREventGeneric;

import org.junit.Test;

/**
 * The proxy taken from the JVM's settings, then one the caller sets, which fails, then none, then the working
 * one again.
 */
public class STATRProxyTest {

	@Test
	public void trafficGoesThroughTheProxyAndAFailureSendsNothing() throws Exception {
		STATRTestRun run = new STATRTestRun();
		// The proxy is first taken from the JVM's http.proxy properties.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(run.port));
		STATRManager manager = STATRManager.instance(STATRTestRun.params());
		manager.setStatrListener(run);
		manager.appStart();
		run.stubLine("name=app-start");
		run.awaitSettings();
		assertEquals(0, run.proxyFailures.size());

		// Nothing listens on a free port, so the post fails and onProxyFailure fires once.
		manager.setProxySettings(new STATRProxySettings(null, "127.0.0.1", STATRTestRun.freePort(), null));
		manager.addCustomEvent(new STATREventGeneric("held", "h"));
		manager.send();
		assertEquals(1, run.proxyFailures.size());
		// The held event is kept, not lost; it is posted once the working proxy is back.
		assertNull(run.findStubLine("name=held"));
		// Clearing the proxy also fails here, a second failure.
		manager.setProxySettings(null);
		manager.send();
		assertEquals(2, run.proxyFailures.size());

		manager.setProxySettings(run.stubProxy());
		manager.send();
		run.stubLine("name=held");
	}
}
