/*
 * Runs the UMLS jobs as separate JVMs on the test's class path, each in a temporary folder seeded
 * with the two configuration files, and checks their merged output. Keywords builds search queries
 * from the related concepts of allowed semantic types, and KeywordsProva prints the allowed types
 * and the concept tree of vegf. PathwaysFilter is pointed at a local HTTP service started from a
 * data file and must write the genes it finds.
 */
package umls.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import it.melrotra.TestFiles;

/**
 * The three UMLS jobs, each run as its own process in a folder holding umls/confsem.txt (unless
 * the test writes its own) and umls/SemGroups.txt, against the MariaDB that .ci/run starts and loads with
 * src/test/resources/umls_test_rows.sql.
 */
public class UmlsJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies each configuration file only if the test has not already written its own. The child
	 * runs in the temporary folder, so relative names such as confsem.txt resolve there, and its
	 * stdout and stderr are merged into output.log, which is returned.
	 */
	private String run(String... args) throws Exception {
		for (String name : new String[] { "confsem.txt", "SemGroups.txt" })
			if (!new File(tmp.getRoot(), name).exists())
				Files.copy(new File("umls", name).toPath(), new File(tmp.getRoot(), name).toPath());
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Dumls.url=jdbc:mysql://127.0.0.1:3306/"));
		// Appended after the umls.url option, so a leading -D argument such as pathways.url still
		// comes before the class name.
		command.addAll(Arrays.asList(args));
		File log = new File(tmp.getRoot(), "output.log");
		Process process = new ProcessBuilder(command).directory(tmp.getRoot()).redirectErrorStream(true)
				.redirectOutput(log).start();
		// A run longer than 60 seconds is killed and fails the timeout assertion with its log.
		// That assertion comes first because exitValue throws on a process that has not ended.
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		if (!ended)
			process.destroyForcibly();
		String output = TestFiles.read(log);
		assertTrue("still running after 60 s: " + output, ended);
		assertEquals(output, 0, process.exitValue());
		return output;
	}

	@Test
	public void keywordsWritesOneQueryPerAllowedRelatedConceptOfEachGene() throws Exception {
		String output = run("umls.data.Keywords", "-c", "confsem.txt", "-g", "ABL1:vegf", "-p", "leukemia");
		TreeSet<String> queries = new TreeSet<String>();
		for (String line : output.split("\n"))
			if (line.startsWith("leukemia AND "))
				queries.add(line);
		// Angiogenesis and the kinase activity are of types outside GENE and DISO; PDGFA is a SIB.
		assertEquals(new TreeSet<String>(Arrays.asList("leukemia AND ABL1 AND BCR gene",
				"leukemia AND ABL1 AND Chronic myeloid leukemia", "leukemia AND vegf AND KDR gene",
				"leukemia AND vegf AND Neoplasm")), queries);
		assertTrue(output.contains("\tAlternative: ABL1 AND BCR gene\n"));
		// -p is optional
		assertTrue(run("umls.data.Keywords", "-c", "confsem.txt", "-g", "ABL1").contains("\tAlternative: ABL1 AND BCR gene\n"));
	}

	@Test
	public void keywordsProvaPrintsTheAllowedTypesAndTheConceptTreeOfVegf() throws Exception {
		String output = run("umls.data.KeywordsProva");
		// Splitting on the separator line puts the allowed types in parts[0] and the vegf tree in
		// parts[1]; T042 appears in the tree but must not be among the allowed types.
		String[] parts = output.split("\t\t---\t\t\n");
		assertTrue(parts[0].contains("\nT028 Gene or Genome\n"));
		assertTrue(parts[0].contains("\nT191 Neoplastic Process\n"));
		assertFalse(parts[0].contains("T042"));
		assertEquals("TermName: vegf\nConcept List: \nC9000001 VEGFA gene\n"
				+ "\tC9000002 [KDR gene] RO/interacts_with T028 Gene or Genome\n"
				+ "\tC9000003 [Neoplasm] RO/associated_with T191 Neoplastic Process\n"
				+ "\tC9000004 [Angiogenesis] RO/has_physiologic_effect T042 Organ or Tissue Function\n\n", parts[1]);
	}

	@Test
	public void pathwaysFilterWritesTheNeighboursOfTheHitsOfTheExpandedTerms() throws Exception {
		int port;
		// Binding port 0 on loopback picks a free port, which is released again so the service can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PathwaysService.java",
				"" + port, "src/test/resources/pathways_data.txt").inheritIO().start();
		try {
			// Polls up to 300 times, 100 ms apart, until the service accepts a connection; if it
			// never does, the test goes on anyway.
			for (int i = 0; i < 300; i++) {
				try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
					break;
				} catch (java.io.IOException e) {
					Thread.sleep(100);
				}
			}
			// Chronic myeloid leukemia (DISO) is allowed by the groups that PathwaysFilter adds.
			TestFiles.write(tmp.newFile("confsem.txt"), "GENE");
			String output = run("-Dpathways.url=http://127.0.0.1:" + port + "/pc/webservice.do",
					"it.melrotra.bellerophontes.pathways.PathwaysFilter");
			assertTrue(output.contains("TermType [term1=leukemia, term2=ABL1, term3=BCR gene]\n"));
			assertTrue(output.contains("TermType [term1=leukemia, term2=ABL1, term3=Chronic myeloid leukemia]\n"));
			assertEquals("ABL1\nBCR\nGRB2\n", TestFiles.read(new File(tmp.getRoot(), "pathwaysgene.txt")));
		} finally {
			// Stops the service process even when an assertion fails.
			service.destroy();
		}
	}
}
