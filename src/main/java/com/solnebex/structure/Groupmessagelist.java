package com.solnebex.structure;

/**
 * One row of the groupmessage table (see DatabaseHelper).
 */
public class Groupmessagelist
{
	public String conversationid;
	public String fromjid;
	public String groupid;
	public String senddate;
	public String body;
	public String type;
	public String messagestatus;
	public String mime;
	public String mimeurl;
	public String download;
	public String downloadpath;
	public String sendername;
	public String receiverName;
	public byte[] blob;
	public boolean isSelected;

	public byte[] getBlob() {
		return blob;
	}

	public String getBody() {
		return body;
	}

	public String getConversationid() {
		return conversationid;
	}

	public String getDownload() {
		return download;
	}

	public String getDownloadpath() {
		return downloadpath;
	}

	public String getFromjid() {
		return fromjid;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getMessagestatus() {
		return messagestatus;
	}

	public String getMime() {
		return mime;
	}

	public String getMimeurl() {
		return mimeurl;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getSenddate() {
		return senddate;
	}

	public String getSendername() {
		return sendername;
	}

	public String getType() {
		return type;
	}

	public void setBlob(byte[] blob) {
		this.blob = blob;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}

	public void setMessagestatus(String messagestatus) {
		this.messagestatus = messagestatus;
	}

	public void setMimeurl(String mimeurl) {
		this.mimeurl = mimeurl;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
