package it.melrotra.bellerophontes.createblastspanning;

import it.melrotra.bellerophontes.runnables.FastqConverterRunnable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs blastall -p blastn -m 8 against a formatdb'd FASTA. The query is cut into chunks of n reads, which run on
 * the given number of threads; the results are taken in chunk order.
 */
public class Blast {

	private ExecutorService executor;

	public Blast(int threads) {
		// daemon threads: a caller that skips close() after a failed run still lets the JVM end
		executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Writes, for each read of the query, its best hit as read|gene|partnerGene|hitGene|evalue: the query id
	 * (read|gene|partnerGene|) followed by the first '|' field of the subject id and the e-value. The output is
	 * created even when there is nothing to blast.
	 */
	public void launchBlastForHomologous(String query, String db, int n, String out) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(out));
		try {
			for (File m8 : blast(query, db, n)) {
				BufferedReader br = new BufferedReader(new FileReader(m8));
				String row;
				String oldread = null;
				while ((row = br.readLine()) != null) {
					String[] fields = row.split("\t");
					// the rows of a read come best first
					if (!fields[0].equals(oldread))
						bw.write(fields[0] + fields[1].split("\\|")[0] + "|" + fields[10] + "\n");
					oldread = fields[0];
				}
				br.close();
				m8.delete();
			}
		} finally {
			bw.close();
		}
	}

	/** Writes the -m 8 rows of the FASTQ's reads into out. */
	public void launchBlast(String fastq, String db, int n, File out) throws IOException {
		new FastqConverterRunnable(fastq, fastq + ".fa").run();
		BufferedWriter bw = new BufferedWriter(new FileWriter(out));
		try {
			for (File m8 : blast(fastq + ".fa", db, n)) {
				bw.write(new String(Files.readAllBytes(m8.toPath())));
				m8.delete();
			}
		} finally {
			bw.close();
		}
	}

	/** Blasts the FASTQ's reads with word size wordSize and writes their spanning lines, tagged with mate, into out. */
	public void launchElaborateBlast(String fastq, String db, int n, Writer out, int mateLength, String mate,
			String wordSize) throws IOException {
		// bowtie writes no --un file when every read aligns
		if (!new File(fastq).exists())
			return;
		new FastqConverterRunnable(fastq, fastq + ".fa").run();
		for (File m8 : blast(fastq + ".fa", db, n, "-W", wordSize)) {
			CreateSpanning.writeSpanning(new FileInputStream(m8), out, mateLength, mate);
			m8.delete();
		}
	}

	public void close() {
		executor.shutdown();
	}

	/** Cuts the FASTA into chunks of n records and blasts each on the pool; returns the -m 8 files in chunk order. */
	private List<File> blast(String fasta, String db, int n, String... options) throws IOException {
		List<Future<File>> results = new ArrayList<Future<File>>();
		BufferedReader br = new BufferedReader(new FileReader(fasta));
		BufferedWriter chunk = null;
		int records = 0;
		String line;
		while ((line = br.readLine()) != null) {
			if (line.startsWith(">") && records++ % n == 0) {
				if (chunk != null) {
					chunk.close();
					results.add(submit(fasta + "." + results.size(), db, options));
				}
				chunk = new BufferedWriter(new FileWriter(fasta + "." + results.size()));
			}
			if (chunk != null)
				chunk.write(line + "\n");
		}
		br.close();
		if (chunk != null) {
			chunk.close();
			results.add(submit(fasta + "." + results.size(), db, options));
		}
		List<File> m8 = new ArrayList<File>();
		try {
			for (Future<File> result : results)
				m8.add(result.get());
		} catch (InterruptedException e) {
			throw new IOException(e);
		} catch (ExecutionException e) {
			throw new IOException(e.getCause());
		}
		return m8;
	}

	private Future<File> submit(final String chunk, final String db, final String... options) {
		return executor.submit(new Callable<File>() {
			@Override
			public File call() throws Exception {
				List<String> command = new ArrayList<String>(Arrays.asList("blastall", "-p", "blastn", "-d", db, "-i",
						chunk, "-m", "8", "-o", chunk + ".m8"));
				command.addAll(Arrays.asList(options));
				Process p = new ProcessBuilder(command).inheritIO().start();
				if (p.waitFor() != 0)
					throw new IOException("blastall failed on " + chunk);
				new File(chunk).delete();
				return new File(chunk + ".m8");
			}
		});
	}
}
