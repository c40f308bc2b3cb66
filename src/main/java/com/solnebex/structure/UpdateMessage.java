/*
 * Holds a conversation id, stanza id and status for one message update.
 */
package com.solnebex.structure;

public class UpdateMessage {
public String getConversationid() {
		return conversationid;
	}
	public void setConversationid(String conversationid) {
		this.conversationid = conversationid;
	}
/**
 * These fields are package-private, so code outside the package reaches them only through the
 * accessors.
 */
String conversationid,stanzaid,Status;
public String getStanzaid() {
	return stanzaid;
}
public void setStanzaid(String stanzaid) {
	this.stanzaid = stanzaid;
}
public String getStatus() {
	return Status;
}
public void setStatus(String status) {
	Status = status;
}
}
