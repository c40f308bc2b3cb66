/*
 * Pairs a jid with a status string, both set and read through public fields or accessors.
 */
package com.solnebex.structure;

public class PersonalStatus
{
	public String tojid;
	public String status;
	
	public String getTojid() {
		return tojid;
	}
	public void setTojid(String tojid) {
		this.tojid = tojid;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}	
}
