package com.solnebex.structure;

import java.util.ArrayList;

public class GroupNewMessagelistener
{
	public String message;
	public ArrayList<Groupmessagelist> mesageUpdateList;
	public ArrayList<UpdateAttachStructure> attachList;
	public ArrayList<Messageupdate> messageDownloadUpdateList;

	public String getMessage() {
		return message;
	}

	public ArrayList<Groupmessagelist> getMesageUpdateList() {
		return mesageUpdateList;
	}

	public ArrayList<UpdateAttachStructure> getAttachList() {
		return attachList;
	}

	public ArrayList<Messageupdate> getMessageDownloadUpdateList() {
		return messageDownloadUpdateList;
	}
}
