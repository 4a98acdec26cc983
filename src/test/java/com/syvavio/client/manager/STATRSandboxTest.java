/*
 * With setUseSandbox(true), both the settings request and the event post are expected to go to the
 * sandbox host, and the app-start event still arrives.
 */
package com.syvavio.client.manager;

import com.syvavio.client.bean.STATRInitParams;

import org.junit.Test;

public class STATRSandboxTest {

	@Test
	public void settingsAndEventsGoToTheSandbox() throws Exception {
		STATRTestRun run = new STATRTestRun();
		STATRInitParams params = STATRTestRun.params();
		params.setUseSandbox(true);
		run.manager(params).appStart();
		run.stubLine("GET http://sandbox.stats-service.example/get_settings.php");
		run.stubLine("POST http://sandbox.stats-service.example/index.php?version=2&key=" + STATRTestRun.KEY);
		run.stubLine("name=app-start");
	}
}
