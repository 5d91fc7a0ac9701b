/*
 * Converts two FASTQ files to FASTA through CreateSamples.main and compares each output with the
 * expected records.
 */
package it.melrotra.bellerophontes;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

public class CreateSamplesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsBothFastqFilesToFasta() throws Exception {
		File fq1 = TestFiles.write(tmp.newFile("r_1.fq"), "@B-1", "ACGTAC", "+B-1", "IIIIII", "@B-2", "GGGTTT", "+B-2", "IIIIII");
		File fq2 = TestFiles.write(tmp.newFile("r_2.fq"), "@B-1", "TTTAAA", "+B-1", "IIIIII");
		File fa1 = new File(tmp.getRoot(), "r_1.fa");
		File fa2 = new File(tmp.getRoot(), "r_2.fa");
		// CreateSamples loads or writes properties.config in the working directory
		File config = new File("properties.config");
		// properties.config is deleted afterwards only if this test created it, so a file already
		// in the working directory is kept.
		boolean hadConfig = config.exists();
		try {
			CreateSamples.main(new String[] { "-fastq1", fq1.getPath(), "-fastq2", fq2.getPath(), "-output_dir",
					tmp.getRoot().getPath(), "-o1", fa1.getPath(), "-o2", fa2.getPath() });
		} finally {
			if (!hadConfig)
				config.delete();
		}

		// Each four-line FASTQ record becomes a header with the read name and one sequence line,
		// and the quality lines are dropped.
		assertEquals(">B-1\nACGTAC\n>B-2\nGGGTTT\n", TestFiles.read(fa1));
		assertEquals(">B-1\nTTTAAA\n", TestFiles.read(fa2));
	}
}
