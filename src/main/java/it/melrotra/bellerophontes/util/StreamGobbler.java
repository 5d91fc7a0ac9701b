package it.melrotra.bellerophontes.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a child process's output or error stream to the given stream until it ends, so the child
 * never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {

	private InputStream input;
	private OutputStream output;

	public StreamGobbler(InputStream input, OutputStream output)
	{
		this.input = input;
		this.output = output;
		setDaemon(true);
	}

	@Override
	public void run()
	{
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
