/*
 * Pairs a jid with a typing status string, both declared on one line as public fields.
 */
package com.solnebex.structure;

public class TypingStatusListener 
{
	public String tojid,typestatus;

	public String getTojid() {
		return tojid;
	}

	public void setTojid(String tojid) {
		this.tojid = tojid;
	}

	public String getTypestatus() {
		return typestatus;
	}

	public void setTypestatus(String typestatus) {
		this.typestatus = typestatus;
	}
	
	

}
