/*
 * Keeps one appending FileWriter per file name under a shared directory and caps how many are open
 * at once. setDir must run before getWriter, because the path is the directory joined with the
 * name. close flushes and closes every writer, then starts a fresh map with the same cap.
 */
package it.melrotra.bellerophontes.createblastspanning;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

class WritersHolder {
	private static final int MAXFILEOPENED = 500;
	private static String directory;
	/**
	 * The map keeps insertion order, so when a put raises the size to 501 the earliest-opened
	 * writer is flushed, closed and dropped, not the least recently used one. A later getWriter
	 * for that name reopens the file in append mode, so earlier lines stay.
	 */
	private static LinkedHashMap<String, FileWriter> writers = new LinkedHashMap<String, FileWriter>() {
		private static final long serialVersionUID = 4549986521375801971L;
		@Override
		public boolean removeEldestEntry(Map.Entry<String, FileWriter> eldest) {
			boolean full = size() > MAXFILEOPENED; 
			if (full) {
				FileWriter output = eldest.getValue();
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return full;
		}
	};

	static synchronized FileWriter getWriter(String filename) throws IOException {
		FileWriter outputwriter = writers.get(filename);
		if (outputwriter == null) {
			outputwriter = new FileWriter(directory + "/" + filename, true);
			writers.put(filename, outputwriter);
		} 
		return outputwriter;
	}
	public static void setDir(File output_folder) {
		directory = output_folder.getAbsolutePath();
	}
	public static void close() throws IOException {
		for (FileWriter fw : writers.values()) {
			fw.flush();
			fw.close();
		}
		writers = new LinkedHashMap<String, FileWriter>() {
			private static final long serialVersionUID = 4549986521375801971L;
			@Override
			public boolean removeEldestEntry(Map.Entry<String, FileWriter> eldest) {
				boolean full = size() > MAXFILEOPENED; 
				if (full) {
					FileWriter output = eldest.getValue();
					try {
						output.flush();
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return full;
			}
		};
	}
}
