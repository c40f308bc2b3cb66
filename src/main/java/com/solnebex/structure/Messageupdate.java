package com.solnebex.structure;

public class Messageupdate
{
	public String conversationid;
	public String download;
	public String downloadpath;
	public byte[] image;

	public String getConversationid() {
		return conversationid;
	}

	public String getDownload() {
		return download;
	}

	public String getDownloadpath() {
		return downloadpath;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}
}
