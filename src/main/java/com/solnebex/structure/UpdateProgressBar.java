/*
 * Reports download progress for one conversation as its id paired with a progressDownloaded int.
 */
package com.solnebex.structure;

public class UpdateProgressBar {

	public String conversationId ;

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public int getProgressDownloaded() {
		return progressDownloaded;
	}

	public void setProgressDownloaded(int progressDownloaded) {
		this.progressDownloaded = progressDownloaded;
	}

	/**
	 * Declared after its accessors, which Java allows; it is zero until set, and no range is
	 * enforced.
	 */
	public int progressDownloaded ;
	
	
}
