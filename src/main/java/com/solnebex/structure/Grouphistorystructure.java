package com.solnebex.structure;

/**
 * One row of the grouphistory or supporthistory table; priority and favourite are only kept in
 * memory for sorting the group list.
 */
public class Grouphistorystructure
{
	public String groupid;
	public String fromjid;
	public String lastchat;
	public String unread;
	public String lastchatdate;
	public String contactimage;
	public String groupname;
	public String groupmemebers;
	public String priority;
	public String favourite;

	public String getContactimage() {
		return contactimage;
	}

	public String getFromjid() {
		return fromjid;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupmemebers() {
		return groupmemebers;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getLastchat() {
		return lastchat;
	}

	public String getLastchatdate() {
		return lastchatdate;
	}

	public String getUnread() {
		return unread;
	}

	public void setContactimage(String contactimage) {
		this.contactimage = contactimage;
	}

	public void setFavourite(String favourite) {
		this.favourite = favourite;
	}

	public void setFromjid(String fromjid) {
		this.fromjid = fromjid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setGroupmemebers(String groupmemebers) {
		this.groupmemebers = groupmemebers;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setLastchat(String lastchat) {
		this.lastchat = lastchat;
	}

	public void setLastchatdate(String lastchatdate) {
		this.lastchatdate = lastchatdate;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
}
