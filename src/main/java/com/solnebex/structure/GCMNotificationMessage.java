package com.solnebex.structure;

/**
 * The "notification" extra of a group list push whose notificationType is
 * "ChatGroupNotificationMessage"; type is NEW, UPDATE or DELETE.
 */
public class GCMNotificationMessage
{
	public Notification notification;

	public static class Notification
	{
		public String type;
		public String message;
	}
}
