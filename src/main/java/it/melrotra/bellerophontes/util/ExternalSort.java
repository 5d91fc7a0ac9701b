package it.melrotra.bellerophontes.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a text file line by line in sorted temporary files, then merges them into one file. The
 * work is done by com.google.code.externalsorting.ExternalSort.
 */
public class ExternalSort {

	public static List<File> sortInBatch(File file, Comparator<String> cmp) throws IOException
	{
		return com.google.code.externalsorting.ExternalSort.sortInBatch(file, cmp);
	}

	/**
	 * At most maxtmpfiles temporary files are written, in the system temporary directory.
	 */
	public static List<File> sortInBatch(File file, Comparator<String> cmp, int maxtmpfiles, Charset cs) throws IOException
	{
		return com.google.code.externalsorting.ExternalSort.sortInBatch(file, cmp, maxtmpfiles, cs, null, false);
	}

	/**
	 * The temporary files are deleted once merged; returns the number of lines written.
	 */
	public static long mergeSortedFiles(List<File> files, File outputfile, Comparator<String> cmp) throws IOException
	{
		return com.google.code.externalsorting.ExternalSort.mergeSortedFiles(files, outputfile, cmp);
	}
}
