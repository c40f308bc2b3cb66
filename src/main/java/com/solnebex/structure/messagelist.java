package com.solnebex.structure;

/**
 * One row of the message table (see DatabaseHelper), also used for group and support rows on
 * their way to the groupmessage table.
 */
public class messagelist
{
	public String conversationid;
	public String fromjid;
	public String tojid;
	public String senddate;
	public String body;
	public String type;
	public String messagestatus;
	public String mime;
	public String mimeurl;
	public String download;
	public String downloadpath;
	public String stanzaid;
	public String sendername;
	public String receiverName;
	public String message;
	public byte[] blob;
	public boolean isSelected;
	public int progressDownloded;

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

	public String getStanzaid() {
		return stanzaid;
	}

	public String getTojid() {
		return tojid;
	}

	public String getType() {
		return type;
	}

	public void setBlob(byte[] blob) {
		this.blob = blob;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}

	public void setFromjid(String fromjid) {
		this.fromjid = fromjid;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessagestatus(String messagestatus) {
		this.messagestatus = messagestatus;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setMimeurl(String mimeurl) {
		this.mimeurl = mimeurl;
	}

	public void setProgressDownloded(int progressDownloded) {
		this.progressDownloded = progressDownloded;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public void setStanzaid(String stanzaid) {
		this.stanzaid = stanzaid;
	}

	public void setTojid(String tojid) {
		this.tojid = tojid;
	}

	public void setType(String type) {
		this.type = type;
	}
}
