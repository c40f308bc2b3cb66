package com.solnebex.structure;

public class InsertContact
{
	public String contactemail;
	public String contactname;
	public String contactimage;
	public String contactStatus;
	public String online;

	public String getContactStatus() {
		return contactStatus;
	}

	public String getContactemail() {
		return contactemail;
	}

	public String getContactname() {
		return contactname;
	}

	public String getOnline() {
		return online;
	}

	public void setContactStatus(String contactStatus) {
		this.contactStatus = contactStatus;
	}

	public void setContactemail(String contactemail) {
		this.contactemail = contactemail;
	}

	public void setContactimage(String contactimage) {
		this.contactimage = contactimage;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public void setOnline(String online) {
		this.online = online;
	}
}
