/*
 * Adds one read twice to a junction with different second-mate CIGARs, calls
 * RemoveFloatingFragments and checks the single read that is left.
 */
package it.melrotra;

import static org.junit.Assert.assertEquals;

import net.sf.samtools.TextCigarCodec;

import org.junit.Test;

public class PutativeJunctionTest {

	@Test
	public void mergedHitsOfAReadKeepTheirSpliceGaps() {
		TextCigarCodec cigar = TextCigarCodec.getSingleton();
		PutativeJunction junction = new PutativeJunction("J1", "100", "5000", "+", "-");
		junction.addSpanningRead(new SpanningReadInfo("r1", "chr1", "chr2", "100", "5000", cigar.decode("10M5N20M"),
				cigar.decode("30M")));
		junction.addSpanningRead(new SpanningReadInfo("r1", "chr1", "chr2", "100", "5000", cigar.decode("10M5N20M"),
				cigar.decode("12M3N18M")));
		junction.RemoveFloatingFragments();
		// The read count drops to 1, and the N gaps 5N and 3N stay in the CIGARs.
		assertEquals("J1 1 + -\n\tr1\tchr1\t100\t10M5N20M\tchr2\t5000\t12M3N15M", junction.toString());
	}
}
