/*
 * Records a contact's presence as three strings: the contact id, its status text and its online
 * value.
 */
package com.solnebex.structure;

public class Presenceupdate
{
	public String contactid;
	public String contactstatus;
	/**
	 * A String, not a boolean, so any text supplied is stored as is; no parsing or checks happen
	 * here.
	 */
	public String contactonline;

	public String getContactid() {
		return contactid;
	}

	public void setContactid(String contactid) {
		this.contactid = contactid;
	}

	public String getContactstatus() {
		return contactstatus;
	}

	public void setContactstatus(String contactstatus) {
		this.contactstatus = contactstatus;
	}

	public String getContactonline() {
		return contactonline;
	}

	public void setContactonline(String contactonline) {
		this.contactonline = contactonline;
	}
	
	




}
