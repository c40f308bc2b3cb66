package com.solnebex.structure;

import com.google.gson.annotations.SerializedName;

/**
 * The "notification" extra of a "SystemGroupNotificationMessage" push. The same JSON is stored as
 * the body when message is empty, and GroupChatAdapter then reads its "systemNotificationMessage"
 * object again.
 */
public class SystemNotificationMessage
{
	@SerializedName("systemNotificationMessage")
	public SystemMessage systemMessage;

	public SystemMessage getSystemMessage() {
		return systemMessage;
	}

	public static class SystemMessage
	{
		public String message;

		public String getMessage() {
			return message;
		}
	}
}
