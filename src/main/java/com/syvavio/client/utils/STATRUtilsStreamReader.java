package com.syvavio.client.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that collects what a process prints, each line followed by the platform separator.
 */
public class STATRUtilsStreamReader extends Thread {
	private final InputStream stream;
	/**
	 * StringBuffer, since getResult is called from another thread than the one appending.
	 */
	private final StringBuffer result = new StringBuffer();

	public STATRUtilsStreamReader(InputStream stream) {
		this.stream = stream;
	}

	@Override
	public void run() {
		// Decodes with the platform's default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		try {
			String s;
			while ((s = br.readLine()) != null) {
				result.append(s);
				result.append(System.getProperty("line.separator"));
			}
		}
		catch (IOException ex) {
		}
		finally {
			try {
				br.close();
			}
			catch (IOException ex) {
			}
		}
	}

	/**
	 * @return what was read so far; complete once the thread has ended
	 */
	public String getResult() {
		return result.toString();
	}
}
