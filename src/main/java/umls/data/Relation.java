/*
 * Mutable pair of two strings, Rel and Rela, set together by the constructor or separately.
 */
package umls.data;

public class Relation {
	private String Rel;
	private String Rela;
	
	public Relation(String Rel, String Rela) {
		this.Rel=Rel;
		this.Rela=Rela;
	}
	
	public String GetRel(){
		return Rel;
	}
	
	public String GetRela(){
		return Rela;
	}
	
	public void SetRel(String Rel){
		this.Rel=Rel;
	}
	public void SetRela(String Rela){
		this.Rela=Rela;
	}

}
