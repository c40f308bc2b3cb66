package com.solnebex.structure;

/**
 * One row of the chathistory table; name fills contactname and online fills contactonline.
 */
public class Chathistory
{
	public String tojid;
	public String fromjid;
	public String lastchat;
	public String unread;
	public String lastchatdate;
	public String contactimage;
	public String name;
	public String online;

	public String getContactimage() {
		return contactimage;
	}

	public String getFromjid() {
		return fromjid;
	}

	public String getLastchat() {
		return lastchat;
	}

	public String getLastchatdate() {
		return lastchatdate;
	}

	public String getName() {
		return name;
	}

	public String getOnline() {
		return online;
	}

	public String getTojid() {
		return tojid;
	}

	public String getUnread() {
		return unread;
	}
}
