package it.melrotra.bellerophontes.runnables;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes each 4-line FASTQ record as a FASTA record: the header without '@' and the sequence line.
 */
public class FastqConverterRunnable implements Runnable {

	private String fastq;
	private String fasta;

	public FastqConverterRunnable(String fastq, String fasta)
	{
		this.fastq = fastq;
		this.fasta = fasta;
	}

	@Override
	public void run()
	{
		try {
			BufferedReader br = new BufferedReader(new FileReader(fastq));
			BufferedWriter bw = new BufferedWriter(new FileWriter(fasta));
			String header;
			while ((header = br.readLine()) != null) {
				String sequence = br.readLine();
				// the '+' line and the qualities are dropped
				br.readLine();
				br.readLine();
				bw.write(">" + header.substring(1) + "\n" + sequence + "\n");
			}
			bw.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
