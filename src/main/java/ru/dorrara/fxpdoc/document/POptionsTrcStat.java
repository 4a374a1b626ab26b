/*
 * Holds a document id, the id of the account card the document was executed in, and a state
 * string. All three are final, set once in the constructor and only read after that.
 */
package ru.dorrara.fxpdoc.document;

public class POptionsTrcStat
{
	private final long ITRCNUM, ITRCANUM; //ID документа и карточки счета в которой документ исполнен 
	private final String CTRCSTATE; 
	
	public POptionsTrcStat(long ITRCNUM, long ITRCANUM, String CTRCSTATE)
	{
		this.ITRCNUM = ITRCNUM;
		this.ITRCANUM = ITRCANUM;
		this.CTRCSTATE = CTRCSTATE;
	}
	
	public long getITRCNUM()
	{
		return ITRCNUM;
	}
	
	public long getITRCANUM()
	{
		return ITRCANUM;
	}

	public String getCTRCSTATE()
	{
		return CTRCSTATE;
	}
	
}
