package com.solnebex.structure;

public class SupportChatRequest
{
	public String supportId;
	public String toJid;
	public String fromJid;
	public String senderName;
	public String receiverName;
	public String request;
	public String type;

	public void setFromJid(String fromJid) {
		this.fromJid = fromJid;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSupportId(String supportId) {
		this.supportId = supportId;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public void setType(String type) {
		this.type = type;
	}
}
