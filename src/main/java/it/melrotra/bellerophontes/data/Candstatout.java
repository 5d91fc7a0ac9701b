/*
 * A serializable holder with one package-private list of read ids, which the constructor leaves
 * null.
 */
package it.melrotra.bellerophontes.data;

import java.io.Serializable;
import java.util.List;

public class Candstatout implements Serializable {
	
	private static final long serialVersionUID = -3372078386754721943L;
	
	List<String> reads_id;
	
	public Candstatout ()
	{
		
	}
}
