package com.solnebex.structure;

public class Downloadfile
{
	public String filename;
	public String url;
	public String extension;
	public String conversationid;
	public String mimeurl;
	public boolean succes;

	public String getConversationid() {
		return conversationid;
	}

	public String getExtension() {
		return extension;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimeurl() {
		return mimeurl;
	}

	public String getUrl() {
		return url;
	}

	public void setConversationid(String conversationid) {
		this.conversationid = conversationid;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setMimeurl(String mimeurl) {
		this.mimeurl = mimeurl;
	}

	public void setSucces(boolean succes) {
		this.succes = succes;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
