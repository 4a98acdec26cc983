package com.syvavio.client.manager;

import com.syvavio.client.utils.STATRIOUtils;

import java.io.File;

import org.junit.Test;

/**
 * An earlier run kept settings without a timeout and with a last-activity date that can't be read.
 */
public class STATRKeptSettingsTest {

	@Test
	public void unreadableKeptSettingsAreFetchedAgain() throws Exception {
		STATRTestRun run = new STATRTestRun();
		run.statFolder.mkdirs();
		// No wait_timeout and a last activity date that cannot be parsed, so settings must be
		// fetched again.
		STATRIOUtils.write(new File(run.statFolder, "settings.properties"), "collect_data=true\nsend_data=true\n"
		        + "dev_send_data=true\nLAST_SERVER_ACTIVITY=yesterday\n");
		run.manager(STATRTestRun.params()).appStart();
		run.awaitSettings();
		// app-start arriving shows the run carried on instead of failing on the kept file.
		run.stubLine("name=app-start");
	}
}
