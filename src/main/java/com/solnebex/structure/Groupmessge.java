package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

/**
 * A group message push ("chatGroupMessage"), read by Gson. The message sits under the same
 * "chatGroupMessage" key the senders put it under in the body they send to Constants.grouptojid.
 */
public class Groupmessge
{
	@SerializedName("chatGroupMessage")
	public ChatGroupMessage groupmessage;

	public ChatGroupMessage getGroupmessage() {
		return groupmessage;
	}

	public void setGroupmessage(ChatGroupMessage groupmessage) {
		this.groupmessage = groupmessage;
	}

	/**
	 * Built as new Groupmessge().new ChatGroupMessage(), so it is not static. senddate is in
	 * milliseconds; url, mime and label are set only for attachments.
	 */
	public class ChatGroupMessage
	{
		public String id;
		public String groupid;
		public String fromjid;
		public String sendernaem;
		public String message;
		public String messageid;
		public String senddate;
		public String isseen;
		public String taskid;
		public String leadid;
		public String enquiryid;
		public String url;
		public String mime;
		public String label;

		public String getGroupid() {
			return groupid;
		}

		public String getFromjid() {
			return fromjid;
		}

		public String getSendernaem() {
			return sendernaem;
		}

		public String getMessage() {
			return message;
		}

		public String getSenddate() {
			return senddate;
		}

		public String getUrl() {
			return url;
		}

		public String getMime() {
			return mime;
		}

		public String getLabel() {
			return label;
		}
	}
}
