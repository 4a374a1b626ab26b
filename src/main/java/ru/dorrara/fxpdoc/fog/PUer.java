/*
 * Plain holder for one UER entry with its full and short names; it is not a JPA entity. POptions
 * loads lists of these from XML, and PUerConverter maps each UER to one of the two names.
 */
package ru.dorrara.fxpdoc.fog;

public class PUer { 
	private String UERNAME;
	private String UER;
	private String UERSHORTNAME;
	
	public String getUERSHORTNAME() {
		return UERSHORTNAME;
	}

	public void setUERSHORTNAME(String uERSHORTNAME) {
		UERSHORTNAME = uERSHORTNAME;
	}

	public String getUERNAME() {
		return UERNAME;
	}

	public void setUERNAME(String uERNAME) {
		UERNAME = uERNAME;
	}

	public String getUER() {
		return UER;
	}

	public void setUER(String uER) {
		UER = uER;
	}
}
