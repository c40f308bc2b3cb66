/*
 * Models one support chat message as Gson reads it: the outer object holds a nested Support under
 * key supportChatMessage. Support carries the message's ids, parties, text, names and date as
 * plain Strings, with no checks or conversion.
 */
package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

public class Supportchat
{

	/**
	 * If the supportChatMessage key is absent, chat stays null, so callers must check it before
	 * reading any field.
	 */
	@SerializedName("supportChatMessage")
	public Support chat;

	public Support getChat() {
		return chat;
	}

	public void setChat(Support chat) {
		this.chat = chat;
	}


	/**
	 * A non-static inner class, so each Support is tied to an enclosing Supportchat; creating one
	 * by hand needs an outer instance, as in outer.new Support().
	 */
	public class Support
	{
		/**
		 * Each SerializedName repeats the field name, pinning the JSON key even if the Gson
		 * instance uses a naming policy.
		 */
		@SerializedName("supportId")
		public String supportId;
		
		@SerializedName("toJid")
		public String toJid;
		
		@SerializedName("fromJid")
		public String fromJid;
		
		@SerializedName("leadId")
		public String leadId;
		
		@SerializedName("taskId")
		public String taskId;
		
		@SerializedName("message")
		public String message;
		
		@SerializedName("messageId")
		public String messageId;
		
		@SerializedName("senderName")
		public String senderName;
		
		/**
		 * Kept as a raw string; no date format is parsed or enforced here.
		 */
		@SerializedName("sentDate")
		public String sentDate;
		
		@SerializedName("receiverName")
		public String receiverName;
		
		@SerializedName("enquiryId")
		public String enquiryId;
		
		/**
		 * Has no SerializedName, so its JSON key follows the Gson naming policy in use; under the
		 * default it is fromResource.
		 */
		public String fromResource;

		public String getFromResource() {
			return fromResource;
		}

		public void setFromResource(String fromResource) {
			this.fromResource = fromResource;
		}

		public String getSenderName() {
			return senderName;
		}

		public void setSenderName(String senderName) {
			this.senderName = senderName;
		}

		public String getSentDate() {
			return sentDate;
		}

		public void setSentDate(String sentDate) {
			this.sentDate = sentDate;
		}

		public String getReceiverName() {
			return receiverName;
		}

		public void setReceiverName(String receiverName) {
			this.receiverName = receiverName;
		}

		public String getFromJid() {
			return fromJid;
		}

		public void setFromJid(String fromJid) {
			this.fromJid = fromJid;
		}

		public String getMessageId() {
			return messageId;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public String getSupportId() {
			return supportId;
		}

		public void setSupportId(String supportId) {
			this.supportId = supportId;
		}

		public String getEnquiryId() {
			return enquiryId;
		}

		public void setEnquiryId(String enquiryId) {
			this.enquiryId = enquiryId;
		}

		public String getToJid() {
			return toJid;
		}

		public void setToJid(String toJid) {
			this.toJid = toJid;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getLeadId() {
			return leadId;
		}

		public void setLeadId(String leadId) {
			this.leadId = leadId;
		}	
	}
}
