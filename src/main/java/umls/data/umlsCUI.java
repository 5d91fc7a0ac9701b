/*
 * Declares private cui and aui strings and a no-argument constructor.
 */
package umls.data;

public class umlsCUI 
{
	private String cui;
	
	private String aui;
	
	public umlsCUI() 
	{
		super();
	}
	
}
