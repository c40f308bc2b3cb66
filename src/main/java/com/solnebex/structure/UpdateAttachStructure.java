/*
 * Groups four strings for one attachment update: stanza id, message status, conversation id and
 * mime URL, each with a getter and setter.
 */
package com.solnebex.structure;

/**
 * Class Responsible for the updating the Attachment Messages 
 */

public class UpdateAttachStructure
{
	public String stanzaid;
	public String messagestatus;
	public String conversationid;
	/**
	 * The URL is stored as given; nothing here validates or parses it.
	 */
	public String mimeurl;

	public String getStanzaid()
	{
		return stanzaid;
	}

	public void setStanzaid(String stanzaid)
	{
		this.stanzaid = stanzaid;
	}
	public String getMessagestatus()
	{
		return messagestatus;
	}

	public void setMessagestatus(String messagestatus)
	{
		this.messagestatus = messagestatus;
	}
	
	 public String getConversationid()
	{
		return conversationid;
	}

	public void setConversationid(String conversationid)
	{
		this.conversationid = conversationid;
	}		
	public String getMimeurl()
	{
		return mimeurl;
	}

	public void setMimeurl(String mimeurl)
	{
		this.mimeurl = mimeurl;
	}
}
