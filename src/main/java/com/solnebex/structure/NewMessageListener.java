/*
 * Carries one batch of chat updates as a single object: message list entries, attachment status
 * updates, download updates and a message string.
 */
package com.solnebex.structure;

import java.util.ArrayList;

public class NewMessageListener {


	/**
	 * All three lists start empty, so readers can iterate them without a null check unless a
	 * setter replaces one with null.
	 */
	public ArrayList<messagelist> mesageUpdateList=new ArrayList<messagelist>();
	public ArrayList<UpdateAttachStructure> attachList=new ArrayList<UpdateAttachStructure>();
	public String message;
	public ArrayList<Messageupdate> messageDownloadUpdateList=new ArrayList<Messageupdate>();
	
	/**
	 * Getters return the live lists, so adding to a returned list changes this object's own state.
	 */
	public ArrayList<Messageupdate> getMessageDownloadUpdateList() {
		return messageDownloadUpdateList;
	}

	public void setMessageDownloadUpdateList(
			ArrayList<Messageupdate> messageDownloadUpdateList) {
		this.messageDownloadUpdateList = messageDownloadUpdateList;
	}

	public ArrayList<UpdateAttachStructure> getAttachList() {
		return attachList;
	}

	public void setAttachList(ArrayList<UpdateAttachStructure> attachList) {
		this.attachList = attachList;
	}

	public ArrayList<messagelist> getMesageUpdateList() {
		return mesageUpdateList;
	}

	public void setMesageUpdateList(ArrayList<messagelist> mesageUpdateList) {
		this.mesageUpdateList = mesageUpdateList;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
