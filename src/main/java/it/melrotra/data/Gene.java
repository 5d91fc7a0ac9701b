/*
 * Holds a name plus start and end positions, with no accessors.
 */
package it.melrotra.data;

public class Gene {
	private String name;
	private int start;
	private int end;
}
