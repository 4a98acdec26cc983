/*
 * Sets up one test's environment. The constructor points user.home at a fresh temp folder and
 * launches stubs/StatsServer.java on a free port, and a daemon thread copies the stub's output
 * into stubLines. manager() builds the manager with this object as listener and the stub as HTTP
 * proxy, and the listener callbacks fill the synchronized lists that tests inspect. stubLine and
 * awaitSettings poll with a 20-second limit, so tests call them after triggering work on the
 * manager.
 */
package com.syvavio.client.manager;

import static org.junit.Assert.fail;

import com.syvavio.client.bean.STATRInitParams;
import com.syvavio.client.bean.STATRProxySettings;
import com.syvavio.client.event.STATREventAppFailure;
import com.syvavio.client.exception.STATRProxyResolutionException;
import com.syvavio.client.manager.listener.STATRListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A test's run of the library as a caller has it: a fresh user.home, the stand-in server of stubs/
 * started as a process and reached as the proxy, and a listener that records every callback.
 */
class STATRTestRun implements STATRListener {
	/**
	 * Used both as the product key in params() and inside statFolder's path, so the two agree for
	 * tests that read files there.
	 */
	static final String KEY = "0123456789abcdef0123456789abcdef0123";

	/**
	 * Every output line of the stub process, one per posted event among them; iterating needs the
	 * list's lock, as findStubLine takes it.
	 */
	final List<String> stubLines = Collections.synchronizedList(new ArrayList<String>());
	final List<String> settings = Collections.synchronizedList(new ArrayList<String>());
	final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
	final List<String> sentData = Collections.synchronizedList(new ArrayList<String>());
	final List<Exception> exceptions = Collections.synchronizedList(new ArrayList<Exception>());
	final List<STATRProxyResolutionException> proxyFailures = Collections
	        .synchronizedList(new ArrayList<STATRProxyResolutionException>());
	volatile int abnormalTerminations;
	final File home;
	final File statFolder;
	final int port;
	private Process stub;

	/**
	 * Starts the stand-in with the given settings (collect_data send_data wait_timeout error_code)
	 * and points user.home at a new folder under target/.
	 */
	STATRTestRun(String... stubSettings) throws Exception {
		// The temp folder is created under target, which must exist in the working directory; the
		// absolute path keeps user.home independent of it.
		home = Files.createTempDirectory(Paths.get("target"), "home").toFile().getAbsoluteFile();
		System.setProperty("user.home", home.getPath());
		statFolder = new File(home, "Software Statistics Service/" + KEY + "/1.0");
		port = freePort();
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + "/bin/java");
		// Launches the single .java source file directly, resolved against the working directory.
		command.add("stubs/StatsServer.java");
		command.add(String.valueOf(port));
		Collections.addAll(command, stubSettings);
		// Merged stderr means launcher or compile errors also end up in stubLines and show in
		// timeout messages.
		stub = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(stub.getInputStream(),
		        StandardCharsets.UTF_8));
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						stubLines.add(line);
					}
				} catch (Exception e) {
				}
			}
		};
		// Daemon so the reader never keeps the JVM alive; its loop ends when the stub's output
		// closes.
		thread.setDaemon(true);
		thread.start();
		// Blocks until the stub prints its listening line, so no request reaches the port before
		// the server is up.
		stubLine("listening");
		// Stubs are destroyed only at JVM exit, so each run's stub stays up for the rest of the
		// test JVM.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				stub.destroy();
			}
		});
	}

	/**
	 * Binding port 0 lets the OS pick an unused port; closing the socket frees it for the stub to
	 * bind.
	 */
	static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	static STATRInitParams params() {
		STATRInitParams params = new STATRInitParams();
		params.setProductKey(KEY);
		params.setProductVersion("1.0");
		params.setClientName("Test client");
		return params;
	}

	/**
	 * The manager as a caller makes it, with this listener and the stand-in as proxy.
	 */
	STATRManager manager(STATRInitParams params) {
		STATRManager manager = STATRManager.instance(params);
		manager.setStatrListener(this);
		manager.setProxySettings(stubProxy());
		return manager;
	}

	STATRProxySettings stubProxy() {
		return new STATRProxySettings(null, "127.0.0.1", port, null);
	}

	/**
	 * Waits for the first line of the stand-in that holds every part, and returns it.
	 */
	String stubLine(final String... parts) throws Exception {
		// A one-element array lets the anonymous Callable hand the matching line back to this
		// method.
		final String[] found = new String[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = findStubLine(parts);
				return found[0] != null;
			}
		}, "the stand-in to print " + String.join(" and ", parts) + "; it printed " + stubLines);
		return found[0];
	}

	String findStubLine(String... parts) {
		synchronized (stubLines) {
			for (String line : stubLines) {
				boolean all = true;
				for (String part : parts) {
					// A line matches only if it contains every part; with no parts, the first line
					// matches.
					all &= line.contains(part);
				}
				if (all) {
					return line;
				}
			}
		}
		return null;
	}

	static void await(Callable<Boolean> condition, String what) throws Exception {
		// The deadline is 20 seconds ahead and the condition is polled every 50 ms; fail throws,
		// so the loop never outlives the deadline.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Waits for the settings answer, then lets the background loop run on a moment.
	 */
	void awaitSettings() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !settings.isEmpty();
			}
		}, "the settings");
		// The extra second lets the manager act on the settings, for example posting stored
		// events, before the test asserts.
		Thread.sleep(1000);
	}

	File[] files(File folder, String prefix) {
		File[] files = folder.listFiles();
		List<File> result = new ArrayList<File>();
		// A missing folder gives null from listFiles and yields an empty array here.
		for (File file : files == null ? new File[0] : files) {
			if (file.getName().startsWith(prefix)) {
				result.add(file);
			}
		}
		return result.toArray(new File[0]);
	}

	public void onAbnormalTermination(STATREventAppFailure e) {
		abnormalTerminations++;
	}

	public void onGettingSettings(String settings) {
		this.settings.add(settings);
	}

	/**
	 * url and data are appended in the same callback, keeping the two lists in step.
	 */
	public void onSendEventData(String url, String data) {
		urls.add(url);
		sentData.add(data);
	}

	public void onException(Exception e) {
		exceptions.add(e);
	}

	public void onProxyFailure(STATRProxyResolutionException exception) {
		proxyFailures.add(exception);
	}
}
