package com.solnebex.structure;

/**
 * A chathistory row as the chat list shows it.
 */
public class MessageSortlist
{
	public String tojid;
	public String fromjid;
	public String body;
	public String senddate;
	public String type;
	public String notificationcount;
	public String online;
	public String name;
	public String sortNo;

	public String getBody() {
		return body;
	}

	public String getName() {
		return name;
	}

	public String getOnline() {
		return online;
	}

	public String getSenddate() {
		return senddate;
	}

	public String getTojid() {
		return tojid;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setFromjid(String fromjid) {
		this.fromjid = fromjid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotificationcount(String notificationcount) {
		this.notificationcount = notificationcount;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public void setTojid(String tojid) {
		this.tojid = tojid;
	}

	public void setType(String type) {
		this.type = type;
	}
}
