package com.solnebex.structure;

public class AttachmentStructure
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
	public String filepath;

	public String getBody() {
		return body;
	}

	public String getConversationid() {
		return conversationid;
	}

	public String getFilepath() {
		return filepath;
	}

	public String getMime() {
		return mime;
	}

	public String getMimeurl() {
		return mimeurl;
	}

	public String getTojid() {
		return tojid;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setConversationid(String conversationid) {
		this.conversationid = conversationid;
	}

	public void setDownload(String download) {
		this.download = download;
	}

	public void setDownloadpath(String downloadpath) {
		this.downloadpath = downloadpath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setFromjid(String fromjid) {
		this.fromjid = fromjid;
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
