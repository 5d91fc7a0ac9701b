/*
 * Mutable pair of a TUI and its type name, as read from SemGroups.txt.
 */
package umls.data;

public class SemanticType {
	private String TUI;
	private String STY;
	
	public SemanticType(String tui, String sty){
		TUI = tui;
		STY = sty;
	}
	
	public String GetTUI(){
		return TUI;
	}
	
	public String GetSTY(){
		return STY;
	}
	public void SetTUI(String TUI){
		this.TUI=TUI;
	}
	
	public void SetSTY(String STY){
		this.STY=STY;
	}
}
